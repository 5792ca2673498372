package cn.renvalor.study.adapter;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * A nine-grid of images given by URL; NineGridView's image loader (set up by App) loads them.
 */
public class NineGridViewUrlAdapter extends NineGridViewAdapter {

    public NineGridViewUrlAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }
}
