// Stand-in for com.andframe (not served): checks @Must / @MinInt fields of a model and toasts the first failure.
package com.andframe.annotation.interpreter;

import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;
import com.andframe.api.pager.Pager;

import java.lang.reflect.Field;
import java.util.Collection;

public class ModelChecker {

    /** false (after pager.toast(message)) when a field fails */
    public static boolean check(Pager pager, Object model) {
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Must must = field.getAnnotation(Must.class);
                MinInt minInt = field.getAnnotation(MinInt.class);
                if (must == null && minInt == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(model);
                } catch (IllegalAccessException e) {
                    continue;
                }
                String error = null;
                if (must != null && (value == null || (value instanceof CharSequence && value.toString().trim().isEmpty())
                        || (value instanceof Collection && ((Collection<?>) value).isEmpty()))) {
                    error = must.value();
                } else if (minInt != null && value instanceof Number && ((Number) value).intValue() < minInt.min()) {
                    error = minInt.value();
                }
                if (error != null) {
                    if (pager != null) {
                        pager.toast(error);
                    }
                    return false;
                }
            }
        }
        return true;
    }
}
