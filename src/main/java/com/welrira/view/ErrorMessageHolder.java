/*
 * Lets an implementer take an error message string to show.
 */
package com.welrira.view;

public interface ErrorMessageHolder {
    void setErrorMessage(String message);
}
