// Stand-in for com.andframe (not served): reads @BindLayout.
package com.andframe.annotation.interpreter;

import android.content.Context;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.util.java.AfReflecter;

public class LayoutBinder {

    /** the @BindLayout id of the object or class, or -1 */
    public static int getBindLayoutId(Object target, Context context) {
        return getBindLayoutId(target);
    }

    public static int getBindLayoutId(Object target) {
        if (target == null) {
            return -1;
        }
        Class<?> clazz = target instanceof Class ? (Class<?>) target : target.getClass();
        BindLayout layout = AfReflecter.getAnnotation(clazz, BindLayout.class);
        return layout == null ? -1 : layout.value();
    }
}
