// Stand-in for com.andframe (not served): a reusable part of a page, attached to a view of the host layout (@BindViewModule).
package com.andframe.module;

import android.content.Context;
import android.view.View;

import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.impl.helper.ViewQueryHelper;

public abstract class AbstractViewModule implements Viewer {

    /** the module's root view in the host layout */
    protected View mLayout;

    /**
     * Makes a module of that type on the view viewId of the host (viewId <= 0: the view named by the
     * module's @BindLayout); null when the host has no such view.
     */
    public static <T extends AbstractViewModule> T init(Class<T> type, Viewer host, int viewId) {
        int id = viewId > 0 ? viewId : LayoutBinder.getBindLayoutId(type);
        View root = id > 0 ? host.findViewById(id) : null;
        if (root == null) {
            return null;
        }
        try {
            T module = type.getDeclaredConstructor().newInstance();
            module.attach(root);
            return module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    /** binds the module's @BindView members inside root, then onViewCreated */
    public void attach(View root) {
        mLayout = root;
        ViewBinder.doBind(this, this);
        onViewCreated();
    }

    public void onViewCreated() {
    }

    @Override
    public Context getContext() {
        return mLayout.getContext();
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) mLayout.findViewById(id);
    }

    /** the module's root view */
    public ViewQuery<? extends ViewQuery<?>> $() {
        return ViewQueryHelper.newHelper(this);
    }

    public ViewQuery<? extends ViewQuery<?>> $(int... ids) {
        return $().query(ids);
    }
}
