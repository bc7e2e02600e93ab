/*
 * Gives the intent service one result receiver, created lazily and bound to the main looper. REST
 * results therefore reach onReceiveResult on the main thread, not on the service's worker thread.
 */
package com.garvatec.core.service;

import android.app.IntentService;
import android.os.Handler;
import android.os.Looper;

import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

/**
 * An intent service that sends requests of its own and gets their results through its receiver.
 */
public abstract class EMCoreIntentServiceAbstract extends IntentService implements EMRestResultHandler, EMResultReceiver.Receiver {

	private EMResultReceiver mReceiver = null;

	public EMCoreIntentServiceAbstract(String name) {
		super(name);
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		// Created once and reused, so all of the service's requests report to the same receiver.
		if (mReceiver == null) {
			mReceiver = new EMResultReceiver(new Handler(Looper.getMainLooper()), this);
		}
		return mReceiver;
	}
}
