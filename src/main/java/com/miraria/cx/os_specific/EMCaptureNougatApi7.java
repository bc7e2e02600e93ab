/*
 * A subclass of the standard OS helper with no changes of its own; the Android 8 helper builds on
 * it.
 */
package com.miraria.cx.os_specific;

import com.garvatec.core.interfaces.EMCoreControllerInterface;

/**
 * Android 7 to 7.1.
 */
public class EMCaptureNougatApi7 extends EMCaptureStandardOS {

	public EMCaptureNougatApi7(EMCoreControllerInterface controller) {
		super(controller);
	}
}
