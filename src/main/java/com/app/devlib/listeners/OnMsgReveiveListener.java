/*
 * Callback that receives one message as a plain string.
 */
package com.app.devlib.listeners;

public interface OnMsgReveiveListener {
    void onMsgReveive(String msg);
}
