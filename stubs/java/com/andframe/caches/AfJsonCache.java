// Stand-in for com.andframe (not served): a small named JSON store (used for app state across process restarts).
package com.andframe.caches;

import android.content.Context;

public class AfJsonCache extends AfPrivateCacher {

    public AfJsonCache(Context context, String name) {
        super(context, name);
    }
}
