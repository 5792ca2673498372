/*
 * Draws a seek bar's progress layer together with the studied ranges. draw paints each marked
 * StudySegment by drawing the wrapped progress drawable at full level, clipped to the segment and
 * faded, then restores its level and alpha and paints the real progress over it. Bounds, level,
 * state, alpha and color filter are forwarded to that drawable.
 */
package cn.renvalor.study.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Stands in for the progress layer of a seek bar: draws the marked (studied) segments with the
 * progress drawable at a faded alpha, then the progress itself on top. The background layer keeps
 * drawing itself.
 */
public class StudySegmentDrawable extends Drawable {

    /**
     * Scale for segment alpha: at full alpha segments draw at 0x66 of 0xFF.
     */
    private static final int SEGMENT_ALPHA = 0x66;
    private final Drawable mProgress;
    private List<StudySegment> mSegments;
    private int mAlpha = 0xFF;

    public StudySegmentDrawable(Drawable progress, Drawable background) {
        mProgress = progress;
    }

    public void setSegments(List<StudySegment> segments) {
        mSegments = segments;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mSegments != null && !mSegments.isEmpty()) {
            // The level is raised to the maximum so the drawable fills the whole width, and the
            // clip alone limits each segment; the saved level is put back after.
            int level = mProgress.getLevel();
            mProgress.setLevel(10000);
            // With mAlpha 0x80 the segments draw at 0x80 * 0x66 / 0xFF = 51.
            mProgress.setAlpha(mAlpha * SEGMENT_ALPHA / 0xFF);
            for (StudySegment segment : mSegments) {
                if (segment.marked) {
                    canvas.save();
                    // A segment from 0.25 to 0.5 on bounds 0..400 clips x to 100..200.
                    canvas.clipRect(bounds.left + bounds.width() * segment.start, bounds.top,
                            bounds.left + bounds.width() * segment.close, bounds.bottom);
                    mProgress.draw(canvas);
                    canvas.restore();
                }
            }
            mProgress.setAlpha(mAlpha);
            mProgress.setLevel(level);
        }
        mProgress.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mProgress.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        mProgress.setLevel(level);
        invalidateSelf();
        // Returning true tells the caller the drawable changed and needs redrawing.
        return true;
    }

    @Override
    public boolean isStateful() {
        return mProgress.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return mProgress.setState(state);
    }

    @Override
    public int getIntrinsicHeight() {
        return mProgress.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mProgress.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mProgress.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
