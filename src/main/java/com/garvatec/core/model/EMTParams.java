/*
 * Collects request name/value pairs in insertion order. Duplicates are kept, and getParams returns
 * the live list, not a copy.
 */
package com.garvatec.core.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Name/value pairs of a request.
 */
public class EMTParams {

	private final List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

	public void add(String name, String value) {
		params.add(new Pair<String, String>(name, value));
	}

	public List<Pair<String, String>> getParams() {
		return params;
	}
}
