package com.valnora.impl;

import android.content.Context;
import android.view.View;

import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.valnora.api.ApPager;

/**
 * ApPagerHelper of the pages that load a model: they get pull-to-refresh (ApRefreshLayoutManager).
 * A null result of its factories means the framework's default.
 */
public class ApStatusHelper extends ApPagerHelper {

    public ApStatusHelper(ApPager pager) {
        super(pager);
    }

    /** the view the status layout wraps; null: the framework's choice */
    public View findContentView() {
        return null;
    }

    public RefreshLayoutManager<?> newRefreshManager(Context context) {
        return new ApRefreshLayoutManager(context);
    }

    public StatusLayoutManager<?> newStatusManager(Context context) {
        return null;
    }
}
