// Stand-in for com.andframe (not served): makes the app's ViewQuery for a Viewer.
package com.andframe.impl.helper;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;

public class ViewQueryHelper {
    public static ViewQuery<? extends ViewQuery<?>> newHelper(Viewer viewer) {
        return AfApp.get().newViewQuery(viewer);
    }
}
