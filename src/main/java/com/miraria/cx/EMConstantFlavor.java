/*
 * Gives the app's flavor settings by inheriting its superclass unchanged.
 */
package com.miraria.cx;

import com.miraria.cx.app_specific.EMComScoreConstantFlavor;

public class EMConstantFlavor extends EMComScoreConstantFlavor {

}
