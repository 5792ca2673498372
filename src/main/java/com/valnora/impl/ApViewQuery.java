package com.valnora.impl;

import com.andframe.api.viewer.Viewer;
import com.andframe.impl.query.AfViewQuery;

/**
 * The ViewQuery of the com.valnora layer; the app's AppViewQuery loads images on top of it.
 */
public class ApViewQuery extends AfViewQuery<ApViewQuery> {

    public ApViewQuery(Viewer viewer) {
        super(viewer);
    }
}
