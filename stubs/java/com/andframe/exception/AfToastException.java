// Stand-in for com.andframe (not served): an error whose message is shown to the user as it is.
package com.andframe.exception;

public class AfToastException extends RuntimeException {
    public AfToastException(String message) {
        super(message);
    }

    public AfToastException(String message, Throwable cause) {
        super(message, cause);
    }
}
