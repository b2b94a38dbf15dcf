/*
 * Handles a Message; BaseActivity and BaseFragment both implement it.
 */
package com.mm.arc.base;

import android.os.Message;

public interface IMessageHandler {
    public void handlerMessage(Message msg);
}
