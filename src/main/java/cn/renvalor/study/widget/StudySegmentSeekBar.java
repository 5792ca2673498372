/*
 * Replaces the progress layer of a SeekBar's layered progress drawable with a
 * StudySegmentDrawable, built from that layer and the background layer. The wrapper is also stored
 * as the indeterminate drawable, which is how setSegments finds it again. setProgressDrawable
 * rebuilds the layer list around the wrapper, copying layer ids and, on Android M and later, each
 * layer's gravity, size and insets. A segment list set before the wrapper exists is kept in a
 * field and applied when the wrapper is installed.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.renvalor.study.widget.drawable.StudySegment;
import cn.renvalor.study.widget.drawable.StudySegmentDrawable;

import java.util.List;

public class StudySegmentSeekBar extends AppCompatSeekBar {

    private List<StudySegment> segments;

    public StudySegmentSeekBar(Context context) {
        super(context);
    }

    public StudySegmentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudySegmentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null until setProgressDrawable has installed a wrapper.
     */
    private StudySegmentDrawable getStudySegmentDrawable() {
        Drawable drawable = super.getIndeterminateDrawable();
        if (drawable instanceof StudySegmentDrawable) {
            return (StudySegmentDrawable) drawable;
        }
        return null;
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (d instanceof StudySegmentDrawable) {
            // Segments stored earlier are passed to the new wrapper before it is installed.
            if (this.segments != null) {
                ((StudySegmentDrawable) d).setSegments(this.segments);
            }
            super.setIndeterminateDrawable(d);
        }
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // The progress layer is located by android.R.id.progress. Without such a layer, the
            // drawable is passed through unchanged.
            Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (progress != null) {
                int layers = layerDrawable.getNumberOfLayers();
                Drawable[] drawables = new Drawable[layers];
                for (int i = 0; i < layers; i++) {
                    drawables[i] = layerDrawable.getDrawable(i);
                    if (drawables[i] == progress) {
                        // Only the layer that is the progress drawable itself is replaced; the
                        // other layers are kept as they are.
                        StudySegmentDrawable segmentDrawable = new StudySegmentDrawable(progress, background);
                        // Set through setIndeterminateDrawable so stored segments are applied and
                        // getStudySegmentDrawable can find the wrapper.
                        setIndeterminateDrawable(segmentDrawable);
                        drawables[i] = segmentDrawable;
                    }
                }
                // The new list keeps the original order of layers, with the wrapper in place of
                // the progress layer.
                LayerDrawable newDrawable = new LayerDrawable(drawables);
                for (int i = 0; i < layers; i++) {
                    // Copying the ids keeps android.R.id.progress on the wrapper's layer, so
                    // lookups of the progress layer by id find the wrapper.
                    newDrawable.setId(i, layerDrawable.getId(i));

                    // The layer gravity, size and inset accessors exist only from API 23, so on
                    // older versions these values are not copied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        newDrawable.setLayerGravity(i, layerDrawable.getLayerGravity(i));
                        newDrawable.setLayerWidth(i, layerDrawable.getLayerWidth(i));
                        newDrawable.setLayerHeight(i, layerDrawable.getLayerHeight(i));
                        newDrawable.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
                        newDrawable.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
                        newDrawable.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
                        newDrawable.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
                        newDrawable.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
                        newDrawable.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
                    }
                }
                drawable = newDrawable;
            }
        }
        super.setProgressDrawable(drawable);
    }

    public void setSegments(List<StudySegment> segments) {
        // Stored so that a wrapper created later also receives the segments; if one already exists
        // it is updated now.
        this.segments = segments;
        StudySegmentDrawable drawable = getStudySegmentDrawable();
        if (drawable != null) {
            drawable.setSegments(segments);
        }
    }
}
