/*
 * Holds invite settings as strings. copy overwrites all five fields with the other object's
 * references, so other must be non-null.
 */
package com.garvatec.core.model;

/**
 * EMTInviteConfig is class to contain server's invite reward configurations
 */
public class EMTInviteConfig {
    public String state;
    public String minVersionCode;
    public String messageHtml;
    public String dailySendLimit;

    public String expirationInDays;

    public void copy(EMTInviteConfig other) {
        this.state = other.state;
        this.minVersionCode = other.minVersionCode;
        this.messageHtml = other.messageHtml;
        this.dailySendLimit = other.dailySendLimit;
        this.expirationInDays = other.expirationInDays;
    }
}
