// Stand-in for com.umeng.socialize (Umeng share SDK, not served): an image to share, from a URL, a
// resource or a bitmap (only a URL can travel in the stand-in's plain-text share).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
    }

    @Override
    public String toUrl() {
        return url;
    }
}
