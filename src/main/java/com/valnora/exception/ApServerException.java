package com.valnora.exception;

import com.andframe.exception.AfException;

/**
 * An error reported by the backend (a failed result or an HTTP error); unchecked so model code can
 * throw it from plain getters.
 */
public class ApServerException extends AfException {
    public ApServerException(String message) {
        super(message);
    }
}
