/*
 * Plain checked error with a fixed English message; it has no resource-based description.
 */
package com.welrira.exceptions;

public class NoHostException extends Exception {

    public NoHostException() {
        super("No available server URL for secured client");
    }

}
