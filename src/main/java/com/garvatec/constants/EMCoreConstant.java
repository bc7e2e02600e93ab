package com.garvatec.constants;

/**
 * Core constants. isBackgroundMethod comes from EMConstantMethods.
 */
public class EMCoreConstant extends EMConstantMethods {

	/** Set by EMCoreActivityAbstract.configCoreProfile from the flavor. */
	public static boolean DEBUG = false;
}
