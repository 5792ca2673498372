package cn.renvalor.study.widget.expand;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that each row can slide open an extra panel: a tap on the row's toggle
 * button shows or hides its expandable view. At most one row is open at a time.
 */
public abstract class AbstractSlideExpandableListAdapter implements WrapperListAdapter {

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    protected final ListAdapter wrapped;
    private OnItemExpandCollapseListener mListener;
    private int mOpenPosition = -1;
    private View mOpenView;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** The view in a row that opens and closes the panel. */
    public abstract View getExpandToggleButton(View parent);

    /** The panel of a row that is shown when the row is open. */
    public abstract View getExpandableView(View parent);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        mListener = listener;
    }

    /** Closes the open row, if any; true when one was open. */
    public boolean collapseLastOpen() {
        if (mOpenPosition < 0) {
            return false;
        }
        int position = mOpenPosition;
        View view = mOpenView;
        mOpenPosition = -1;
        mOpenView = null;
        if (view != null && view.getTag() instanceof Integer && (Integer) view.getTag() == position) {
            view.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onCollapse(view, position);
            }
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        View toggle = getExpandToggleButton(view);
        View expandable = getExpandableView(view);
        if (toggle != null && expandable != null) {
            // The tag remembers which row the (recycled) panel belongs to now.
            expandable.setTag(position);
            expandable.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
            toggle.setRotation(position == mOpenPosition ? 180f : 0f);
            if (position == mOpenPosition) {
                mOpenView = expandable;
            }
            toggle.setOnClickListener(v -> {
                boolean open = position == mOpenPosition;
                collapseLastOpen();
                if (!open) {
                    mOpenPosition = position;
                    mOpenView = expandable;
                    expandable.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onExpand(expandable, position);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
