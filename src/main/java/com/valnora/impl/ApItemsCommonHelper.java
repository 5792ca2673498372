package com.valnora.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.util.android.AfDensity;
import com.andframe.widget.tree.SelectTreeItemViewer;
import com.valnora.R;
import com.valnora.api.ApItemsPager;

/**
 * ApItemsHelper of the common list pages (layout ap_common_listview: a toolbar over a list), with
 * their toolbar action and their row (a title over a second line).
 */
public class ApItemsCommonHelper<T> extends ApItemsHelper<T> {

    public ApItemsCommonHelper(ApItemsPager<T> pager) {
        super(pager);
    }

    /** shows text as the toolbar's action (toolbar_right_txt), calling listener on a click */
    public void setToolbarActionTxt(String text, View.OnClickListener listener) {
        View root = rootView();
        View view = root == null ? null : root.findViewById(R.id.toolbar_right_txt);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Row of the common lists: a title (acl_title) over a second line (acl_title_vice), indented by
     * its depth in a tree.
     */
    public abstract static class ApCommonItemViewer<T> extends SelectTreeItemViewer<T> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = AfDensity.dp2px(15);
            layout.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            layout.addView(text(context, R.id.acl_title, 16, Color.DKGRAY));
            layout.addView(text(context, R.id.acl_title_vice, 13, Color.GRAY));
            return layout;
        }

        private static TextView text(Context context, int id, int sp, int color) {
            TextView text = new TextView(context);
            text.setId(id);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            text.setTextColor(color);
            return text;
        }

        @Override
        protected boolean onBinding(T model, int index, SelectStatus status) {
            int padding = AfDensity.dp2px(15);
            int level = mTreeNode == null ? 0 : mTreeNode.level;
            mLayout.setPadding(padding * (level + 1), mLayout.getPaddingTop(), padding, mLayout.getPaddingBottom());
            return super.onBinding(model, index, status);
        }
    }
}
