/*
 * Relays each message posted to a handler on the creating thread's looper to an IMessageHandler,
 * so a receiver need not subclass Handler itself.
 */
package com.mm.arc.base;

import android.os.Handler;
import android.os.Message;

/**
 * A handler on the creating thread's looper that hands each message to the IMessageHandler it
 * was made with.
 */
public class BaseHandler extends Handler {

	private IMessageHandler mMessageHandler;

	public BaseHandler(IMessageHandler messageHandler) {
		mMessageHandler = messageHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		// A handler built with null drops every message it gets.
		if (mMessageHandler != null)
			mMessageHandler.handlerMessage(msg);
	}
}
