package com.garvatec.core.model;

import java.util.ArrayList;

/**
 * This class is container class of server's response
 *
 */
public class EMResultData<T> {
    /**
     * Defaults hold until the response is filled in, and data stays null until set is called.
     */
    public int result = 0;
    public String message = null; // String message to describe result
    public String errorAction = null; // String action to handle error
    public T data = null;
    public ArrayList<String> params;
    public String customMessage = "";

    /**
     * Replaces only the payload; result, message and params keep their values.
     */
    public void set(T data) {
        this.data = data;
    }
}
