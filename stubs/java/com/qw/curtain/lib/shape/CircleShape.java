// Stand-in for com.qw.curtain.lib.shape.CircleShape (Curtain, not served): a round hole around the view.
package com.qw.curtain.lib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleShape implements Shape {
    @Override
    public void drawShape(Canvas canvas, Paint paint, RectF bounds) {
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.max(bounds.width(), bounds.height()) / 2f, paint);
    }
}
