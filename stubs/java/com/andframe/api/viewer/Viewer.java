// Stand-in for com.andframe (not served): something with a root view and a context.
package com.andframe.api.viewer;

import android.content.Context;
import android.view.View;

public interface Viewer {
    Context getContext();

    /** the root view */
    View getView();

    <T extends View> T findViewById(int id);
}
