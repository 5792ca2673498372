// Stand-in for com.andframe (not served): a row that shows one field of its item as text.
package com.andframe.adapter.item;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BindListItemViewer<T> extends ListItemViewer<T> {
    protected final String mFieldName;
    protected final int mViewId;

    /** viewId -1 (or 0): the row view itself */
    public BindListItemViewer(int layoutId, String fieldName, int viewId) {
        super(layoutId);
        mFieldName = fieldName;
        mViewId = viewId;
    }

    @Override
    public void onBinding(T model, int index) {
        View view = mViewId > 0 ? mLayout.findViewById(mViewId) : mLayout;
        if (view instanceof TextView) {
            ((TextView) view).setText(model == null ? "" : String.valueOf(fieldValue(model)));
        }
    }

    private Object fieldValue(Object model) {
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(mFieldName);
                field.setAccessible(true);
                return field.get(model);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return null;
    }
}
