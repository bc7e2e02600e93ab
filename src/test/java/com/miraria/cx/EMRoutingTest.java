/*
 * Checks the country rules in EMConstantFlavor: country codes match regardless of case, US and DE
 * get different servers and user names, and an empty, null or unknown country falls back to one
 * default.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Country rules: each country's panel server and user name. */
public class EMRoutingTest {

    @Test
    public void countryPicksServerAndUser() {
        EMConstantFlavor flavor = new EMConstantFlavor();
        assertEquals(flavor.getBaseUrl("DE"), flavor.getBaseUrl("de"));
        assertNotEquals(flavor.getBaseUrl("US"), flavor.getBaseUrl("DE"));
        assertNotEquals(flavor.getUserName("US"), flavor.getUserName("DE"));
        assertEquals(flavor.getBaseUrl(""), flavor.getBaseUrl("ZZ"));
        assertEquals(flavor.getUserName(null), flavor.getUserName("ZZ"));
    }
}
