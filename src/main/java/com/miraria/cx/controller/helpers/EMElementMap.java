/*
 * Declares an empty class with no fields or methods.
 */
package com.miraria.cx.controller.helpers;

public class EMElementMap {
}
