// Stand-in for com.andframe (not served): fills @InjectExtra / @Inject fields and schedules @InjectDelayed methods.
package com.andframe.annotation.interpreter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.andframe.$;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.inject.InjectExtraInvalid;
import com.andframe.api.Cacher;
import com.andframe.application.AfApp;
import com.andframe.caches.AfPrivateCacher;
import com.andframe.feature.AfBundle;
import com.andframe.task.Dispatcher;
import com.andframe.util.java.AfReflecter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class Injecter {

    public static void doInject(Object target) {
        doInject(target, null);
    }

    public static void doInject(Object target, Context context) {
        if (context == null) {
            context = target instanceof Context ? (Context) target
                    : target instanceof Fragment && ((Fragment) target).getContext() != null ? ((Fragment) target).getContext()
                    : AfApp.get();
        }
        injectExtras(target);
        injectObjects(target, context);
        for (Method method : AfReflecter.methods(target.getClass(), InjectDelayed.class)) {
            Dispatcher.dispatch(() -> ViewBinder.invoke(target, method), method.getAnnotation(InjectDelayed.class).value());
        }
    }

    /** intent extras (activities) or arguments (fragments) */
    private static Bundle extras(Object target) {
        if (target instanceof Activity && ((Activity) target).getIntent() != null) {
            return ((Activity) target).getIntent().getExtras();
        } else if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            // a page made by class (PagerFragmentAdapter) has no arguments: it reads its activity's extras
            if (fragment.getArguments() == null && fragment.getActivity() != null) {
                return fragment.getActivity().getIntent().getExtras();
            }
            return fragment.getArguments();
        }
        return null;
    }

    private static void injectExtras(Object target) {
        List<Field> fields = AfReflecter.fields(target.getClass(), InjectExtra.class);
        if (fields.isEmpty()) {
            return;
        }
        Bundle extras = extras(target);
        InjectExtraInvalid invalid = AfReflecter.getAnnotation(target.getClass(), InjectExtraInvalid.class);
        List<String> skipped = invalid == null ? java.util.Collections.emptyList() : Arrays.asList(invalid.value());
        for (Field field : fields) {
            InjectExtra extra = field.getAnnotation(InjectExtra.class);
            if (skipped.contains(extra.value())) {
                continue;
            }
            Object value = extras == null ? null : extras.get(extra.value());
            try {
                if (value != null) {
                    field.set(target, AfBundle.convert(value, field.getGenericType()));
                } else if (extra.necessary()) {
                    $.error().handle("缺少参数 " + extra.value() + (extra.remark().isEmpty() ? "" : "（" + extra.remark() + "）"),
                            target.getClass().getName() + "." + field.getName());
                }
            } catch (Throwable e) {
                $.error().handle(e, "Injecter:" + target.getClass().getName() + "." + field.getName());
            }
        }
    }

    private static void injectObjects(Object target, Context context) {
        for (Field field : AfReflecter.fields(target.getClass(), Inject.class)) {
            String name = field.getAnnotation(Inject.class).value();
            Class<?> type = field.getType();
            Object value = null;
            if (Resources.class.isAssignableFrom(type)) {
                value = context.getResources();
            } else if (AfPrivateCacher.class.isAssignableFrom(type) || Cacher.class == type) {
                value = new AfPrivateCacher(context, name.isEmpty() ? target.getClass().getName() : name);
            } else if (type.isInstance(context)) {
                value = context;
            } else if (type.isInstance(AfApp.get())) {
                value = AfApp.get();
            }
            try {
                if (value != null) {
                    field.set(target, value);
                }
            } catch (IllegalAccessException e) {
                $.error().handle(e, "Injecter:" + field.getName());
            }
        }
    }
}
