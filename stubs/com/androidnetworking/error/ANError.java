package com.androidnetworking.error;

/**
 * Stands in for Fast Android Networking's ANError: the failure handed to a listener's onError,
 * either the connection's exception or the server's HTTP error code.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
