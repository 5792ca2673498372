// Stand-in for com.andframe (not served): base of the list adapters: a List of items that is both a ListView/GridView ListAdapter and a RecyclerView adapter.
package com.andframe.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class AbstractListAdapter<T> extends RecyclerView.Adapter<AbstractListAdapter.ViewHolder>
        implements ItemsViewerAdapter<T>, AnimatedAdapter<T> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ItemViewer<?> viewer;

        public ViewHolder(View view, ItemViewer<?> viewer) {
            super(view);
            this.viewer = viewer;
        }
    }

    protected List<T> mltArray;
    private final DataSetObservable mObservable = new DataSetObservable();
    private final Map<View, ItemViewer<T>> mViewers = new WeakHashMap<>();
    private boolean mAnimated = true;
    private int mLastAnimated = -1;

    public AbstractListAdapter() {
        this(null);
    }

    public AbstractListAdapter(List<T> list) {
        mltArray = list == null ? new ArrayList<>() : list;
        // ListView observers follow every RecyclerView notification
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { mObservable.notifyChanged(); }
            public void onItemRangeChanged(int start, int count) { onChanged(); }
            public void onItemRangeInserted(int start, int count) { onChanged(); }
            public void onItemRangeRemoved(int start, int count) { onChanged(); }
            public void onItemRangeMoved(int from, int to, int count) { onChanged(); }
        });
    }

    /** the viewer of a new row of that type */
    protected abstract ItemViewer<T> createItemViewer(int viewType);

    /** Binds the item at index into the row view; called for every (re)bind. */
    public void bindingItem(View view, ItemViewer<T> viewer, int index) {
        viewer.onBinding(view, get(index), index);
    }

    @Override
    public void setEnableAnimated(boolean enable) {
        mAnimated = enable;
    }

    private void bindView(View view, ItemViewer<T> viewer, int position) {
        bindingItem(view, viewer, position);
        if (mAnimated && position > mLastAnimated) {
            mLastAnimated = position;
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewer<T> viewer = createItemViewer(viewType);
        return new ViewHolder(viewer.onCreateView(parent.getContext(), parent), viewer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindView(holder.itemView, (ItemViewer<T>) holder.viewer, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // ListAdapter

    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewer<T> viewer = convertView == null ? null : mViewers.get(convertView);
        if (viewer == null) {
            viewer = createItemViewer(getItemViewType(position));
            convertView = viewer.onCreateView(parent.getContext(), parent);
            mViewers.put(convertView, viewer);
        }
        bindView(convertView, viewer, position);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    // ItemsViewerAdapter

    @Override
    public void set(List<T> list) {
        // a pager may hand back this adapter itself to keep its rows
        if (list != this) {
            mltArray = list == null ? new ArrayList<>() : list;
        }
        mLastAnimated = -1;
        notifyDataSetChanged();
    }

    @Override
    public void refresh(List<T> list) {
        set(list);
    }

    @Override
    public List<T> getList() {
        return mltArray;
    }

    // List: reads go to the backing list, writes also refresh the views

    @Override public int size() { return mltArray.size(); }
    @Override public boolean isEmpty() { return mltArray.isEmpty(); }
    @Override public boolean contains(Object o) { return mltArray.contains(o); }
    @Override public boolean containsAll(Collection<?> c) { return mltArray.containsAll(c); }
    @NonNull @Override public Iterator<T> iterator() { return mltArray.iterator(); }
    @NonNull @Override public Object[] toArray() { return mltArray.toArray(); }
    @NonNull @Override public <A> A[] toArray(@NonNull A[] a) { return mltArray.toArray(a); }
    @Override public T get(int index) { return mltArray.get(index); }
    @Override public int indexOf(Object o) { return mltArray.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return mltArray.lastIndexOf(o); }
    @NonNull @Override public ListIterator<T> listIterator() { return mltArray.listIterator(); }
    @NonNull @Override public ListIterator<T> listIterator(int index) { return mltArray.listIterator(index); }
    @NonNull @Override public List<T> subList(int from, int to) { return mltArray.subList(from, to); }

    private <R> R changed(R result) {
        notifyDataSetChanged();
        return result;
    }

    @Override public boolean add(T t) { return changed(mltArray.add(t)); }
    @Override public void add(int index, T t) { mltArray.add(index, t); notifyDataSetChanged(); }
    @Override public T set(int index, T t) { return changed(mltArray.set(index, t)); }
    @Override public boolean remove(Object o) { return changed(mltArray.remove(o)); }
    @Override public T remove(int index) { return changed(mltArray.remove(index)); }
    @Override public boolean addAll(@NonNull Collection<? extends T> c) { return changed(mltArray.addAll(c)); }
    @Override public boolean addAll(int index, @NonNull Collection<? extends T> c) { return changed(mltArray.addAll(index, c)); }
    @Override public boolean removeAll(@NonNull Collection<?> c) { return changed(mltArray.removeAll(c)); }
    @Override public boolean retainAll(@NonNull Collection<?> c) { return changed(mltArray.retainAll(c)); }
    @Override public void clear() { mltArray.clear(); notifyDataSetChanged(); }
}
