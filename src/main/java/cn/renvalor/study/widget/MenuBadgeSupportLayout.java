/*
 * Shows a count badge on a menu row when a count above zero has been registered for the row's
 * title. Counts sit in a static map shared by all instances and are read only when a row is
 * attached to a window, so putMenuBadge must run before the row appears.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnora.R;

import java.util.HashMap;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

public class MenuBadgeSupportLayout extends LinearLayout {
    /**
     * Keyed by the row's visible title text, so two rows with the same title show the same count.
     */
    private static final Map<String, Integer> badgeMap = new HashMap<>();
    private View mAnchorView = null;
    private TextView mTitleView = null;

    public MenuBadgeSupportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void putMenuBadge(String title, int badge) {
        badgeMap.put(title, badge);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = findViewById(R.id.title);
        // The title and anchor are found after inflation; without either one, no badge is shown.
        mAnchorView = findViewById(cn.renvalor.study.app.R.id.badge_anchor);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnchorView == null || mTitleView == null) return;
        if (badgeMap.isEmpty()) return;
        Integer badge = badgeMap.get(mTitleView.getText().toString());
        // No entry, or a count of zero or less, means no badge.
        if (badge == null || badge <= 0) return;

        QBadgeView badgeView = new QBadgeView(getContext());
        badgeView.bindTarget(mAnchorView)
                .setGravityOffset(5, 0, true)
                .setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                .setBadgeNumber(badge);
    }
}
