/*
 * Gives every test in a subclass its own EMHost before it runs and stops that host's panel server
 * afterwards, so no server or recorded call carries over between tests.
 */
package com.miraria.cx;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets a fresh host around the app; its panel server stops after the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class EMHostTest {

    protected EMHost host;

    @Before
    public void startHost() throws Exception {
        host = new EMHost();
    }

    @After
    public void stopHost() {
        host.server.stop();
    }
}
