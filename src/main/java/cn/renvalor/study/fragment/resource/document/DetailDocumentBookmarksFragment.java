/*
 * Full-screen picker that shows a PDF's bookmarks as an expandable tree. select stores the list
 * and callback in static fields and starts the fragment, and loading returns that stored list as a
 * single page. Tapping a bookmark with children expands or collapses it, while tapping a leaf
 * passes it to the listener and closes the picker. The listener is cleared on destroy, and an
 * instance opened without one closes at once.
 */
package cn.renvalor.study.fragment.resource.document;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.tree.SelectTreeItemViewer;
import com.andframe.widget.tree.TreeBuilder;
import com.andframe.widget.tree.TreeViewItemAdapter;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.common.ApItemsCommonFragment;
import com.valnora.impl.ApItemsCommonHelper;
import com.lib.umeng.R;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

@BindTitle(title = "目录结构")
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class DetailDocumentBookmarksFragment extends ApItemsCommonFragment<PdfDocument.Bookmark> {

    /**
     * Static handoff from select to the load; only the latest call's list is kept.
     */
    private static List<PdfDocument.Bookmark> mBookmarks;
    /**
     * Kept so that clicks on parent rows can be forwarded by position to toggle them.
     */
    private TreeViewItemAdapter<PdfDocument.Bookmark> mTreeAdapter;

    /**
     * Both statics are set before the fragment starts, because the new instance reads them during
     * creation and loading.
     */
    public static void select(Pager pager, List<PdfDocument.Bookmark> bookmarks, SelectedListener listener) {
        mBookmarks = bookmarks;
        mListener = listener;
        pager.startFragment(DetailDocumentBookmarksFragment.class);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_title).gone();
        // An instance created after the listener was cleared, such as one reopened after
        // onDestroy, closes immediately.
        if (mListener == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's callback, which in the document page captures its pager.
        mListener = null;
    }

    @Override
    public List<PdfDocument.Bookmark> onTaskLoadList(Paging paging) throws Exception {
        // Returns exactly what select stored, possibly null, as the one and only page.
        return mBookmarks;
    }

    @Override
    public ItemsViewerAdapter<PdfDocument.Bookmark> newAdapter(Context context, List<PdfDocument.Bookmark> list) {
        // Children come from getChildren, and rows are built by newItemViewer so that tree rows
        // use the common item layout.
        mTreeAdapter = new TreeViewItemAdapter<PdfDocument.Bookmark>(list,
                new TreeBuilder<>(PdfDocument.Bookmark::getChildren), true) {
            @Override
            protected SelectTreeItemViewer<PdfDocument.Bookmark> newTreeViewItem(int i) {
                return newItemViewer(i);
            }
        };
        return mTreeAdapter;
    }

    @Override
    public ApItemsCommonHelper.ApCommonItemViewer<PdfDocument.Bookmark> newItemViewer(int i) {
        return new ApItemsCommonHelper.ApCommonItemViewer<PdfDocument.Bookmark>() {
            @Override
            protected boolean onBinding(PdfDocument.Bookmark data, int pos, int lv, boolean expand, SelectListItemViewer.SelectStatus status) {
                $(com.valnora.R.id.acl_title).text(data.getTitle());
                // Parents show their child count with a collapse or expand hint; leaves show the
                // page counting from 1, so index 0 reads as page 1.
                if (data.getChildren() != null && data.getChildren().size() > 0) {
                    if (expand) {
                        $(com.valnora.R.id.acl_title_vice).text("点击关闭%d项子书签", data.getChildren().size());
                    } else {
                        $(com.valnora.R.id.acl_title_vice).text("点击展开%d项子书签", data.getChildren().size());
                    }
                } else {
                    $(com.valnora.R.id.acl_title_vice).text("点击跳转到%d页", data.getPageIdx() + 1L);
                }
                return false;
            }
        };
    }

    @Override
    public void onItemClick(PdfDocument.Bookmark item, int position) {
        // Uses the same children test as the binding, so a row labelled expandable always toggles
        // instead of selecting.
        if (item.getChildren() != null && item.getChildren().size() > 0) {
            mTreeAdapter.onItemClick(position);
        } else if (mListener != null) {
            // The listener runs before finish, while the calling page is still on the stack behind
            // this one.
            mListener.onBookmarkSelected(item);
            finish();
        }
    }

    public interface SelectedListener {
        void onBookmarkSelected(PdfDocument.Bookmark bookmark);
    }

    /**
     * Static, so it is shared by every instance and outlives any single picker until onDestroy
     * clears it.
     */
    private static SelectedListener mListener = null;
}
