/*
 * Lists the users waiting for audit on one pack, paged from service31 by the pack id passed as
 * EXTRA_DATA. The framework's list adapter is wrapped in a slide-expandable adapter, and each
 * row's toggle button rotates as the row opens or closes. Each refresh posts the loaded count with
 * the pack id as a PackAuditNumberEvent. Both row actions close the open row, post an audit
 * decision for that row's user, and reload the list on success, so the list and the posted count
 * follow the server's state.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.pack.PackAuditNumberEvent;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.pack.PackAuditUser;
import cn.renvalor.study.widget.expand.AbstractSlideExpandableListAdapter;
import cn.renvalor.study.widget.expand.SlideExpandableListAdapter;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import java.util.List;

@BindLayout(R.layout.fragment_detail_pack_audit)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourcePackAuditFragment extends ApItemsFragment<PackAuditUser> {

    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    /**
     * Set only in bindAdapter. agree and delete check it for null before closing the open row.
     */
    private SlideExpandableListAdapter mSlideAdapter;

    @Override
    public void bindAdapter(ItemsViewer<?> itemsViewer, ListAdapter adapter) {
        // The framework-built adapter is wrapped, and the wrapper, not the original, goes to super
        // so the list shows expandable rows.
        mSlideAdapter = new SlideExpandableListAdapter(adapter);
        mSlideAdapter.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(View listviewItem, int position) {
                // The listener gets the item view, and the toggle is looked up from its parent.
                // Rows without that button are skipped.
                View toggleButton = $(listviewItem).toParent().query(R.id.expandable_toggle_button).view();
                if (toggleButton != null) {
                    // Turns the toggle icon upside down. onCollapse turns it back to 0 degrees.
                    toggleButton.animate().rotation(180).start();
                }
            }
            @Override
            public void onCollapse(View listviewItem, int position) {
                View toggleButton = $(listviewItem).toParent().query(R.id.expandable_toggle_button).view();
                if (toggleButton != null) {
                    toggleButton.animate().rotation(0).start();
                }
            }
        });
        super.bindAdapter(itemsViewer, mSlideAdapter);
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager refreshLayoutManager = new ApRefreshLayoutManager(context);
        refreshLayoutManager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return refreshLayoutManager;
    }

    @Override
    public List<PackAuditUser> onTaskLoadList(Paging paging) throws Exception {
        // The framework's Paging is converted to the service's page form, and the pack id comes
        // from the intent extra.
        return $.service31.listPackAuditUser(mPackId, ServicePage.from(paging));
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<PackAuditUser> list) {
        super.onTaskLoadedRefresh(task, list);
        // Only a refresh posts, so list.size() is the size of the refreshed list. Pages added by
        // load-more never change the posted number.
        $.event().post(new PackAuditNumberEvent(list.size(), mPackId));
    }

    @Override
    public ItemViewer<PackAuditUser> newItemViewer(int index) {
        return new ListItemViewer<PackAuditUser>(R.layout.fragment_detail_pack_audit_item) {
            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Listeners are bound once per created view and read mModel at click time, so they
                // act on the user the view is bound to when it is clicked, even after recycling.
                $(R.id.pack_audit_delete).clicked(v -> delete(mModel));
                $(R.id.pack_audit_agree).clicked(v -> agree(mModel));
            }
            @Override
            public void onBinding(PackAuditUser model, int index) {
                $(R.id.pack_audit_name).text(model.Name);
                $(R.id.pack_audit_phone).text(model.MobileCode);
                $(R.id.pack_audit_avatar).avatar(model.HeadUrl);
                // Class name and apply time, separated by two spaces.
                $(R.id.pack_audit_detail).text("%s  %s", model.ClassName, model.ApplyTime);
            }
        };
    }

    /**
     * Closes any open row, then posts status "1" for this user, group and pack under a wait
     * dialog, and refreshes the list when that succeeds.
     */
    private void agree(PackAuditUser model) {
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
        $.task().builder().wait(this, "提交同意").working(() -> {
            $.service31.postPackUserAuditData(model.GroupId, mPackId, model.UserId, "1");
        }).success(this::onRefresh).post();
    }

    /**
     * Same flow as agree, but a confirmation dialog comes first and the status posted is "2".
     * Choosing the cancel button posts nothing.
     */
    private void delete(PackAuditUser model) {
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
        $.dialog(this).builder().title("删除提示").message("确定要删除吗？")
                .button("取消").button("删除", (dialog, which) -> {
            $.task().builder().wait(this, "删除").working(() -> {
                $.service31.postPackUserAuditData(model.GroupId, mPackId, model.UserId, "2");
            }).success(this::onRefresh).post();
        }).show();
    }

}
