// Stand-in for com.andframe (not served): runtime annotation, read by reflection.
package com.andframe.annotation.pager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayout {
    /** layout id (for a view module: the id of its root view inside the host layout) */
    int value();
}
