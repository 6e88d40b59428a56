/*
 * Unchecked, so it passes through calls that do not declare it; it carries only the message text.
 */
package com.sina.weibo.exception;

/**
 * An error answer of the API about the requested data, e.g. an unknown id (error codes from 20000).
 * Not a subclass of {@link ApiException}: callers catch the two separately.
 */
public class WeiboApiException extends RuntimeException {

    public WeiboApiException(String message) {
        super(message);
    }
}
