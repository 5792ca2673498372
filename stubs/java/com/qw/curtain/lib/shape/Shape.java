// Stand-in for com.qw.curtain.lib.shape.Shape (Curtain, not served): cuts the hole over a highlighted view.
package com.qw.curtain.lib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface Shape {
    /** Draws the hole with {@code paint} over {@code bounds}, the target view's rectangle in the overlay. */
    void drawShape(Canvas canvas, Paint paint, RectF bounds);
}
