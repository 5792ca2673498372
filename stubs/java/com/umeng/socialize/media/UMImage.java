// Stand-in for com.umeng.socialize (Umeng share SDK, not served): an image to share, from a URL, a
// resource or a bitmap (a URL travels in the share's text, a bitmap as its stream).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    @Override
    public String toUrl() {
        return url;
    }

    /** The bitmap given, or null. */
    public Bitmap asBitmap() {
        return bitmap;
    }
}
