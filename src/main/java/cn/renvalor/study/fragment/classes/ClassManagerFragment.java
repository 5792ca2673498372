/*
 * Hosts the class-management page: two tabs in a SmartViewPager with swiping turned off, switched
 * by a radio group. It loads ClassManageData and sends it out as ClassManageDataLoadedEvent, which
 * the child list pages listen for; it also puts the class count in the first tab's label and the
 * pending-application count on a badge. Add, modify and audit events trigger a reload, so the
 * children refresh through the same event. Two one-time guides, remembered in cacher, run in
 * order: the add-button guide when the view is created, then the expand-button guide after data
 * loads. The isGuidAddShowing and isDataLoaded flags enforce that order.
 */
package cn.renvalor.study.fragment.classes;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassAddedEvent;
import cn.renvalor.study.event.classes.ClassApplyAuditEvent;
import cn.renvalor.study.event.classes.ClassManageDataLoadedEvent;
import cn.renvalor.study.event.classes.ClassModifyEvent;
import cn.renvalor.study.model.service4.classes.ClassManageData;
import cn.renvalor.study.widget.SmartViewPager;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Cacher;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.qw.curtain.lib.Curtain;
import com.qw.curtain.lib.IGuide;
import com.qw.curtain.lib.shape.CircleShape;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

@BindLayout(R.layout.fragment_class_manager)
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerFragment extends ApStatusFragment<ClassManageData> {
    @BindView
    private SmartViewPager mViewPager;

    /**
     * Cache named after this class; the keys "showGuideAdd" and "showGuideExpand" record that each
     * guide was acknowledged.
     */
    private Cacher cacher = $.cache(ClassManagerFragment.class.getSimpleName());

    private Badge mBadgeMessage;

    private boolean isDataLoaded = false;

    /**
     * Keeps the expand guide from opening on top of the add guide.
     */
    private boolean isGuidAddShowing = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // With swiping turned off, pages change only through onCheckedChanged.
        mViewPager.setDisableGesture(true);
        $(R.id.toolbar_add).clicked(this::onAddClick);
        QBadgeView badge = new QBadgeView(getContext());
        mBadgeMessage = badge.bindTarget($(R.id.class_manager_tab_group).view())
                .setBadgeGravity(Gravity.END | Gravity.BOTTOM)
                .setBadgeBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary))
                .setGravityOffset(5, 13, true)
                .setBadgeNumber(0);
        badge.setClickable(false);
        showGuideAdd();
    }

    private void showGuideAdd() {
        if (!cacher.getBoolean("showGuideAdd", false)) {
            isGuidAddShowing = true;
            new Curtain(this).withShape(findViewById(R.id.toolbar_add), new CircleShape())
                    .setTopView(R.layout.curtain_add_class_top)
                    .setCallBack(new Curtain.CallBack() {
                        @Override
                        public void onShow(IGuide guide) {
                            guide.findViewByIdInTopView(R.id.curtain_i_know).setOnClickListener((view) -> {
                                cacher.put("showGuideAdd", true);
                                guide.dismissGuide();
                                isGuidAddShowing = false;
                                // If the data is not loaded yet, the delayed call in onTaskLoaded
                                // shows the expand guide later.
                                if (isDataLoaded) {
                                    showGuideExpand();
                                }
                            });
                        }

                        @Override
                        public void onDismiss(IGuide guide) {
                        }
                    }).show();
        }
    }

    private void showGuideExpand() {
        if (!cacher.getBoolean("showGuideExpand", false) && !isGuidAddShowing) {
            // Takes page 0's ListView and its first row; if the list is empty, not yet laid out,
            // or found as null, no guide shows and the next load tries again.
            View itemView = $.query($.query(mViewPager).childAt(0)).query(ListView.class).childAt(0);
            if (itemView != null) {
                new Curtain(this).withShape(itemView.findViewById(R.id.expandable_toggle_button), new CircleShape())
                        .setTopView(R.layout.curtain_class_item_expand)
                        .setCallBack(new Curtain.CallBack() {
                            @Override
                            public void onShow(IGuide guide) {
                                guide.findViewByIdInTopView(R.id.curtain_i_know).setOnClickListener((view) -> {
                                    cacher.put("showGuideExpand", true);
                                    guide.dismissGuide();
                                });
                            }

                            @Override
                            public void onDismiss(IGuide guide) {
                            }
                        }).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassAddedEvent event) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassModifyEvent event) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassApplyAuditEvent event) {
        onRefresh();
    }

    private void onAddClick(View v) {
        startPager(ClassManagerAddFragment.class);
    }

    @BindCheckedChangeGroup
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Array order matches the pager pages: the existing-classes tab is page 0 and the
        // applications tab is page 1.
        int[] ids = new int[]{R.id.class_manager_tab_existing, R.id.class_manager_tab_apply};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                mViewPager.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    public ClassManageData onTaskLoading() throws Exception {
        return $.service31.getClassManageData();
    }

    @Override
    public void onTaskLoaded(ClassManageData result) {
        super.onTaskLoaded(result);
        // Posted before the tab labels are updated; the child list pages take their data from this
        // event.
        $.event().post(new ClassManageDataLoadedEvent(result));
        if (result.ClassList != null) {
            // The tab label gets the class count; when the list is null, the label without a count
            // is used.
            $(R.id.class_manager_tab_existing).text(R.string.class_manager_existing_format, result.ClassList.size());
        } else {
            $(R.id.class_manager_tab_existing).text(R.string.class_manager_existing);
        }
        if (result.ApplyList != null && result.ApplyList.size() > 0) {
            mBadgeMessage.setBadgeNumber(result.ApplyList.size());
            // Right padding of 30 leaves room for the badge when there are pending applications;
            // it is reset to 0 otherwise.
            $(R.id.class_manager_tab_apply).paddingRight(30f);
        } else {
            mBadgeMessage.setBadgeNumber(0);
            $(R.id.class_manager_tab_apply).paddingRight(0f);
        }
        isDataLoaded = true;
        // showGuideExpand needs the first list row, which exists only after a child has shown the
        // posted data, so the call runs 1000 ms later.
        $.dispatch(1000L, () -> showGuideExpand());
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View refreshView) {
        // Returns null instead of a manager, unlike the child lists, which each build one with a
        // MaterialHeader.
        return null;
    }
}
