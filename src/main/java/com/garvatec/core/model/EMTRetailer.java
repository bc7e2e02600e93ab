/*
 * Groups a retailer's id, product type, name and calling code with its products.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTRetailer {

    public String retailerId;
    public String productType;
    public String retailerName;
    public String callingCode;
    public List<EMTRetailerProduct> retailerProducts;

}
