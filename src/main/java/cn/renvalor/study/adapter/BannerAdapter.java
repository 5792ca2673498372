/*
 * Loads each banner entry into its ImageView with CENTER_CROP scaling. A BannerItem supplies its
 * imgUrl; any other object is used by its string form.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.widget.banner.BannerItem;

import com.andframe.annotation.pager.BindLayout;
import com.youth.banner.loader.ImageLoader;

@BindLayout(R.layout.item_home_banner)
public class BannerAdapter extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // For any other type the path is concatenated with an empty string, so a null path becomes
        // the text "null" instead of throwing.
        if (path instanceof BannerItem) {
            $.query(imageView).image(((BannerItem) path).imgUrl).scaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            $.query(imageView).image(path + "").scaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
