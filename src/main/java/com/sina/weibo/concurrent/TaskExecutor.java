/*
 * Submits each BackgroundTask to one cached thread pool shared by the whole process, and gives the
 * task its Future so it can be cancelled later. The pool starts a new thread when none is idle, so
 * tasks do not queue behind each other.
 */
package com.sina.weibo.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link BackgroundTask}s on a shared thread pool.
 */
public class TaskExecutor {

	private static final TaskExecutor instance = new TaskExecutor();

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static TaskExecutor getInstance() {
		return instance;
	}

	/**
	 * @param priority the thread priority the task runs with
	 * @param tag      names the thread while the task runs, for logs
	 */
	public void execute(final BackgroundTask<?, ?, ?> task, final ExecutorConfig.TaskPriority priority,
			final String tag) {
		// The Future is handed over only after submit returns, so a task cancelled in that short
		// window has a null future and is stopped only by its cancelled flag.
		task.setFuture(pool.submit(new Runnable() {
			public void run() {
				Thread thread = Thread.currentThread();
				thread.setPriority(priority.threadPriority);
				thread.setName("BackgroundTask-" + tag);
				task.run();
			}
		}));
	}
}
