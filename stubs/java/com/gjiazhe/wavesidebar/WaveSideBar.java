// Stand-in for com.gjiazhe.wavesidebar.WaveSideBar (WaveSideBar, not served): a vertical index bar;
// touching or dragging picks the index under the finger, reports it, and bulges the nearby items
// outwards like the library's wave.
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] indexItems = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnSelectIndexItemListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxOffset;
    private int currentIndex = -1;
    private float touchY;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF969696);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        maxOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
    }

    public void setIndexItems(String... items) {
        indexItems = items;
        currentIndex = -1;
        requestLayout();
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float barTop() {
        return (getHeight() - itemHeight() * indexItems.length) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : indexItems) textWidth = Math.max(textWidth, paint.measureText(item));
        int width = (int) (maxOffset + textWidth * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) (itemHeight() * indexItems.length), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float top = barTop();
        float baseX = getWidth() - getPaddingRight() - paint.measureText("W");
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexItems.length; i++) {
            float cy = top + h * i + h / 2;
            float offset = 0;
            if (currentIndex >= 0) {
                float distance = Math.abs(cy - touchY) / (h * 3);
                offset = distance < 1 ? maxOffset * (float) Math.cos(distance * Math.PI / 2) : 0;
            }
            paint.setFakeBoldText(i == currentIndex);
            canvas.drawText(indexItems[i], baseX - offset, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        int index = (int) Math.floor((event.getY() - barTop()) / h);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (index < 0 || index >= indexItems.length || event.getX() < getWidth() - maxOffset / 2) return false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                index = Math.max(0, Math.min(indexItems.length - 1, index));
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) listener.onSelectIndexItem(indexItems[index]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
