package com.valnora.annotation.statusbar;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The first view of each of these types in the page (usually its Toolbar) gets a top padding of the
 * status-bar height, and grows by the same amount when its height is fixed.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarPaddingType {
    Class<? extends View>[] value();
}
