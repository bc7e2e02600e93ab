package com.miraria.cx.data_util;

import com.garvatec.core.util.EMMasterUtil;

/**
 * The app's place in the util chain: EMComScoreMasterUtils reaches every core helper through it.
 */
public class EMMeterAppConfig extends EMMasterUtil {
}
