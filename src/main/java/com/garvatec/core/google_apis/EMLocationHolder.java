/*
 * Lets code get the location handler from whatever context holds it.
 */
package com.garvatec.core.google_apis;

/**
 * A context that keeps a location handler.
 */
public interface EMLocationHolder {

	EMLocationHandler getLocationHandler();
}
