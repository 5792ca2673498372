/*
 * Subclasses ApCommonBarBinder unchanged, passing a viewer or a pager straight to the matching
 * superclass constructor.
 */
package cn.renvalor.study.util;

import com.andframe.api.pager.Pager;
import com.andframe.api.viewer.Viewer;
import com.valnora.impl.ApCommonBarBinder;

/**
 * The app's common-bar binder.
 */
public class AppCommonBarBinder extends ApCommonBarBinder {

    public AppCommonBarBinder(Viewer viewer) {
        super(viewer);
    }

    public AppCommonBarBinder(Pager pager) {
        super(pager);
    }
}
