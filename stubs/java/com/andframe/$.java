// Stand-in for com.andframe (not served): the static facade of the framework.
package com.andframe;

import android.content.Context;
import android.view.View;

import com.andframe.activity.AfActivity;
import com.andframe.api.Cacher;
import com.andframe.api.DialogBuilder;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.PagerManager;
import com.andframe.api.query.ListQuery;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.caches.AfPrivateCacher;
import com.andframe.exception.AfErrorHandler;
import com.andframe.feature.AfStorage;
import com.andframe.feature.AfToaster;
import com.andframe.impl.query.AfListQuery;
import com.andframe.impl.viewer.AfView;
import com.andframe.task.Dispatcher;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

public class $ {

    public static PagerManager pager() {
        return AfApp.get().getPagerManager();
    }

    public static TaskExecutor task() {
        return AfApp.get().getTaskExecutor();
    }

    public static UpdateService update() {
        return AfApp.get().getUpdateService();
    }

    public static AfErrorHandler error() {
        return new AfErrorHandler();
    }

    public static EventBus event() {
        return EventBus.getDefault();
    }

    public static AfToaster toaster() {
        return new AfToaster(AfApp.get());
    }

    public static AfToaster toaster(Pager pager) {
        return new AfToaster(pager == null || pager.getContext() == null ? AfApp.get() : pager.getContext());
    }

    public static AfToaster toaster(Viewer viewer) {
        return new AfToaster(viewer == null || viewer.getContext() == null ? AfApp.get() : viewer.getContext());
    }

    public static DialogBuilder dialog(Context context) {
        return AfApp.get().newDialogBuilder(context);
    }

    public static DialogBuilder dialog(Pager pager) {
        return AfApp.get().newDialogBuilder(pager.getContext());
    }

    public static DialogBuilder dialog(Viewer viewer) {
        return AfApp.get().newDialogBuilder(viewer.getContext());
    }

    /** for an activity pager (both a Context and a Pager) */
    public static DialogBuilder dialog(AfActivity activity) {
        return AfApp.get().newDialogBuilder(activity);
    }

    public static Cacher cache() {
        return cache("default");
    }

    public static Cacher cache(String name) {
        return new AfPrivateCacher(AfApp.get(), name);
    }

    public static AfStorage storage() {
        return new AfStorage();
    }

    public static void dispatch(Runnable runnable) {
        Dispatcher.dispatch(runnable);
    }

    public static void dispatch(Runnable runnable, long delayMillis) {
        Dispatcher.dispatch(runnable, delayMillis);
    }

    public static void dispatch(long delayMillis, Runnable runnable) {
        Dispatcher.dispatch(runnable, delayMillis);
    }

    public static ViewQuery<? extends ViewQuery<?>> query(View view) {
        return AfApp.get().newViewQuery(new AfView(view));
    }

    public static <T> ListQuery<T> query(Iterable<T> items) {
        return new AfListQuery<>(items);
    }

    @SafeVarargs
    public static <T> ListQuery<T> query(T... items) {
        return new AfListQuery<>(items == null ? null : Arrays.asList(items));
    }
}
