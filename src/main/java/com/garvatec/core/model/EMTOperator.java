/*
 * Groups an operator's name, common name and sub-operator names.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTOperator {

    public String operatorName;
    public String commonOperatorName;
    public List<String> subOperatorNames;

}
