/*
 * Pairs a calling code and country code with that region's operators.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTRegion {

    public String callingCode;
    public String countryCode;
    public List<EMTOperator> operators;

}
