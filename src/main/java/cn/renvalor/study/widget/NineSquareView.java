/*
 * Shows a model's attachments as a grid of up to nine cells and handles each tap according to the
 * type of the tapped attachment. attach builds one ImageInfo per URL from ModelFiles.attaches(),
 * using the same URL for thumbnail and full image. It then installs an adapter whose click handler
 * looks up the Attach in ImgFileList at the tapped index. Type 3 opens a full-screen preview that
 * is given each cell's on-screen bounds, documents open AttachViewFragment, and anything else is
 * downloaded through the current ApPager after a storage permission check. In the layout editor,
 * placeholder cells are drawn instead.
 */
package cn.renvalor.study.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.adapter.NineGridViewUrlAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.AttachViewFragment;
import cn.renvalor.study.model.service3.common.Attach;
import cn.renvalor.study.model.service3.common.ModelFiles;

import com.andframe.api.pager.Pager;
import com.valnora.$;
import com.valnora.api.ApPager;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NineSquareView extends NineGridView {

    public NineSquareView(Context context) {
        super(context);
    }

    public NineSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only in the layout editor: fills the grid with 0 to 8 blank entries, since nextInt(9)
        // excludes 9, so the preview shows some cells drawn with the default image.
        if (isInEditMode()) {
            List<ImageInfo> images = new ArrayList<>();
            int count = new Random().nextInt(9);
            for (int i = 0; i < count; i++) {
                images.add(new ImageInfo());
            }
            setAdapter(new NineGridViewAdapter(getContext(), images) {
                @Override
                protected ImageView generateImageView(Context context) {
                    ImageView view = super.generateImageView(context);
                    view.setImageResource(R.drawable.ic_default_image);
                    return view;
                }
            });
        }
    }

    public void attach(ModelFiles files) {
        // Captured by the click handler, which indexes it by the tapped grid position, so the
        // entries of ImgFileList must line up with the URLs from attaches().
        List<Attach> attaches = files.ImgFileList;
        List<ImageInfo> images = new ArrayList<>();
        for (String url : files.attaches()) {
            ImageInfo info = new ImageInfo();
            info.thumbnailUrl = info.bigImageUrl = url;
            images.add(info);
        }
        setAdapter(new NineGridViewUrlAdapter(getContext(), images) {
            // Computed once when the adapter is built and subtracted from each cell's window Y
            // below, so preview coordinates are measured from below the status bar.
            private final int statusHeight = getStatusHeight(context);

            @Override
            protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                Attach attach = attaches.get(index);
                if (attach.FileType == 3) {
                    superImageItemClick(context, nineGridView, index, imageInfo);
                } else if (attach.isDocument()) {
                    $.pager().startFragment(AttachViewFragment.class, "EXTRA_DATA", attach);
                } else {
                    Pager pager = $.pager().currentPager();
                    // Downloads only when the current pager is an ApPager; otherwise the tap does
                    // nothing.
                    if (pager instanceof ApPager) {
                        ((ApPager) pager).doStorageWithPermissionCheck(attach::download);
                    }
                }
            }

            void superImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                for (int i = 0; i < imageInfo.size(); i++) {
                    ImageInfo imageInfo1 = imageInfo.get(i);
                    // Images beyond the grid's maximum cell count have no view of their own, so
                    // they borrow the last cell's bounds; for example, with a maximum of 9 and 12
                    // images, items 9 to 11 all use child 8.
                    View curView = i < nineGridView.getMaxSize() ?
                            nineGridView.getChildAt(i) :
                            nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
                    imageInfo1.imageViewWidth = curView.getWidth();
                    imageInfo1.imageViewHeight = curView.getHeight();
                    int[] points = new int[2];
                    curView.getLocationInWindow(points);
                    imageInfo1.imageViewX = points[0];
                    imageInfo1.imageViewY = points[1] - statusHeight;
                }
                Intent intent = new Intent(context, ImagePreviewLongClickActivity.class);
                Bundle bundle = new Bundle();
                // The preview activity receives the whole list under IMAGE_INFO, with the tapped
                // index under CURRENT_ITEM selecting the image it starts on.
                bundle.putSerializable("IMAGE_INFO", (Serializable) imageInfo);
                bundle.putInt("CURRENT_ITEM", index);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
    }

}
