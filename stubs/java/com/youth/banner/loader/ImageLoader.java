// Stand-in for com.youth.banner.loader.ImageLoader (Banner 1.4, not served): makes a page's
// ImageView and fills it from one entry of the banner's image list.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
