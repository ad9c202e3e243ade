/*
 * Makes sure a directory exists: returns true when it already exists or mkdirs creates it, and
 * false when the path is a file or creation fails.
 */
package com.example.zbclient.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 目录不存在时创建 */
	public static boolean createDirsIfNeed(String strDir) {
		File dir = new File(strDir);
		return dir.isDirectory() || dir.mkdirs();
	}
}
