/*
 * Declares the callback pair that a server action reports its outcome through: the new value on
 * success, or the exception on failure.
 */
package com.sina.weibo.utils;

/**
 * Callbacks of actions that end in a request to the API.
 */
public class ActionCallbacks {

    public interface Callback {
        /** The server accepted the action; {@code result} is the value it now holds. */
        void onSuccess(String result);

        void onFail(Exception e);
    }
}
