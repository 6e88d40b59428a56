/*
 * Event codes for taps on a post row; MBlogListItemView sends EVENT_NICK for both the portrait and
 * the name.
 */
package com.sina.weibo.view;

/**
 * Told of a tap on one part of a post shown by {@link MBlogListItemView}.
 *
 * @param <T> the post type
 */
public interface StatusEventListener<T> {

	int EVENT_NICK = 0;
	int EVENT_FORWARD = 1;
	int EVENT_COMMENT = 2;
	int EVENT_LIKE = 3;

	/**
	 * @param event one of the EVENT_ constants
	 */
	void onStatusEvent(int event, T status);
}
