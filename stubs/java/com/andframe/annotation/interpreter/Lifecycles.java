// Stand-in for com.andframe (not served): @OnResume / @OnDispatchFirstResume calls and event-bus registration of pagers.
package com.andframe.annotation.interpreter;

import com.andframe.annotation.lifecycle.OnDispatchFirstResume;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.util.java.AfReflecter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class Lifecycles {

    /** registers the pager on the event bus when it has @Subscribe methods */
    public static void register(Object pager) {
        if (!AfReflecter.methods(pager.getClass(), Subscribe.class).isEmpty() && !EventBus.getDefault().isRegistered(pager)) {
            EventBus.getDefault().register(pager);
        }
    }

    public static void unregister(Object pager) {
        if (EventBus.getDefault().isRegistered(pager)) {
            EventBus.getDefault().unregister(pager);
        }
    }

    public static void onResume(Object pager) {
        invoke(pager, OnResume.class);
    }

    public static void onFirstResume(Object pager) {
        invoke(pager, OnDispatchFirstResume.class);
    }

    private static void invoke(Object pager, Class<? extends Annotation> annotation) {
        for (Method method : AfReflecter.methods(pager.getClass(), annotation)) {
            ViewBinder.invoke(pager, method);
        }
    }
}
