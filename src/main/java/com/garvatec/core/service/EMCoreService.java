/*
 * Abstract Android service acting as its own controller; getService returns this instance, and
 * subclasses share the mOS handle.
 */
package com.garvatec.core.service;

import android.app.Service;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.os_specific.EMCoreStandardOSApi4;

public abstract class EMCoreService extends Service implements EMCoreControllerInterface {
	
	protected EMCoreStandardOSApi4 mOS;
	
	@Override
	public EMCoreService getService() { return this; }
}
