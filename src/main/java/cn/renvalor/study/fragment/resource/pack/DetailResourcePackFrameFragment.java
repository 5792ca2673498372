/*
 * Hosts a pack's detail screen: a toolbar, a view pager with four tabs tied to radio buttons, and
 * a bottom comment panel. Leaving the comment tab, by swiping or through the radio group, clears
 * the discussion filter with a PackDiscussClearEvent and resets the comment tab's label to the
 * remark count. The panel shows only on the comment tab and only while mIsCanComment is true. A
 * PackDiscussClickEvent jumps to the comment tab and relabels it as a discussion, and
 * PackDiscussLoadedEvent fills in that label's count. The pack info is loaded here, passed to the
 * description tab when the task finishes, and posted on the event bus.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.DetailVideoPreviewActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.pack.PackDiscussClearEvent;
import cn.renvalor.study.event.pack.PackDiscussClickEvent;
import cn.renvalor.study.event.pack.PackDiscussLoadedEvent;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;
import cn.renvalor.study.module.ModuleBottomCommentPanel;
import cn.renvalor.study.widget.SmartViewPager;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusBarPaddingType(Toolbar.class)
public class DetailResourcePackFrameFragment extends DetailResourceBaseFragment<ResourcePackInfo> {

    /**
     * Optional group id for getResourcePackInfo, null when the extra is absent.
     */
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    protected String mGroupId;
    @BindView
    protected Toolbar mToolbar;
    @BindView
    protected SmartViewPager mViewPager;
    @BindViewModule
    protected ModuleBottomCommentPanel mCommentPanel;

    /**
     * Static hand-off slot. A caller can place an already loaded pack here, and onTaskLoading uses
     * it instead of calling the service when the ids match.
     */
    public static ResourcePackInfo EXTRA_MODEL;

    /**
     * Gates the comment panel. While false, the panel stays hidden on every tab.
     */
    protected boolean mIsCanComment = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The panel starts hidden, and page or radio changes decide later whether it shows.
        mCommentPanel.$().gone();
        mCommentPanel.setPackId(mResId);
        mCommentPanel.setRefreshRunnable(() -> {
            if (mViewPager.getAdapter() instanceof SmartViewPager.Adapter) {
                SmartViewPager.Adapter adapter = (SmartViewPager.Adapter) mViewPager.getAdapter();
                // The comment tab's fragment is looked up by its DetailTab ordinal. If it is
                // missing or of another type, nothing is refreshed.
                Fragment fragment = adapter.getFragment(this, DetailTab.comment.ordinal());
                if (fragment instanceof DetailResourcePackCommentFragment) {
                    ((DetailResourcePackCommentFragment) fragment).onRefresh();
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCommentPanel.$().visible(position == DetailTab.comment.ordinal() && mIsCanComment);
                // Leaving the comment tab drops any discussion: the panel loses its resource id,
                // comment fragments clear their filter, and the label goes back to the remark
                // count. This reads mResData, so it expects the pack to be loaded.
                if (position != DetailTab.comment.ordinal()) {
                    mCommentPanel.setResId(null);
                    $.event().post(new PackDiscussClearEvent(mResId));
                    $(R.id.pack_radio_comment).text("评论(%d)", mResData.RemarkCount);
                }
                // Keeps the radio group in step with swiped pages. The bound guards against
                // positions past the four tabs.
                if (position < DetailTab.values().length) {
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });
    }

    @BindCheckedChangeGroup(R.id.pack_radio_tabs)
    public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
        // Maps the checked radio id back to its tab by scanning DetailTab, whose index is also the
        // pager position. An unknown id matches no tab and changes nothing.
        for (int index = 0; index < DetailTab.values().length; index++) {
            if (DetailTab.values()[index].radioId == radioId) {
                if (index != DetailTab.comment.ordinal()) {
                    mCommentPanel.setResId(null);
                    $.event().post(new PackDiscussClearEvent(mResId));
                    $(R.id.pack_radio_comment).text("评论(%d)", mResData.RemarkCount);
                }
                mCommentPanel.$().visible(index == DetailTab.comment.ordinal() && mIsCanComment);
                mViewPager.setCurrentItem(index, true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackDiscussClickEvent event) {
        if (TextUtils.equals(mResId, event.packId)) {
            // The label switches to discussion mode first, and a later PackDiscussLoadedEvent adds
            // the count.
            $(R.id.pack_radio_comment).text("讨论");
            mViewPager.setCurrentItem(DetailTab.comment.ordinal(), true);
            mCommentPanel.setDiscussId(event.discussId, event.discussName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackDiscussLoadedEvent event) {
        if (TextUtils.equals(mResId, event.packId)) {
            $(R.id.pack_radio_comment).text("讨论(%d)", event.count);
        }
    }

    @Override
    public ResourcePackInfo onTaskLoading() throws Exception {
        // The handed-off model is used only when its id matches this pack. The slot is then
        // cleared, so any later reload goes to the service.
        if (EXTRA_MODEL != null && TextUtils.equals(EXTRA_MODEL.Id, mResId)) {
            ResourcePackInfo model = EXTRA_MODEL;
            EXTRA_MODEL = null;
            return model;
        }
        return $.service3.getResourcePackInfo(mResId, mGroupId);
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo model) {
        super.onTaskLoaded(model);
        mToolbar.setTitle(model.Name);
        $(R.id.toolbar_collect).checked(model.IsCollect);
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View view) {
        // No refresh layout for the host itself. The home and comment tabs each create their own.
        return null;
    }

    @Override
    public void onTaskFinish(Task task, ResourcePackInfo model) {
        super.onTaskFinish(task, model);
        // Passes the finished task to the description tab. That tab's loading waits up to about
        // three seconds for this result instead of fetching its own.
        Fragment fragment = mViewPager.getFragment(this, DetailTab.description.ordinal());
        if (fragment instanceof DetailResourcePackHomeFragment) {
            ((DetailResourcePackHomeFragment) fragment).onTaskFinish(task, model);
        }
        if (model != null) {
            // The loaded pack is posted as an event for other subscribers. A null result is not
            // posted.
            $.event().post(model);
        }
    }

    @Override
    public boolean startPager(Class<?> cls, Object... params) {
        // Extras are added only when more than one parameter is given. For example, ("EXTRA_DATA",
        // id) becomes ("EXTRA_DATA", id, "EXTRA_PACK", mResId), and the video preview also gets
        // "EXTRA_MAIN", true.
        if (params.length > 1) {
            List<Object> arrayParams = new ArrayList<>(Arrays.asList(params));
            arrayParams.add("EXTRA_PACK");
            arrayParams.add(mResId);
            if (cls == DetailVideoPreviewActivity.class) {
                arrayParams.add("EXTRA_MAIN");
                arrayParams.add(true);
            }
            return super.startPager(cls, arrayParams.toArray());
        }
        return super.startPager(cls, params);
    }


    /**
     * The declaration order must match the pager's page order, because ordinal() is used as the
     * page index in both directions.
     */
    private enum DetailTab {
        description(R.id.pack_radio_description),
        resources(R.id.pack_radio_resources),
        comment(R.id.pack_radio_comment),
        analysis(R.id.pack_radio_analysis);

        public final int radioId;

        DetailTab(int radioId) {
            this.radioId = radioId;
        }
    }

}
