/*
 * Runs doInBackground on a new plain thread and posts its result to the main looper. There the
 * listener receives the task, the result and the caller's tag, unless cancel was called first.
 */
package com.example.zbclient.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步网络任务：后台线程执行请求，结果回到主线程交给监听者
 */
public abstract class AsyncNetTask {

	public interface OnPostExecuteListener {
		void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag);
	}

	private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

	protected OnPostExecuteListener m_listener;
	protected Object m_tag;
	private volatile boolean m_bCancelled = false;

	public AsyncNetTask(OnPostExecuteListener listener, Object tag) {
		m_listener = listener;
		m_tag = tag;
	}

	protected abstract NetTaskResult doInBackground();

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final NetTaskResult result = doInBackground();
				s_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cancellation only suppresses delivery: doInBackground still runs to
						// completion, the mayInterruptIfRunning argument has no effect, and
						// cancelling after delivery changes nothing.
						if (!m_bCancelled && m_listener != null)
							m_listener.onPostExecute(AsyncNetTask.this, result, m_tag);
					}
				});
			}
		}).start();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		m_bCancelled = true;
		return true;
	}

	public boolean isCancelled() {
		return m_bCancelled;
	}
}
