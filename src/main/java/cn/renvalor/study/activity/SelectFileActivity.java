/*
 * Browses the folder tree under external storage, or under the app cache folder when storage is
 * not mounted, and lets the user pick files from it. Each folder visited becomes a NodeFile that
 * keeps its sorted listing, its parent node and the first visible row. Going back to a folder
 * therefore shows its saved listing and scroll position without reading the disk again. Clicks on
 * folders go down the tree and update the FilePathView breadcrumb. The breadcrumb's home and back
 * callbacks climb the parent chain, and clicks on files fall through to the superclass's selection
 * handling.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.widget.FilePathView;

import com.andframe.$;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.application.AfApp;
import com.andframe.widget.select.SelectListItemAdapter;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.valnora.activity.ApItemsActivity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.activity_select_file)
@StatusEmpty(message = "目录为空，点击刷新")
@ItemsSinglePage
@StatusContentViewId(R.id.asf_content)
@StatusBarPaddingType(androidx.appcompat.widget.Toolbar.class)
public class SelectFileActivity extends ApItemsActivity<File> implements FilePathView.IFilePathListener {

    @Inject
    protected Resources mResources;

    @BindView
    protected FilePathView mFilePathView;
    @BindView
    protected RecyclerView mRecyclerView;

    /**
     * Node whose listing the adapter is showing; onTaskLoadList always reads this node.
     */
    protected NodeFile mCurrentFile;
    /**
     * Root node; compared by identity, never by path, to detect the top level.
     */
    protected NodeFile mTopFile;
    protected SelectListItemAdapter<File> mAdapter;

    {
        // Both start at the same root node, so the first load lists the root.
        mCurrentFile = mTopFile = new NodeFile();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mFilePathView.setHomeName("存储卡");
        mFilePathView.setListener(this);
        mFilePathView.setVisibility(View.GONE);
    }

    @Override
    public List<File> onTaskLoadList(Paging paging) throws Exception {
        // listFiles returns null when the node is not a readable folder, which becomes an empty
        // list here.
        File[] files = mCurrentFile.listFiles();
        // Arrays.asList is fixed-size but allows set, which the folder-click path uses to swap in
        // a NodeFile.
        List<File> list = Arrays.asList(files != null ? files : new File[0]);
        // Folders sort before files, then by case-sensitive name; for folder "b", file "A.txt" and
        // folder "a" the order is a, b, A.txt, and "B" sorts before "a".
        Collections.sort(list, (o1, o2) -> {
            if (o1.isDirectory() == o2.isDirectory()) {
                return o1.getName().compareTo(o2.getName());
            } else {
                return o1.isDirectory() ? -1 : 1;
            }
        });
        // Cached on the node so that positions in the adapter match this list and a later visit
        // can reuse it.
        mCurrentFile.files = list;
        return list;
    }

    @Override
    public ItemsViewerAdapter<File> newAdapter(Context context, List<File> data) {
        return mAdapter = new SelectNormalityListItemAdapter<File>() {
            @Override
            protected SelectListItemViewer<File> newSelectItem(int viewType) {
                return new SelectListItemViewer<File>(R.layout.activity_select_file_item) {
                    @Override
                    protected boolean onBinding(File data, int position, SelectStatus status) {
                        $(R.id.asfi_title).text(data.getName());
                        if (data.isDirectory()) {
                            $(R.id.asfi_description, R.id.asfi_more).gone();
                            $(R.id.asfi_avatar).image(R.mipmap.icon_folder);
                        } else {
                            $(R.id.asfi_description).visible().text(Formatter.formatFileSize(getContext(), data.length()));
                            // A first dot at position 0 (a hidden name such as ".x") skips the
                            // extension lookup; otherwise the part after the last dot picks the
                            // icon, so "a.tar.gz" looks up mipmap/icon_file_gz.
                            if (data.getName().indexOf('.') > 0) {
                                String ext = data.getName().substring(data.getName().lastIndexOf('.') + 1);
                                String iconName = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                                // getIdentifier returns 0 when no such resource exists, which
                                // selects the generic file icon.
                                int resId = mResources.getIdentifier(iconName, null, null);
                                if (resId > 0) {
                                    $(R.id.asfi_avatar).image(resId);
                                } else {
                                    $(R.id.asfi_avatar).image(R.mipmap.icon_file);
                                }
                            } else {
                                $(R.id.asfi_avatar).image(R.mipmap.icon_file);
                            }
                            // Only files show the selection marker; folders hide it.
                            $(R.id.asfi_more).visible().image(status == SelectStatus.SELECTED ?
                                    R.mipmap.icon_list_selected : R.mipmap.icon_list_unselect);
                        }
                        return true;
                    }
                };
            }
        };
    }

    @Override
    public void onItemClick(File viewdata, int index) {
        if (mAdapter.get(index).isDirectory()) {
            doBrowseFile(index);
        } else {
            super.onItemClick(viewdata, index);
        }
    }

    /**
     * Saves the current folder's first visible row before leaving, so that returning can scroll
     * back to it. A plain File in the cached list is replaced in place by a NodeFile linked to its
     * parent. Later visits then find the child's cached listing.
     */
    private void doBrowseFile(int index) {
        File file = mCurrentFile.files.get(index);
        mFilePathView.pushPath(file.getName());
        mFilePathView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearManager = null;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            linearManager = (LinearLayoutManager) layoutManager;
            mCurrentFile.index = linearManager.findFirstVisibleItemPosition();
        }
        if (file instanceof NodeFile) {
            doBrowseFile((NodeFile) file);
        } else {
            file = new NodeFile(file.getAbsolutePath());
            mCurrentFile.files.set(index, file);
            ((NodeFile) file).parent = mCurrentFile;
            doBrowseFile((NodeFile) file);
        }
    }

    /**
     * A node with no cached listing, or an empty one, gets its scroll index reset and is reloaded
     * through onRefresh, so empty folders are re-read on every visit. A cached listing is shown at
     * once. The scroll is posted with $.dispatch so that it runs after the adapter update.
     */
    private void doBrowseFile(NodeFile file) {
        mCurrentFile = file;
        if (mCurrentFile.files == null || mCurrentFile.files.isEmpty()) {
            mCurrentFile.index = 0;
            showProgress();
            onRefresh();
        } else {
            mAdapter.set(mCurrentFile.files);
            showContent();
            $.dispatch(() -> mRecyclerView.scrollToPosition(mCurrentFile.index));
        }
        // Reaching the root by any path hides the breadcrumb again.
        if (mCurrentFile == mTopFile) {
            mFilePathView.setVisibility(View.GONE);
        }
    }

    /**
     * 导航条回根目录事件处理
     *
     * @param filePathView 文件导航条控件
     * @return 返回值，是否继续传递
     */
    @Override
    public boolean onGoHome(FilePathView filePathView) {
        doBrowseFile(mTopFile);
        return true;
    }

    /**
     * 导航条回上级事件处理
     *
     * @param filePathView 文件导航条控件
     * @return 返回值，是否继续传递
     */
    @Override
    public boolean onGoBack(FilePathView filePathView, int count) {
        // Climbs count parents but stops at the root; at /top/a/b, a count of 5 lands on the top
        // node, and a count of 0 does nothing.
        if (count > 0) {
            while (count > 0 && mCurrentFile != mTopFile) {
                count--;
                mCurrentFile = mCurrentFile.parent;
            }
            doBrowseFile(mCurrentFile);
        }
        return true;
    }

    /**
     * 导航条当前目录事件处理
     *
     * @param filePathView 文件导航条控件
     * @return 返回值，是否继续传递
     */
    @Override
    public boolean onGoCurrent(FilePathView filePathView) {
        // Returning false leaves the current-folder tap unhandled.
        return false;
    }

    /**
     * File subclass carrying navigation state; the fields are transient, so File serialization
     * skips them.
     */
    public static class NodeFile extends File {

        /**
         * Chooses the external storage root only when its state is MEDIA_MOUNTED.
         */
        public static String getTopFilePath() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return Environment.getExternalStorageDirectory().getPath();
            } else {
                return AfApp.get().getCacheDir().getPath();
            }
        }

        public transient NodeFile parent;

        public transient List<File> files;

        public transient int index;

        {
            index = 0;
        }

        /**
         * Builds a root node at getTopFilePath.
         */
        public NodeFile() {
            super(getTopFilePath());
        }

        public NodeFile(String path) {
            super(path);
        }


    }

}
