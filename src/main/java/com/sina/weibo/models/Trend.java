package com.sina.weibo.models;

/** The trend a post is shown under; the cards only hand it on to the post view. */
public class Trend {
}
