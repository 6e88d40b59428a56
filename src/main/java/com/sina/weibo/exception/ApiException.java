/*
 * Unchecked, so API calls can throw it without declaring it.
 */
package com.sina.weibo.exception;

/**
 * An error answer of the API to a bad request (error codes below 20000).
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
