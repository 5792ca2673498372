// Stand-in for com.andframe (not served): wraps an error under a title (for reports).
package com.andframe.exception;

public class AfExceptionWrapper extends Throwable {
    public AfExceptionWrapper(String message, Throwable cause) {
        super(message, cause);
    }
}
