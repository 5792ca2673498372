// Stand-in for com.andframe (not served): an adapter whose rows fade in when first shown.
package com.andframe.api.adapter;

public interface AnimatedAdapter<T> {
    void setEnableAnimated(boolean enable);
}
