// Stand-in for com.andframe (not served): a Viewer over a plain view.
package com.andframe.impl.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.api.viewer.Viewer;

public class AfView implements Viewer {
    protected final View mView;

    public AfView(View view) {
        mView = view;
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    /** Detaches the view from its parent and returns it. */
    public View breakaway() {
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }
}
