// Stand-in for com.szysky.customize.siv.SImageView (SImageView, not served): a combined avatar that
// draws up to nine images in a grid (1: full, 2-4: 2x2, 5-9: 3x3) loaded from URLs, showing the
// loading/error placeholders meanwhile, over an optional backdrop bitmap.
package com.szysky.customize.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class SImageView extends View {
    private static final int MAX = 9;
    private String[] urls = new String[0];
    private Bitmap[] bitmaps = new Bitmap[0];
    private boolean[] failed = new boolean[0];
    private Bitmap backshown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public SImageView(Context context) {
        this(context, null);
    }

    public SImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(String... imageUrls) {
        urls = Arrays.copyOf(imageUrls, Math.min(imageUrls.length, MAX));
        bitmaps = new Bitmap[urls.length];
        failed = new boolean[urls.length];
        final String[] requested = urls;
        ImageLoader loader = ImageLoader.getInstance(getContext());
        for (int i = 0; i < requested.length; i++) {
            final int index = i;
            loader.load(requested[i], (url, bitmap) -> {
                if (urls != requested) return; // superseded by a newer call
                bitmaps[index] = bitmap;
                failed[index] = bitmap == null;
                invalidate();
            });
        }
        invalidate();
    }

    /** Shows {@code bitmap} filling the view behind the grid. */
    public void setBackshown(Bitmap bitmap) {
        backshown = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (backshown != null) drawCrop(canvas, backshown, getPaddingLeft(), getPaddingTop(), w, h);
        int n = urls.length;
        if (n == 0) return;
        int columns = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        float gap = getResources().getDisplayMetrics().density * 2;
        float cell = Math.min((w - gap * (columns - 1)) / columns, (h - gap * (columns - 1)) / columns);
        float top = getPaddingTop() + (h - rows * cell - (rows - 1) * gap) / 2;
        ImageLoader loader = ImageLoader.getInstance(getContext());
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? n - row * columns : columns;
            float left = getPaddingLeft() + (w - inRow * cell - (inRow - 1) * gap) / 2 + (i % columns) * (cell + gap);
            Bitmap b = bitmaps[i] != null ? bitmaps[i] : loader.placeholder(failed[i]);
            if (b != null) drawCrop(canvas, b, left, top + row * (cell + gap), cell, cell);
        }
    }

    private void drawCrop(Canvas canvas, Bitmap b, float left, float top, float w, float h) {
        float scale = Math.max(w / b.getWidth(), h / b.getHeight());
        int sw = (int) (w / scale), sh = (int) (h / scale);
        int sx = (b.getWidth() - sw) / 2, sy = (b.getHeight() - sh) / 2;
        src.set(sx, sy, sx + sw, sy + sh);
        dst.set(left, top, left + w, top + h);
        canvas.drawBitmap(b, src, dst, paint);
    }
}
