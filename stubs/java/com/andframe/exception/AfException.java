// Stand-in for com.andframe (not served).
package com.andframe.exception;

public class AfException extends RuntimeException {
    public AfException(String message) {
        super(message);
    }

    public AfException(String message, Throwable cause) {
        super(message, cause);
    }
}
