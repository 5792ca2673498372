/*
 * Shows pending class-creation applications as a single-page list whose data comes from an event,
 * not from its own request. When ClassManageDataLoadedEvent arrives on the main thread, its
 * ApplyList is stored in classes and a refresh reruns the load, where onTaskLoadList hands that
 * stored list back. Tapping a row opens ClassManagerAuditFragment with the application passed
 * under "EXTRA_DATA".
 */
package cn.renvalor.study.fragment.classes;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassManageDataLoadedEvent;
import cn.renvalor.study.model.service4.classes.ClassApply;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_class_manager_apply)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerApplyFragment extends ApItemsFragment<ClassApply> {

    /**
     * Last ApplyList received from the event; until the first event it is null, and so is what
     * onTaskLoadList returns.
     */
    private List<ClassApply> classes;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassManageDataLoadedEvent event) {
        classes = event.model.ApplyList;
        // Reruns the list load so onTaskLoadList returns the list just stored.
        onRefresh();
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return manager;
    }

    @Override
    public List<ClassApply> onTaskLoadList(Paging paging) throws Exception {
        // Paging is ignored; the whole stored list is returned as one page.
        return classes;
    }

    @Override
    public ItemViewer<ClassApply> newItemViewer(int type) {
        return new ListItemViewer<ClassApply>(R.layout.fragment_class_manager_apply_item) {
            @Override
            public void onBinding(ClassApply model, int position) {
                $(R.id.apply_item_name).text(model.ClassName);
                // Organisation, applicant name and mobile are joined with single spaces on one
                // line.
                $(R.id.apply_item_organ).text("%s %s %s", model.OrgName, model.ApplyName, model.ApplyMobile);
            }
        };
    }

    @Override
    public void onItemClick(ClassApply model, int position) {
        // The key must match the @InjectExtra("EXTRA_DATA") field in ClassManagerAuditFragment, or
        // the audit page gets no model.
        startPager(ClassManagerAuditFragment.class, "EXTRA_DATA", model);
    }

}
