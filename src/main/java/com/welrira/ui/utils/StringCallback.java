/*
 * Single-method callback that receives one string value.
 */
package com.welrira.ui.utils;

public interface StringCallback {
    public void accept(String value);
}
