/*
 * Base for tests that need a registered user: before each test it grants permissions, registers
 * through host, and keeps the activity and the device id that the server gave.
 */
package com.miraria.cx;

import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;

/** Tests that start from a registered user on the home tab. */
public abstract class EMRegisteredTest extends EMHostTest {

    protected EMComScoreActivity act;
    /** The device id the panel server gave at register. */
    protected String id;

    @Before
    public void register() throws Exception {
        host.grantPermissions();
        act = host.registered();
        id = act.getUserDevice().getUserDeviceId();
    }
}
