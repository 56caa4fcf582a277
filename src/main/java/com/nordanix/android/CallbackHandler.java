/*
 * Sets the listener's state to each received message's what code, on the thread whose looper this
 * Handler uses.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler
{
	final ControllerBase listener;
	
	
	CallbackHandler(final ControllerBase listener)
	{
		this.listener = listener;
	} // CallbackHandler
	
	
	public void handleMessage(final Message message)
	{
		listener.setState(message.what);
	} // handleMessage
} // class CallbackHandler
