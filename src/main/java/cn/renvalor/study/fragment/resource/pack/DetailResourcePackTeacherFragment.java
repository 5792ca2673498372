/*
 * Teacher-side detail page for a resource pack, built on the shared pack frame fragment. It turns
 * on commenting before the base setup runs and hides the toolbar panel until data arrives. When
 * the pack loads, it fills in the audit counter, the class counter and the tab labels, and shows
 * the panel only if there is something to act on. Taps on the two counters open the audit page or
 * the class manager for this pack id. EventBus events received on the main thread refresh either
 * counter when their pack id matches.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.app.R;
import cn.renvalor.study.event.pack.PackAuditNumberEvent;
import cn.renvalor.study.event.pack.PackClassesNumberEvent;
import cn.renvalor.study.fragment.classes.ClassManagerPackFragment;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.annotation.pager.BindLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_pack_teacher)
public class DetailResourcePackTeacherFragment extends DetailResourcePackFrameFragment {

    @Override
    public void onViewCreated() {
        // Set before calling super so the flag is already true while the base class runs its own
        // onViewCreated.
        mIsCanComment = true;
        super.onViewCreated();
        // Kept hidden until onTaskLoaded decides whether the pack has own classes or pending
        // audits to show.
        $(R.id.pack_toolbal_panel).gone();
        $(R.id.pack_class_count).clicked(this::onClassClick);
        $(R.id.pack_apply_count).clicked(this::onAuditClick);
    }

    private void onAuditClick(View v) {
        // Relies on mResData being loaded; the counter is only enabled when AuditCount is above
        // zero.
        startPager(DetailResourcePackAuditAloneFragment.class, "EXTRA_DATA", mResData.Id);
    }

    private void onClassClick(View v) {
        startPager(ClassManagerPackFragment.class, "EXTRA_DATA", mResData.Id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackAuditNumberEvent event) {
        // Events for other packs are ignored; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(event.packId, mResId)) {
            mResData.AuditCount = event.number;
            updateAuditCount(mResData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackClassesNumberEvent event) {
        if (TextUtils.equals(event.packId, mResId)) {
            mResData.MyClassCount = event.number;
            updateClassNumber(mResData);
        }
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo result) {
        super.onTaskLoaded(result);
        updateAuditCount(result);
        updateClassNumber(result);
        $(R.id.pack_radio_resources).text("课件(%d)", result.ResCount);
        $(R.id.pack_radio_comment).text("讨论(%d)", result.RemarkCount);
        // Example: AuditCount 0 and no own class leaves the panel gone even though both counters
        // were filled.
        $(R.id.pack_toolbal_panel).visible(result.hasMyClass() || result.AuditCount > 0);
    }

    private void updateClassNumber(ResourcePackInfo result) {
        // With own classes the counter is clickable and shows MyClassCount; otherwise it is
        // disabled and shows the pack's total ClassCount.
        $(R.id.pack_class_count).enabled(result.hasMyClass());
        if (result.hasMyClass()) {
            $(R.id.pack_class_count).text("我的班级(%d)", result.MyClassCount);
        } else {
            $(R.id.pack_class_count).text("班级 %d 个", result.ClassCount);
        }
    }

    private void updateAuditCount(ResourcePackInfo result) {
        // Pending audits take precedence, then a paid pack shows EnrollCount, else SignedCount.
        // For example, AuditCount 0 and Price 5 gives the purchased-count text and a disabled
        // counter.
        $(R.id.pack_apply_count).enabled(result.AuditCount > 0);
        if (result.AuditCount > 0) {
            $(R.id.pack_apply_count).text("待审报名申请(%d)", result.AuditCount);
        } else if (result.Price > 0){
            $(R.id.pack_apply_count).text("已购买 %d 人", result.EnrollCount);
        } else {
            $(R.id.pack_apply_count).text("已报名 %d 人", result.SignedCount);
        }
    }
}
