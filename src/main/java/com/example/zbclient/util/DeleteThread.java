/*
 * Deletes a file or a whole directory tree on its own thread, children before parents, because a
 * directory can only be removed once it is empty.
 */
package com.example.zbclient.util;

import java.io.File;

/**
 * 后台删除文件或整个目录
 */
public class DeleteThread extends Thread {

	private File m_file;

	public DeleteThread(File file) {
		m_file = file;
	}

	@Override
	public void run() {
		delete(m_file);
	}

	private void delete(File file) {
		// listFiles returns null for a plain file, so the recursion stops there; failed deletions
		// are ignored.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
