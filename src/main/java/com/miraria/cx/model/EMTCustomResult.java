/*
 * A plain holder for the result and message fields of a server answer.
 */
package com.miraria.cx.model;

/**
 * Data of a completed_user_state answer.
 */
public class EMTCustomResult {
	public String result;
	public String message;
}
