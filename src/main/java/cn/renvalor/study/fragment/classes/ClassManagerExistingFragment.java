/*
 * Lists existing classes with a name filter, and its rows slide open to offer modify and delete.
 * The full list arrives through ClassManageDataLoadedEvent into classes; a search keeps only the
 * names that contain the search-box text and shows them with showContent. bindAdapter wraps the
 * framework adapter in SlideExpandableListAdapter and rotates each row's toggle arrow as it opens
 * or closes. Delete calls the service and removes the class from both the shown list and classes,
 * while modify opens ClassManagerAddFragment with the chosen class.
 */
package cn.renvalor.study.fragment.classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassManageDataLoadedEvent;
import cn.renvalor.study.model.service4.classes.ClassExisting;
import cn.renvalor.study.widget.expand.AbstractSlideExpandableListAdapter;
import cn.renvalor.study.widget.expand.SlideExpandableListAdapter;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_class_manager_existing)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerExistingFragment extends ApItemsFragment<ClassExisting> {

    /**
     * Kept so that modify and delete can close the open row first; it stays null until bindAdapter
     * runs.
     */
    private SlideExpandableListAdapter mSlideAdapter;
    /**
     * The key last searched; null before the first search. onSearchClick uses it to skip a
     * repeated search and showEmpty to choose a message.
     */
    private String mLastKey = null;
    /**
     * Full unfiltered list from the event; while it is null, search does nothing.
     */
    private List<ClassExisting> classes = null;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.class_manager_search_btn).clicked(v -> onSearchClick(v));
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        // The wrapper, not the original adapter, is what gets passed to super below, so the list
        // shows the slide-open rows.
        mSlideAdapter = new SlideExpandableListAdapter(adapter);
        mSlideAdapter.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(View itemView, int position) {
                // The toggle button is looked up from the row's parent view; rotation is absolute,
                // so 180 always means open and 0 always means closed, however often the row is
                // toggled.
                View v = $(itemView).toParent().query(R.id.expandable_toggle_button).view();
                if (v != null) {
                    v.animate().rotation(180f).start();
                }
            }

            @Override
            public void onCollapse(View itemView, int position) {
                View v = $(itemView).toParent().query(R.id.expandable_toggle_button).view();
                if (v != null) {
                    v.animate().rotation(0f).start();
                }
            }
        });
        super.bindAdapter(viewer, mSlideAdapter);
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return manager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassManageDataLoadedEvent event) {
        classes = event.model.ClassList;
        // A null view forces the search even if the key has not changed, so new data is always
        // filtered again.
        onSearchClick(null);
    }

    private void onSearchClick(View v) {
        String key = $(R.id.class_manager_search_box).text();
        // Only a real button tap with an unchanged key is skipped.
        if (TextUtils.equals(key, mLastKey) && v != null) {
            return;
        }
        search(key);
    }

    private void search(String key) {
        if (classes == null) {
            return;
        }
        mLastKey = key;
        List<ClassExisting> list = new ArrayList<>();
        for (ClassExisting existing : classes) {
            // contains() is a plain substring match, so an empty key keeps every class and "1班"
            // keeps only names containing those exact characters.
            if (existing.Name.contains(key)) {
                list.add(existing);
            }
        }
        showContent(list);
    }

    @Override
    public void showEmpty() {
        // No key means no filter, so the default empty view is shown; otherwise a "no matches"
        // text is shown.
        if (TextUtils.isEmpty(mLastKey)) {
            super.showEmpty();
        } else {
            super.showEmpty("没有符合条件的");
        }
    }

    @Override
    public List<ClassExisting> onTaskLoadList(Paging paging) throws Exception {
        // Returns the adapter's current items instead of making a request, so a refresh reloads
        // what is already shown, such as the filtered list after a delete.
        return mAdapter;
    }

    @Override
    public ItemViewer<ClassExisting> newItemViewer(int type) {
        return new ListItemViewer<ClassExisting>(R.layout.fragment_class_manager_existing_item) {
            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // mModel is read when the button is tapped, so a reused row acts on the class it
                // currently shows.
                $(R.id.class_item_modify).clicked(v -> ClassManagerExistingFragment.this.modify(mModel));
                $(R.id.class_item_delete).clicked(v -> ClassManagerExistingFragment.this.delete(mModel));
            }

            @Override
            public void onBinding(ClassExisting model, int position) {
                // Shows the name with the member count in full-width parentheses, e.g. "三年级（32人）".
                $(R.id.class_item_name).text("%s（%d人）", model.Name, model.Count);
                $(R.id.class_item_organ).text(model.OrgName);
            }
        };
    }

    private void delete(final ClassExisting model) {
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
        $.dialog(this).builder().title("删除提示").message("确定要删除吗？").button("取消")
                .button("删除", (dialog, which) -> $.task().builder()
                        .wait(this, "删除")
                        .working(() -> $.service31.postClassEditDelete(model.Id, "", "2"))
                        .success(() -> {
                            // Removing the class from both lists keeps it from coming back on the
                            // next search; onRefresh then reloads from the adapter.
                            mAdapter.remove(model);
                            classes.remove(model);
                            onRefresh();
                        }).post())
                .show();
    }

    private void modify(ClassExisting model) {
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
        startPager(ClassManagerAddFragment.class, "EXTRA_DATA", model);
    }

}
