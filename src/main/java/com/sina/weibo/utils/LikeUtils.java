/*
 * Only declares the like and unlike pair; the implementer makes the requests.
 */
package com.sina.weibo.utils;

/**
 * Liking from a card: the app hands in the operation that talks to its server.
 */
public class LikeUtils {

	public interface LikeOperation {
		void like();

		void unlike();
	}
}
