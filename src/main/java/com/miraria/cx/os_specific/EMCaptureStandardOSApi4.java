/*
 * A subclass of the standard OS helper with no changes of its own.
 */
package com.miraria.cx.os_specific;

import com.garvatec.core.interfaces.EMCoreControllerInterface;

/**
 * Below Android 7.
 */
public class EMCaptureStandardOSApi4 extends EMCaptureStandardOS {

	public EMCaptureStandardOSApi4(EMCoreControllerInterface controller) {
		super(controller);
	}
}
