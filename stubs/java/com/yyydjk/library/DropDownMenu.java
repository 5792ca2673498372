// Stand-in for com.yyydjk.library.DropDownMenu (DropDownMenu, not served): a row of tabs over a
// content view; a tab opens its popup view over the dimmed content, the same tab or the mask closes it.
package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
    /**
     * The colours are fixed here, and the attrs given to the constructor only reach the
     * superclass; the library reads its dd* XML attributes (text colours, mask colour, menu icons)
     * from them, so in this stub any such setting in a layout has no effect and only these default
     * colours appear.
     */
    private static final int SELECTED_COLOR = 0xff890c85, UNSELECTED_COLOR = 0xff111111;
    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final View maskView;
    private final FrameLayout popupMenuViews;
    private int currentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View underline = new View(context);
        underline.setBackgroundColor(0xffcccccc);
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        maskView.setBackgroundColor(0x88888888);
        maskView.setOnClickListener(v -> closeMenu());
        popupMenuViews = new FrameLayout(context);
    }

    public void setDropDownMenu(List<String> tabTexts, List<? extends View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
        }
        tabMenuView.removeAllViews();
        containerView.removeAllViews();
        popupMenuViews.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(UNSELECTED_COLOR);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(this::switchMenu);
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (contentView.getParent() != null) ((ViewGroup) contentView.getParent()).removeView(contentView);
        containerView.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        maskView.setVisibility(GONE);
        containerView.addView(maskView, new FrameLayout.LayoutParams(-1, -1));
        popupMenuViews.setVisibility(GONE);
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(-1, -2));
        for (View popup : popupViews) {
            if (popup.getParent() != null) ((ViewGroup) popup.getParent()).removeView(popup);
            popup.setVisibility(GONE);
            popupMenuViews.addView(popup, new FrameLayout.LayoutParams(-1, -2));
        }
    }

    /** Sets the text of the open tab. */
    public void setTabText(String text) {
        if (currentTab != -1) ((TextView) tabMenuView.getChildAt(currentTab)).setText(text);
    }

    public boolean isShowing() {
        return currentTab != -1;
    }

    public void closeMenu() {
        if (currentTab == -1) return;
        ((TextView) tabMenuView.getChildAt(currentTab)).setTextColor(UNSELECTED_COLOR);
        popupMenuViews.getChildAt(currentTab).setVisibility(GONE);
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTab = -1;
    }

    private void switchMenu(View target) {
        int index = tabMenuView.indexOfChild(target);
        if (index == currentTab) {
            closeMenu();
            return;
        }
        closeMenu();
        currentTab = index;
        ((TextView) target).setTextColor(SELECTED_COLOR);
        popupMenuViews.getChildAt(index).setVisibility(VISIBLE);
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
    }
}
