/*
 * Runtime-retained type annotation holding an int value (default -1) and a title string, so both
 * can be read by reflection.
 */
package com.valnora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 标题绑定
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindTitle
{
	int value() default -1;
	String title() default "";
}
