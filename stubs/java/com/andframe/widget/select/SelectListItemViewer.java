// Stand-in for com.andframe (not served): a row of a SelectListItemAdapter, bound with its selection state.
package com.andframe.widget.select;

import android.graphics.drawable.ColorDrawable;

import com.andframe.adapter.item.ListItemViewer;

public abstract class SelectListItemViewer<T> extends ListItemViewer<T> {

    public enum SelectStatus {
        /** the adapter is not in select mode */
        NONE,
        UNSELECT,
        SELECTED
    }

    /** 0: the row shows no selection of its own; otherwise a selected row is tinted with mSelectedColor */
    protected int mSelectDisplay = 1;
    /** 0: the app's colorPrimary */
    protected int mSelectedColor = 0;
    protected SelectStatus mSelectStatus = SelectStatus.NONE;

    public SelectListItemViewer() {
    }

    public SelectListItemViewer(int layoutId) {
        super(layoutId);
    }

    public void setSelectStatus(SelectStatus status) {
        mSelectStatus = status;
    }

    @Override
    public void onBinding(T model, int index) {
        boolean handled = onBinding(model, index, mSelectStatus);
        if (!handled && mSelectDisplay != 0) {
            if (mSelectedColor == 0) {
                int id = getContext().getResources().getIdentifier("colorPrimary", "color", getContext().getPackageName());
                mSelectedColor = id == 0 ? 0xFF3F51B5 : getContext().getColor(id);
            }
            boolean selected = mSelectStatus == SelectStatus.SELECTED;
            mLayout.setForeground(selected ? new ColorDrawable((mSelectedColor & 0xFFFFFF) | 0x33000000) : null);
        }
    }

    /** @return true if the row showed the selection itself */
    protected abstract boolean onBinding(T model, int index, SelectStatus status);
}
