// Stand-in for com.andframe (not served): makes the app's ViewQuery for a Viewer.
package com.andframe.impl.helper;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class ViewQueryHelper {
    /**
     * A helper kept in a field (e.g. BottomInputDialog's $$) is queried again and again: each call on it starts
     * a new query from the viewer's root, and the chain goes on with that query.
     */
    public static ViewQuery<? extends ViewQuery<?>> newHelper(Viewer viewer) {
        return (ViewQuery<? extends ViewQuery<?>>) Proxy.newProxyInstance(ViewQuery.class.getClassLoader(),
                new Class<?>[]{ViewQuery.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(AfApp.get().newViewQuery(viewer), args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
