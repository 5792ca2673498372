// Stand-in for com.andframe (not served): type of the view that the status layout wraps.
package com.andframe.annotation.pager.status;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusContentViewType {
    Class<? extends View> value();
}
