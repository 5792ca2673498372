// Stand-in for com.lzy.ninegrid.NineGridView (NineGridView, not served): lays out up to maxSize
// images, one large cell for a single image and three columns otherwise; the last cell shows "+N"
// for images beyond maxSize. Images are drawn through the static ImageLoader.
package com.lzy.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NineGridView extends ViewGroup {

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    private static ImageLoader imageLoader;

    private final int gridSpacing;
    private final int maxImageSize;
    private final int singleImageSize;
    private final float singleImageRatio;
    private int columnCount, rowCount, gridWidth, gridHeight;
    private List<ImageInfo> imageInfo;
    private NineGridViewAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        gridSpacing = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_gridSpacing, (int) (3 * density));
        singleImageSize = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_singleImageSize, (int) (250 * density));
        singleImageRatio = a.getFloat(R.styleable.NineGridView_ngv_singleImageRatio, 1f);
        maxImageSize = a.getInt(R.styleable.NineGridView_ngv_maxSize, 9);
        a.recycle();
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getMaxSize() {
        return maxImageSize;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        List<ImageInfo> infos = adapter.getImageInfo();
        removeAllViews();
        imageInfo = infos;
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int count = Math.min(infos.size(), maxImageSize);
        rowCount = (count + 2) / 3;
        columnCount = count == 1 ? 1 : 3;
        for (int i = 0; i < count; i++) {
            ImageView view = adapter.generateImageView(getContext());
            final int index = i;
            view.setOnClickListener(v -> this.adapter.onImageItemClick(getContext(), this, index, this.adapter.getImageInfo()));
            if (view instanceof CellImageView) {
                ((CellImageView) view).moreNum = i == count - 1 ? infos.size() - maxImageSize : 0;
            }
            addView(view, generateDefaultLayoutParams());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int total = width - getPaddingLeft() - getPaddingRight();
        if (imageInfo != null && !imageInfo.isEmpty()) {
            if (imageInfo.size() == 1) {
                gridWidth = Math.min(singleImageSize, total);
                gridHeight = (int) (gridWidth / singleImageRatio);
                if (gridHeight > singleImageSize) {
                    gridWidth = (int) (gridWidth * (singleImageSize * 1f / gridHeight));
                    gridHeight = singleImageSize;
                }
            } else {
                gridWidth = gridHeight = (total - gridSpacing * 2) / 3;
            }
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            int ws = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            int hs = MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(ws, hs);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imageInfo == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            int left = (gridWidth + gridSpacing) * (i % columnCount) + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * (i / columnCount) + getPaddingTop();
            child.layout(left, top, left + gridWidth, top + gridHeight);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), child, imageInfo.get(i).thumbnailUrl);
            }
        }
    }

    /** The cell ImageView; shows "+N" over the last cell when there are N more images. */
    static class CellImageView extends ImageView {
        int moreNum;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CellImageView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (moreNum > 0) {
                canvas.drawColor(0x88000000);
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawText("+" + moreNum, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
            }
        }
    }
}
