/*
 * Abstract base whose setupParams hook does nothing unless a subclass overrides it.
 */
package com.garvatec.core.model;

import java.util.ArrayList;

public abstract class EMTCallback {

    public void setupParams(ArrayList<String> params) { }
}
