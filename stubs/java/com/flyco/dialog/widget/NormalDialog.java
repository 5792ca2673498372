// Stand-in for com.flyco.dialog.widget.NormalDialog (FlycoDialog, not served): an alert dialog with
// a title, a content text and one to three buttons (1: middle; 2: left, right; 3: left, right, middle).
// A button without a listener dismisses the dialog.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    public static final int STYLE_ONE = 0;
    public static final int STYLE_TWO = 1;

    private String title = "温馨提示";
    private String content;
    private int style = STYLE_ONE;
    private int contentGravity = Gravity.CENTER_VERTICAL;
    private int btnNum = 2;
    // left, right, middle
    private final String[] btnTexts = {"取消", "确定", "继续"};
    private final OnBtnClickL[] listeners = new OnBtnClickL[3];

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    public NormalDialog btnNum(int num) {
        if (num < 1 || num > 3) throw new IllegalStateException("btnNum is [1,3]!");
        this.btnNum = num;
        return this;
    }

    /** Texts in button order: 1 -> middle; 2 -> left, right; 3 -> left, right, middle. */
    public NormalDialog btnText(String... texts) {
        // Texts are placed by the btnNum set before this call, and extra texts are dropped without
        // error; FlycoDialog instead places them by how many texts are passed and throws
        // IllegalStateException for fewer than one or more than three.
        int[] slots = slots();
        for (int i = 0; i < texts.length && i < slots.length; i++) btnTexts[slots[i]] = texts[i];
        return this;
    }

    /** Listeners in the same order as {@link #btnText}; a null one dismisses. */
    public void setOnBtnClickL(OnBtnClickL... ls) {
        // Listeners follow the same btnNum slots as btnText, and there is no length check here,
        // unlike FlycoDialog, which throws IllegalStateException when fewer than one or more than
        // three listeners are passed.
        int[] slots = slots();
        for (int i = 0; i < ls.length && i < slots.length; i++) listeners[slots[i]] = ls[i];
    }

    private int[] slots() {
        return btnNum == 1 ? new int[]{2} : btnNum == 2 ? new int[]{0, 1} : new int[]{0, 1, 2};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        int pad = dp(15);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(5));
        root.setBackground(bg);

        TextView tvTitle = new TextView(c);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(0xff61AEDC);
        tvTitle.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        tvTitle.setPadding(pad, pad, pad, pad / 2);
        root.addView(tvTitle);

        TextView tvContent = new TextView(c);
        tvContent.setText(content);
        tvContent.setTextSize(14);
        tvContent.setTextColor(0xff383838);
        tvContent.setGravity(contentGravity);
        tvContent.setPadding(pad, pad / 2, pad, pad);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int slot : slots()) {
            TextView btn = new TextView(c);
            btn.setText(btnTexts[slot]);
            btn.setTextSize(15);
            btn.setTextColor(0xff8a8a8a);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(0, pad, 0, pad);
            final OnBtnClickL l = listeners[slot];
            btn.setOnClickListener(v -> {
                if (l != null) l.onBtnClick();
                else dismiss();
            });
            buttons.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout((int) (c.getResources().getDisplayMetrics().widthPixels * 0.88f),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
    }
}
