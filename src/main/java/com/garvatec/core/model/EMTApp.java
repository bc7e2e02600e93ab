package com.garvatec.core.model;

/**
 * Pairs an app's display name with its package name.
 */
public class EMTApp {

    public String appName; // name of an app
    public String packageName; // package name of an app
}
