/*
 * Gives REST callers the receiver through which their results come back.
 */
package com.garvatec.core.rest;

/**
 * Anything that hands out the receiver for REST results.
 */
public interface EMRestResultHandler {

	EMResultReceiver getResultReceiver();
}
