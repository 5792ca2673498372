// Stand-in for com.andframe (not served): the view with this id in the page layout becomes the list header.
package com.andframe.annotation.pager.items;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemsHeader {
    int value();
}
