/*
 * Callback receiving a status code, a message and a list of results.
 */
package com.app.devlib.listeners;

import java.util.List;

public interface OnHttpRequestListListener<T> {
    void onResult(int code, String msg, List<T> list);
}
