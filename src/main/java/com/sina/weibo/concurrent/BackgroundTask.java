/*
 * Runs doInBackground once on a pool thread, then delivers the result on the main thread through a
 * Handler on the main looper. A volatile cancelled flag, set from any thread, is checked before
 * the work starts and again on the main thread just before onPostExecute. Once cancel has returned
 * true, the result is never delivered.
 */
package com.sina.weibo.concurrent;

import java.util.concurrent.Future;

import android.os.Handler;
import android.os.Looper;

/**
 * Work run by {@link TaskExecutor}: {@link #doInBackground} on a pool thread, then
 * {@link #onPostExecute} on the main thread, or {@link #onCancelled} there once it is cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	private Params[] mParams;
	private volatile boolean cancelled;
	/**
	 * Set by TaskExecutor when the task is submitted; while it is still null, cancel only sets the
	 * flag and run returns at once.
	 */
	private Future<?> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	/**
	 * The parameters handed to doInBackground.
	 */
	public void setmParams(Params[] params) {
		mParams = params;
	}

	/**
	 * Stops the task: onPostExecute will not run, onCancelled runs on the main thread instead.
	 *
	 * @return false when it was already cancelled
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled) {
			return false;
		}
		cancelled = true;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		// Posted even when the work has already finished; in that case a pending onPostExecute is
		// skipped instead.
		postToMain(new Runnable() {
			public void run() {
				onCancelled();
			}
		});
		return true;
	}

	void setFuture(Future<?> future) {
		this.future = future;
	}

	/**
	 * Runs on the pool thread.
	 */
	void run() {
		// A task cancelled while still queued does no work at all.
		if (cancelled) {
			return;
		}
		final Result result = doInBackground(mParams);
		postToMain(new Runnable() {
			public void run() {
				if (!cancelled) {
					onPostExecute(result);
				}
			}
		});
	}

	private static void postToMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
