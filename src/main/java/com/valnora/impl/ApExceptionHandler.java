package com.valnora.impl;

import com.andframe.exception.AfExceptionHandler;

/**
 * Error handler of the com.valnora layer; apps extend it to report errors further.
 */
public class ApExceptionHandler extends AfExceptionHandler {
}
