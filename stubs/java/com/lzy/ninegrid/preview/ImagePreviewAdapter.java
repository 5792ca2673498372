// Stand-in for com.lzy.ninegrid.preview.ImagePreviewAdapter (NineGridView, not served): one page per
// image, showing the cached thumbnail first and then the big image through NineGridView's loader.
package com.lzy.ninegrid.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private final Context context;
    private final List<ImageInfo> imageInfo;
    private View currentView;

    public ImagePreviewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    @Override
    public int getCount() {
        return imageInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    public ImageView getPrimaryImageView() {
        return (ImageView) currentView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The library pages a zoomable PhotoView with a loading indicator; this stub shows a plain
        // ImageView that cannot be zoomed.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageInfo info = imageInfo.get(position);
        NineGridView.ImageLoader loader = NineGridView.getImageLoader();
        if (loader != null) {
            Bitmap cached = info.thumbnailUrl == null ? null : loader.getCacheImage(info.thumbnailUrl);
            if (cached != null) imageView.setImageBitmap(cached);
            loader.onDisplayImage(context, imageView, info.bigImageUrl);
        }
        imageView.setOnClickListener(v -> {
            if (context instanceof ImagePreviewActivity) ((ImagePreviewActivity) context).finishActivityAnim();
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
