/*
 * Extends the nine-grid image preview with long-press actions on the current page: decoding a QR
 * code from the image or saving it to the system album. onCreate gives the ViewPager a subclass
 * adapter and writes it by reflection into the base activity's ImagePreviewAdapter-typed field, so
 * the base code uses the subclass. The activity is registered with the app's pager tracking in
 * onCreate and removed in onDestroy.
 */
package cn.renvalor.study.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.util.QRCodeDecoder;

import com.andframe.exception.AfToastException;
import com.andframe.impl.wrapper.PagerWrapper;
import com.andframe.util.java.AfDateGuid;
import com.andframe.util.java.AfReflecter;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.lzy.ninegrid.preview.ImagePreviewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ImagePreviewLongClickActivity extends ImagePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        $.pager().onActivityCreated(this);
        Intent intent = getIntent();
        // Reads the same extras as the base class; CURRENT_ITEM defaults to the first image.
        List<ImageInfo> imageInfo = (List<ImageInfo>) intent.getSerializableExtra("IMAGE_INFO");
        int currentItem = intent.getIntExtra("CURRENT_ITEM", 0);
        ImagePreviewLongClickAdapter adapter = new ImagePreviewLongClickAdapter(ImagePreviewLongClickActivity.this, imageInfo);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentItem);
        try {
            // If reflection fails, this is only logged, and the base field keeps its own adapter.
            AfReflecter.setMemberByType(this, adapter, ImagePreviewAdapter.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        $.pager().onActivityDestroy(this);
    }

    class ImagePreviewLongClickAdapter extends ImagePreviewAdapter {

        /**
         * Kept so the position given to setPrimaryItem can index the image list.
         */
        private final List<ImageInfo> imageInfo;

        ImagePreviewLongClickAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
            this.imageInfo = imageInfo;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, final int position, Object object) {
            // Super sets the primary image view; the long-press listener is attached again each
            // time a page becomes primary.
            super.setPrimaryItem(container, position, object);

            ImageView mPrimaryImageView = getPrimaryImageView();
            if (mPrimaryImageView != null) {
                mPrimaryImageView.setOnLongClickListener(v -> {
                    String[] items = new String[]{"识别图中的二维码", "保存到相册"};
                    $.dialog(v.getContext()).selectItem("选择操作", items, (d, w) -> {
                        final ImageInfo info = imageInfo.get(position);
                        // w is the chosen row: 0 decodes, 1 saves, and any other index only shows
                        // a toast.
                        if (w == 0) {
                            decodeQRCode(info);
                        } else if (w == 1) {
                            ImageLoader.getInstance().loadImage(info.bigImageUrl, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The file name is a new id with its first six characters
                                    // dropped, plus ".jpg".
                                    String file = AfDateGuid.NewID().substring(6) + ".jpg";
                                    $.saveToSystemAlbum(loadedImage, file);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    $.toaster().toast("图片获取失败");
                                }
                            });
                        } else {
                            $.toaster().toast("点击了第" + w + "个按钮");
                        }
                    });
                    // Returning true consumes the long press.
                    return true;
                });
            }
        }

        private void decodeQRCode(ImageInfo info) {
            ImageLoader.getInstance().loadImage(info.bigImageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap is loaded before the progress dialog appears. Decoding runs as a
                    // task, and the dialog is dismissed on success, error or an empty result. An
                    // empty result shows a failure toast, and decoded text goes to the app's
                    // quick-mark handler with this activity as the pager.
                    Dialog dialog = $.dialog(ImagePreviewLongClickActivity.this).showProgressDialog("正在识别...");
                    $.task().builder()
                            .load(() -> QRCodeDecoder.syncDecodeQRCode(loadedImage))
                            .fina11y(dialog::dismiss)
                            .exception(e -> $.toaster().error("识别失败", e))
                            .loadEmpty(() -> $.toaster().toast("识别失败"))
                            .loadSuccess(qrResult -> App.app().doQuickMark(new PagerWrapper(ImagePreviewLongClickActivity.this), qrResult))
                            .post();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    $.toaster().toast("图片获取失败");
                }
            });
        }

        /**
         * Creates missing parent directories only when the source exists, and throws
         * AfToastException if that fails. It then copies in 1024-byte chunks until read returns -1
         * at end of file.
         */
        public void copyFile(File sourceFile, File targetFile) throws Exception {
            File parentFile = targetFile.getParentFile();
            if (sourceFile.exists() && !parentFile.exists() && !parentFile.mkdirs()) {
                throw new AfToastException("创建目录失败");
            }
            FileInputStream inputStream = new FileInputStream(sourceFile);
            FileOutputStream out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int byteSize = 0;
            while ((byteSize = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, byteSize);
            }
            inputStream.close();
            out.close();
        }
    }

}
