package com.valnora.annotation.statusbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The page draws under the status bar. The bar is tinted with {@link #color()} (a colour resource,
 * 0 for black) at the opacity {@link #value()} (0 transparent .. 1 opaque). Pages without it use
 * ApApp.defaultStatusBarTranslucent().
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarTranslucent {
    float value() default 0f;

    int color() default 0;
}
