// Stand-in for com.qw.curtain.lib.Curtain (Curtain, not served): a full-screen guide overlay that dims
// the screen except for holes over the highlighted views and shows a hint layout on top.
package com.qw.curtain.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qw.curtain.lib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class Curtain {

    public interface CallBack {
        void onShow(IGuide iGuide);

        void onDismiss(IGuide iGuide);
    }

    private final Activity activity;
    private final List<View> views = new ArrayList<>();
    private final List<Shape> shapes = new ArrayList<>();
    private int topLayoutRes;
    private CallBack callBack;

    public Curtain(Fragment fragment) {
        this(fragment.requireActivity());
    }

    public Curtain(FragmentActivity activity) {
        this.activity = activity;
    }

    public Curtain withShape(View which, Shape shape) {
        views.add(which);
        shapes.add(shape);
        return this;
    }

    public Curtain setTopView(int layoutRes) {
        this.topLayoutRes = layoutRes;
        return this;
    }

    public Curtain setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /** Shows the guide once the highlighted views have been laid out. */
    public void show() {
        if (views.isEmpty() || activity.isFinishing()) return;
        View first = views.get(0);
        if (first.getWidth() == 0 && first.getHeight() == 0) {
            // later, not at once: a view that stays hidden (e.g. a gone toolbar) must not spin the looper
            first.postDelayed(this::show, 100);
            return;
        }
        GuideView guide = new GuideView(activity);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        guide.dialog = dialog;
        if (topLayoutRes != 0) {
            guide.topView = LayoutInflater.from(activity).inflate(topLayoutRes, guide, false);
            guide.addView(guide.topView);
        }
        dialog.setContentView(guide, new ViewGroup.LayoutParams(-1, -1));
        dialog.setOnShowListener(d -> {
            if (callBack != null) callBack.onShow(guide);
        });
        dialog.setOnDismissListener(d -> {
            if (callBack != null) callBack.onDismiss(guide);
        });
        dialog.show();
    }

    private class GuideView extends FrameLayout implements IGuide {
        Dialog dialog;
        View topView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] at = new int[2];
        private final int[] self = new int[2];
        private final RectF bounds = new RectF();

        GuideView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0xAA000000);
            getLocationOnScreen(self);
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                v.getLocationOnScreen(at);
                bounds.set(at[0] - self[0], at[1] - self[1], at[0] - self[0] + v.getWidth(), at[1] - self[1] + v.getHeight());
                shapes.get(i).drawShape(canvas, paint, bounds);
            }
            canvas.restoreToCount(layer);
            super.dispatchDraw(canvas);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends View> T findViewByIdInTopView(int id) {
            return topView == null ? null : (T) topView.findViewById(id);
        }

        @Override
        public void dismissGuide() {
            dialog.dismiss();
        }
    }
}
