/*
 * The base checked exception of the core; EMHandledException extends it.
 */
package com.garvatec.core.exception;

/**
 * Checked exception of the core; its message is shown to the user where one is given.
 */
public class EMException extends Exception {

	public EMException(String message) {
		super(message);
	}
}
