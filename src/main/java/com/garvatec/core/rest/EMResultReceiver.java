/*
 * Adapts ResultReceiver to a plain callback interface, so activities and services can take REST
 * results without subclassing it.
 */
package com.garvatec.core.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands REST results on to its Receiver, on the handler's thread.
 */
public class EMResultReceiver extends ResultReceiver {

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	private Receiver mReceiver;

	/**
	 * With a null handler, ResultReceiver calls back on the sending thread instead.
	 */
	public EMResultReceiver(Handler handler, Receiver receiver) {
		super(handler);
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A null receiver drops results silently.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
