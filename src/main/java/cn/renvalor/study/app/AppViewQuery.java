/*
 * Extends the view query's image calls so that SImageView targets also receive the loaded bitmap
 * through setBackshown, and URLs on one file host get a fill-resize query. image(url, width,
 * height) asks that host for the requested size. image(url) turns absolute paths into file URIs.
 * avatar requests a 60 dp square, and replaceSize then swaps in each view's own fixed pixel size.
 */
package cn.renvalor.study.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.andframe.api.viewer.Viewer;
import com.andframe.util.android.AfDensity;
import com.valnora.impl.ApViewQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.szysky.customize.siv.SImageView;

public class AppViewQuery extends ApViewQuery {

    /**
     * 60 dp converted to pixels, kept as a string. It is used both in the avatar resize query and
     * as the marker that replaceSize searches for.
     */
    private static final String avatarSize = String.valueOf(AfDensity.dp2px(60));

    AppViewQuery(Viewer viewer) {
        super(viewer);
    }

    @Override
    public ApViewQuery image(String url, int width, int height) {
        if (url.contains("://files.learnhub.example/")) {
            final String size = "?x-oss-process=image/resize,m_fill,h_256,w_256";
            // Example: width 120 and height 80 append a resize query ending in "h_80,w_120".
            url += size.replace("w_256", "w_" + width).replace("h_256", "h_" + height);
        }
        final String src = url;
        // Each SImageView loads the image separately and receives it through setBackshown. The
        // base image call below still runs for every view.
        foreach(SImageView.class, (siv) -> {
            ImageLoader.getInstance().loadImage(src, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        siv.setBackshown(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
        });
        return super.image(url, width, height);
    }

    @Override
    public ApViewQuery image(String url) {
        // A null or empty URL returns without loading anything.
        if (url == null || url.length() <= 0) {
            return self();
        }
        final String src = (url.startsWith("/") ? "file://" + url : url);
        foreach(SImageView.class, (siv) -> {
            ImageLoader.getInstance().loadImage(src, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        siv.setBackshown(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
        });
        return foreach(ImageView.class, (iv) -> {
            ImageLoader.getInstance().displayImage(src, iv);
        });
    }

    @Override
    public ApViewQuery avatar(String url) {
        if (url == null || url.length() <= 0) {
            return self();
        }
        if (url.startsWith("/")) {
            url = "file://" + url;
        } else if (url.contains("://files.learnhub.example/")) {
            String size = "?x-oss-process=image/resize,m_fill,h_256,w_256";
            // Both the h_256 and w_256 values become avatarSize.
            url += size.replace("256", avatarSize);
        }
        final String src = url;
        foreach(SImageView.class, (siv) -> {
            siv.setImageUrls(replaceSize(src, siv));
        });
        return foreach(ImageView.class, (iv) -> {
            ImageLoader.getInstance().displayImage(replaceSize(src, iv), iv);
        });
    }

    /**
     * Replaces the size only when the view has fixed positive layout sizes. MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) leave the URL unchanged. If avatarSize is "180" and the view is 100 by
     * 100, "w_180" and "h_180" become "w_100" and "h_100". URLs without these markers are also
     * returned unchanged.
     */
    private String replaceSize(String src, View iv) {
        int width = iv.getLayoutParams().width;
        int height = iv.getLayoutParams().height;
        if (width > 0 && height > 0) {
            src = src.replace("w_" + avatarSize, "w_" + width)
                    .replace("h_" + avatarSize, "h_" + height);
        }
        return src;
    }
}
