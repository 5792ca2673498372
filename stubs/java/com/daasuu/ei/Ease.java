// Stand-in for com.daasuu:EasingInterpolator (not served; needed by the served ShineButton): the easing curves it uses.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
