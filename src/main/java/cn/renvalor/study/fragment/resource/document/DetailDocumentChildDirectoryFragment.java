/*
 * Shows a document's table of contents as a single-page list under a header that shows the entry
 * count. Entries come from the loaded ResourceStudy's dirs. When it has none, one entry per page
 * of the reader activity's PDF pager adapter is generated instead. onDataLoad refills the list
 * when detail data arrives, onTaskLoadList supplies it to the framework's load task, and a
 * LoadDocumentDirsEvent can replace it later. A click passes the entry and its position to the
 * parent DetailDocumentBaseFragment.
 */
package cn.renvalor.study.fragment.resource.document;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renvalor.study.activity.DetailDocumentReaderActivity;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LoadDocumentDirsEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.impl.viewer.ViewerWrapper;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reuses the video directory layout; its header view fdvd_header_lyt is bound below so the count
 * text can be written into it.
 */
@BindLayout(R.layout.fragment_detail_video_directory)
@ItemsHeader(R.id.fdvd_header_lyt)
@ItemsSinglePage
public class DetailDocumentChildDirectoryFragment extends DetailChildBaseFragment<Directory> {

    @BindView(R.id.fdvd_header_lyt)
    private View mHeaderView;

    @Override
    public void onDataLoad(DetailResource data) {
        // Only a ResourceStudy carries directories. Non-empty dirs from the server always replace
        // the list. Generated page entries are used only while the adapter is still empty, so data
        // without dirs cannot wipe a list that is already filled.
        super.onDataLoad(data);
        if (data instanceof ResourceStudy) {
            ViewQuery hq = App.app().newViewQuery(new ViewerWrapper(mHeaderView));
            // Each use of mAdapter is null-checked, so without an adapter this method only runs
            // the base handling.
            if (mAdapter != null && ((ResourceStudy) data).getDirs().size() > 0) {
                mAdapter.set(((ResourceStudy) data).getDirs());
            } else if (mAdapter != null && mAdapter.size() == 0) {
                mAdapter.set(generateDirectory());
            }
            if (mAdapter != null) {
                // The number is wrapped in a font tag coloured with colorOrange, e.g. 12 entries
                // show as an orange 12 followed by 条.
                hq.query(R.id.fdvd_list_count).html("<font color='#%s'>%d</font> 条"
                        , com.valnora.R.color.colorOrange, mAdapter.size());
            }
        }
    }

    @Override
    public List<Directory> onTaskLoadList(Paging paging) throws Exception {
        // Paging is ignored because the whole directory comes at once; e.g. a resource with no
        // dirs and a 30-page PDF yields 第1页 to 第30页.
        if (mResource instanceof ResourceStudy) {
            ResourceStudy resource = (ResourceStudy) mResource;
            return !resource.isEmptyDirs() ? resource.getDirs() : generateDirectory();
        } else {
            return generateDirectory();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LoadDocumentDirsEvent event) {
        // Runs on the main thread, so the adapter is updated on the UI thread; a null or empty
        // list is ignored and cannot clear existing entries.
        if (event.directories != null && event.directories.size() > 0) {
            mAdapter.set(event.directories);
        }
    }

    @Override
    public ItemViewer<Directory> newItemViewer(int viewType) {
        return new ListDirectoryAdapter.DirectoryDocumentItem();
    }

    @Override
    public void onItemClick(Directory item, int position) {
        // The click does nothing unless the host is a DetailDocumentBaseFragment and the item is
        // non-null.
        Fragment fragment = getParentFragment();
        // The position counts items only (the @ItemsHeader row is not one), so it is the page index.
        if (fragment instanceof DetailDocumentBaseFragment && item != null) {
            ((DetailDocumentBaseFragment) fragment).onDirectoryClick(item, position);
        }
    }

    /**
     * 按 PDF 页数生成目录（每页一条）
     */
    private List<Directory> generateDirectory() {
        // Returns an empty list, never null, when the host is not DetailDocumentReaderActivity or
        // its pager adapter is null.
        List<Directory> list = new ArrayList<>();
        FragmentActivity activity = getActivity();
        if (activity instanceof DetailDocumentReaderActivity) {
            PDFPagerAdapter adapter = ((DetailDocumentReaderActivity) activity).getPagerAdapter();
            if (adapter != null) {
                for (int i = 0, j = adapter.getCount(); i < j; i++) {
                    Directory directory = new Directory();
                    // Page names are 1-based: index 0 becomes 第1页.
                    directory.Name = "第" + (i + 1) + "页";
                    list.add(directory);
                }
            }
        }
        return list;
    }

    @Override
    public boolean setNoMoreData(TaskWithPaging task, List<Directory> datas) {
        return false;
    }
}
