/*
 * Holds one product's id, denomination and price, each as a string.
 */
package com.garvatec.core.model;

public class EMTRetailerProduct {

    public String retailerProductId;
    public String denominationInDollars;
    public String priceInDollars;

}
