/*
 * Carries the options a post card applies to its post row: whether to show a portrait, plus two
 * option numbers.
 */
package com.sina.weibo.view;

/**
 * Holds how a post card shows its post in a {@link MBlogListItemView}.
 */
public class CardMblogItemView {

	/** What the post row shows; the options are handed to MBlogListItemView.bindData. */
	public static class Config {
		public boolean showPortrait;
		public int displayOption;
		public int extraOption;
	}
}
