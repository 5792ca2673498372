package cn.renvalor.study.widget.expand;

import android.view.View;
import android.widget.ListAdapter;

import cn.renvalor.study.app.R;

/**
 * The slide-open rows of a list whose row layouts hold an {@code expandable_toggle_button} and an
 * {@code expandable} panel.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

    public SlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public View getExpandToggleButton(View parent) {
        return parent.findViewById(R.id.expandable_toggle_button);
    }

    @Override
    public View getExpandableView(View parent) {
        return parent.findViewById(R.id.expandable);
    }
}
