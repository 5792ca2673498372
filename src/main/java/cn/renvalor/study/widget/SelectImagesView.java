/*
 * Horizontal strip for picking up to maxImage (default 4) local images and documents, whose first
 * cell is an add button followed by one cell per chosen path. Tapping the add cell either opens
 * the image picker directly or, when files or links are enabled, first shows a dialog offering
 * images, files and a link callback. Picked images return through onActivityResult, which the
 * hosting pager has to forward, while chosen files arrive through SelectDocumentActivity's
 * callback. Both paths append to the adapter and then trim the list back to maxImage. getPager
 * resolves the host from an explicit weak reference, then the enclosing visible fragment, then the
 * framework's current pager.
 */
package cn.renvalor.study.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.activity.SelectDocumentActivity;
import cn.renvalor.study.app.App;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.valnora.api.ApPager;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.umeng.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectImagesView extends RecyclerView implements AdapterView.OnItemClickListener {

    private int maxImage = 4;
    private static final int REQUEST_IMAGE = 100;

    @BindLayout(cn.renvalor.study.app.R.layout.view_select_images_item)
    private class ImageViewItem extends ListItemViewer<String> {

        @Override
        public void onViewCreated() {
            // In large mode every cell, including the add cell, is resized to 45 by 45.
            if (mIsLarge) {
                $().size(45f, 45f);
            }
            // Adapter positions count the add cell, so the cell at position mIndex shows list item
            // mIndex - 1; position 0 is the add cell and never deletes anything.
            $(cn.renvalor.study.app.R.id.vsii_delete).clicked(v -> {
                if (mIndex > 0) {
                    mAdapter.remove(mIndex - 1);
                }
            }, 0);
        }

        @Override
        public void onBinding(String data, int position) {
            Integer resid = cn.renvalor.study.app.R.id.vsii_image;
            // A path with an extension gets the mipmap icon named icon_file_<ext> in lower case
            // when one exists, so report.PDF looks up icon_file_pdf; getIdentifier returns 0 when
            // none exists, and the path is then loaded as an image. A path whose first dot is at
            // index 0 is loaded directly.
            if (data != null && data.indexOf('.') > 0) {
                String ext = data.substring(data.lastIndexOf('.') + 1);
                String path = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                int icon = App.app().getResources().getIdentifier(path, null, null);
                if (icon > 0) {
                    $(resid).image(icon);
                } else {
                    $(resid).image(data);
                }
            } else {
                $(resid).image(data);
            }
        }
    }

    /**
     * Same binding as ImageViewItem but with the add-button layout; it is bound with null, because
     * get(0) returns null.
     */
    @BindLayout(cn.renvalor.study.app.R.layout.view_select_images_add)
    private class AddViewItem extends ImageViewItem {

    }

    // Position 0 is the "add" button; the selected paths follow it
    class SelectImagesViewAdapter extends ListItemAdapter<String> {

        @Override
        public int getItemCount() {
            // The layout editor has no data, so it shows a fixed five cells; otherwise the count
            // is one more than the list size to make room for the add cell.
            if (isInEditMode()) {
                return 5;
            }
            return super.getItemCount() + 1;
        }

        @Override
        public String get(int index) {
            // Shifts positions by one so the underlying list holds only paths; for example,
            // position 2 returns list item 1.
            return index == 0 ? null : super.get(index - 1);
        }

        @Override
        public ItemViewer<String> newItemViewer(int position) {
            return position == 0 ?
                    new AddViewItem() :
                    new ImageViewItem();
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep a recycled add cell from being reused to show a path, and the
            // reverse.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    private final SelectImagesViewAdapter mAdapter = new SelectImagesViewAdapter();
    private boolean mIsLarge = false, mIsShowFile = true;
    private OnClickListener mOnLinkSettingClick = null;
    private WeakReference<Pager> mPager = null;

    public SelectImagesView(Context context) {
        this(context, null, 0);
    }

    public SelectImagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Switches to large mode when the tag's text contains "large"; concatenating with "" turns
        // a null tag into "null" rather than throwing.
        if (("" + getTag()).contains("large")) {
            mIsLarge = true;
        }
        // The wrapper, click listener and adapter are bound again on every attach to the window.
        ItemsViewer<RecyclerView> viewer = new ItemsRecyclerViewWrapper(this);
        viewer.setOnItemClickListener(this);
        viewer.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add cell reacts to item taps; path cells delete through their own button.
        if (position == 0) {
            selectImage();
        }
    }

    public void setShowFile(boolean showFile) {
        mIsShowFile = showFile;
    }

    public void setLinkSettingClick(OnClickListener onLinkSettingClick) {
        mOnLinkSettingClick = onLinkSettingClick;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    /**
     * A path counts as a file when it ends, ignoring case, with any extension in
     * SelectDocumentActivity.FILE_EXT_ARRAY; getImages returns the remaining paths, so the two
     * lists together make up getImageAndFiles.
     */
    public List<String> getFiles() {
        List<String> files = new ArrayList<>();
        for (String current : mAdapter) {
            for (String ext : SelectDocumentActivity.FILE_EXT_ARRAY) {
                if (current.toLowerCase().endsWith(ext.toLowerCase())) {
                    files.add(current);
                    break;
                }
            }
        }
        return files;
    }

    public List<String> getImages() {
        List<String> images = new ArrayList<>(mAdapter);
        for (String current : mAdapter) {
            for (String ext : SelectDocumentActivity.FILE_EXT_ARRAY) {
                if (current.toLowerCase().endsWith(ext.toLowerCase())) {
                    images.remove(current);
                    break;
                }
            }
        }
        return images;
    }

    public List<String> getImageAndFiles() {
        return new ArrayList<>(mAdapter);
    }

    public int getImageCount() {
        return mAdapter.size();
    }

    protected void takeImages() {
        // Remaining capacity is fixed before the permission prompts; for example, a maximum of 4
        // with 1 path already chosen lets the picker select 3.
        final int more = maxImage - mAdapter.size();
        final Pager pager = $.pager().currentPager();
        // Nothing happens unless the current pager is an ApPager; storage permission is requested
        // first, then camera, and the picker opens only inside the innermost callback.
        if (pager instanceof ApPager) {
            ApPager apPager = (ApPager) pager;
            apPager.doStorageWithPermissionCheck(() -> apPager.doCameraWithPermissionCheck(() -> {
                Pager pagerx = getPager();
                (pagerx instanceof Fragment ? Matisse.from((Fragment) pagerx) : Matisse.from((Activity) pagerx))
                        .choose(MimeType.ofImage())// 选择 mime 的类型
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, App.app().getPackageName() + ".provider"))
                        .maxSelectable(more)// 图片选择的最多数量
                        .thumbnailScale(0.85f)// 缩略图的比例
                        .spanCount(3)
                        .theme(R.style.Matisse_Dracula)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .imageEngine(new ApCommonBarBinder.ImageLoaderEngine())
                        .forResult(REQUEST_IMAGE);
            }));
        }
    }

    protected void selectImage() {
        // At capacity the user only gets a toast showing the limit.
        if (mAdapter.size() >= maxImage) {
            getPager().toast("暂时只支持添加" + maxImage + "个附件");
        } else if (mIsShowFile || mOnLinkSettingClick != null) {
            // Entries are added in order, so index 0 is always the image option, while the file
            // and link options are recognised by their text or by elimination, because their
            // positions depend on which options are enabled.
            List<String> items = new ArrayList<>(3);
            items.add("添加图片");
            if (mIsShowFile) {
                items.add("添加文件");
            }
            if (mOnLinkSettingClick != null) {
                items.add("插入链接");
            }
            $.dialog(getPager()).builder().title("选择操作").items(items.toArray(new String[0]), (dialog, which) -> {
                if (which == 0) {
                    takeImages();
                } else if (items.get(which).equals("添加文件")) {
                    SelectDocumentActivity.select(getPager(), files -> {
                        if (files != null && files.size() > 0) {
                            for (File file : files) {
                                mAdapter.getList().add(file.getAbsolutePath());
                            }
                            // Added files can overshoot the limit, so removing at index maxImage
                            // drops the newest extras until the size equals maxImage; for example,
                            // 3 chosen plus 3 new files with a maximum of 4 removes two.
                            for (; mAdapter.size() > maxImage; ) {
                                mAdapter.getList().remove(maxImage);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            getPager().toast("没有数据");
                        }
                    });
                } else if (mOnLinkSettingClick != null) {
                    // The link listener is called with a null view.
                    mOnLinkSettingClick.onClick(null);
                }
            }).show();
        } else {
            takeImages();
        }
    }

    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        // -1 is Activity.RESULT_OK; results with other request codes are ignored, so the host can
        // forward every result here.
        if (requestCode == REQUEST_IMAGE && resultCode == -1) {
            final List<String> images = Matisse.obtainPathResult(data);
            if (images != null && images.size() > 0) {
                for (String image : images) {
                    mAdapter.getList().add(image);
                }
                for (; mAdapter.size() > maxImage; ) {
                    mAdapter.getList().remove(maxImage);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                getPager().toast("没有数据");
            }
        }
    }

    public void setPager(Pager pager) {
        // Held weakly so this view does not keep a destroyed pager alive; once the reference is
        // cleared, getPager falls back to searching.
        mPager = new WeakReference<>(pager);
    }

    protected Pager getPager() {
        if (mPager != null) {
            Pager pager = mPager.get();
            if (pager != null) {
                return pager;
            }
        }
        Context context = getContext();
        // Unwraps one theme wrapper layer to reach the activity behind it.
        if (context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        if (context instanceof AfFragmentActivity) {
            Pager pager = getPager(((AfFragmentActivity) context).getSupportFragmentManager());
            if (pager != null) {
                return pager;
            }
        }
        return $.pager().currentPager();
    }

    private Pager getPager(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Searches visible fragments that are Pagers, depth first: one matches when its root
            // view is an ancestor of this view, and otherwise its child fragments are searched;
            // the result is null when nothing matches.
            if (fragment.getUserVisibleHint() && fragment instanceof Pager) {
                ViewParent parent = getParent();
                while (parent instanceof ViewGroup) {
                    if (parent == fragment.getView()) {
                        return (Pager) fragment;
                    }
                    parent = parent.getParent();
                }
                Pager pager = getPager(fragment.getChildFragmentManager());
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
