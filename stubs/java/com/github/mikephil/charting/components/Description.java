// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): the chart's description text, drawn right-aligned at its position (default: bottom right).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";
    private float x = Float.NaN, y = Float.NaN;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Position in pixels of the text's right end and baseline. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean hasPosition() {
        return !Float.isNaN(x);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
