/*
 * A subtype of EMException, so catching EMException also catches it.
 */
package com.garvatec.core.exception;

/**
 * An error whose message was already shown to the user.
 */
public class EMHandledException extends EMException {

	public EMHandledException(String message) {
		super(message);
	}
}
