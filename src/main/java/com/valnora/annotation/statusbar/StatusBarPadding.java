package com.valnora.annotation.statusbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view with this id (the page's root view when no id is given) gets a top padding of the
 * status-bar height, so its content sits below a translucent status bar.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarPadding {
    int value() default 0;
}
