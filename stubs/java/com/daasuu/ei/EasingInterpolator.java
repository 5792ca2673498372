// Stand-in for com.daasuu:EasingInterpolator (not served; needed by the served ShineButton): maps time by an Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case QUART_OUT:
            default:
                float u = t - 1f;
                return 1f - u * u * u * u;
        }
    }
}
