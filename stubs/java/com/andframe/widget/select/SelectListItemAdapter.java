// Stand-in for com.andframe (not served): a ListItemAdapter whose rows can be selected (single or multiple) in select mode.
package com.andframe.widget.select;

import android.view.View;
import android.widget.AdapterView;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.api.adapter.ItemViewer;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectListItemAdapter<T> extends ListItemAdapter<T> implements AdapterView.OnItemClickListener {

    protected boolean mIsSingle = false;
    protected boolean mIsSelectMode = false;
    protected final List<T> mSelected = new ArrayList<>();

    public SelectListItemAdapter() {
        this(null);
    }

    public SelectListItemAdapter(List<T> list) {
        super(list);
    }

    protected abstract SelectListItemViewer<T> newSelectItem(int viewType);

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        return newSelectItem(viewType);
    }

    /** true: selecting a row deselects the others */
    public void setSingle(boolean single) {
        mIsSingle = single;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void beginSelectMode() {
        if (!mIsSelectMode) {
            mIsSelectMode = true;
            notifyDataSetChanged();
        }
    }

    /** @return true if select mode was on and is now closed */
    public boolean closeSelectMode() {
        if (!mIsSelectMode) return false;
        mIsSelectMode = false;
        mSelected.clear();
        notifyDataSetChanged();
        return true;
    }

    protected boolean isCanSelect(T item, int index) {
        return true;
    }

    /** In select mode: toggles the row (single mode: selects it). */
    public void onItemClick(int index) {
        if (!mIsSelectMode || index < 0 || index >= getItemCount()) return;
        T item = get(index);
        if (!isCanSelect(item, index)) return;
        if (mSelected.contains(item)) {
            if (!mIsSingle) mSelected.remove(item);
        } else {
            if (mIsSingle) mSelected.clear();
            mSelected.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(position);
    }

    /** the selected items, in list order */
    public List<T> peekSelectedItems() {
        List<T> items = new ArrayList<>();
        for (T item : mltArray) if (mSelected.contains(item)) items.add(item);
        for (T item : mSelected) if (!items.contains(item)) items.add(item);
        return items;
    }

    public int selectCount() {
        return mSelected.size();
    }

    public void selectNone() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void setSelectedItems(List<T> items) {
        mSelected.clear();
        mSelected.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindingItem(View view, ItemViewer<T> viewer, int index) {
        if (viewer instanceof SelectListItemViewer) {
            SelectListItemViewer.SelectStatus status = !mIsSelectMode ? SelectListItemViewer.SelectStatus.NONE
                    : mSelected.contains(get(index)) ? SelectListItemViewer.SelectStatus.SELECTED
                    : SelectListItemViewer.SelectStatus.UNSELECT;
            ((SelectListItemViewer<T>) viewer).setSelectStatus(status);
        }
        super.bindingItem(view, viewer, index);
    }
}
