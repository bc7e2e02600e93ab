package com.miraria.cx;

import static org.junit.Assert.assertEquals;

import com.garvatec.core.util.EMMasterUtil;

import org.junit.Test;

/** Country rules: server routing of the flavor and the currency shown with amounts. */
public class EMRoutingTest {

    @Test
    public void countryPicksServerUserAndCurrency() {
        EMConstantFlavor flavor = new EMConstantFlavor();
        assertEquals(flavor.getBaseUrl("DE"), flavor.getBaseUrl("de"));
        assertEquals(flavor.getBaseUrl(""), flavor.getBaseUrl("ZZ"));
        assertEquals(flavor.getUserName(null), flavor.getUserName("ZZ"));
        assertEquals("£", EMMasterUtil.getCurrencySymbolByCountry("gb"));
        assertEquals("€", EMMasterUtil.getCurrencySymbolByCountry("ES"));
        assertEquals("$", EMMasterUtil.getCurrencySymbolByCountry(null));
    }
}
