/*
 * Holds the priority settings that TaskExecutor applies to pool threads.
 */
package com.sina.weibo.concurrent;

/**
 * Settings of the tasks run by {@link TaskExecutor}.
 */
public class ExecutorConfig {

	/**
	 * How urgent a task is: the thread priority it runs with.
	 */
	public enum TaskPriority {
		/**
		 * One below Thread.NORM_PRIORITY, so 4 in Java's range of 1 to 10; BACKGROUND is the
		 * minimum, 1.
		 */
		LOW(Thread.NORM_PRIORITY - 1),
		BACKGROUND(Thread.MIN_PRIORITY);

		final int threadPriority;

		TaskPriority(int threadPriority) {
			this.threadPriority = threadPriority;
		}
	}
}
