package com.garvatec.core.model;

/**
 * EMTPluginConfig is class to contain server's plugin configurations
 */
public class EMTPluginConfig {
    public String state;
    public String minVersionCode;
    public String messageHtml;

    /**
     * Copies all three fields from other into this instance. Other must be non-null.
     */
    public void copy(EMTPluginConfig other) {
        this.state = other.state;
        this.minVersionCode = other.minVersionCode;
        this.messageHtml = other.messageHtml;
    }
}
