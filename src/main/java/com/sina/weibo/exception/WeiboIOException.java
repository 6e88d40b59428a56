/*
 * Unchecked wrapper that keeps the underlying network or read failure as its cause.
 */
package com.sina.weibo.exception;

/**
 * The API could not be reached or its answer could not be read.
 */
public class WeiboIOException extends RuntimeException {

    public WeiboIOException(Throwable cause) {
        super(cause);
    }
}
