/*
 * Adds no members; static calls through it reach methods inherited from EMCrashUtils.
 */
package com.garvatec.core.util;

public class EMMasterUtil extends EMCrashUtils {
}
