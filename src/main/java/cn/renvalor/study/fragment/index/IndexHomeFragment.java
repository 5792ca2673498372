/*
 * Drives the home tab: onTaskLoadList fetches a home summary (banner entries, personal counters,
 * pending class audits, study resources) together with group and rank lists on the first page, and
 * only more resources on later pages. onTaskLoadedRefresh then pushes those results to the screen
 * through loadResource, which redraws the banner, the counter labels and every badge. A radio
 * group swaps one shared list viewer between the resource, group and rank adapters, and the
 * selected radio also decides how search and item clicks behave. The fields mHomeInfo, mGroups and
 * mRanks are shared between loading, event handlers and click handlers. The toolbar badge exists
 * only after onSwitchOver has run, so loadResource and the guides skip toolbar work until then.
 */
package cn.renvalor.study.fragment.index;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListGroupAdapter;
import cn.renvalor.study.adapter.ListGroupRankAdapter;
import cn.renvalor.study.adapter.ListResourceFoundAdapter;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.HomeRefreshEvent;
import cn.renvalor.study.event.NewsMsgCountEvent;
import cn.renvalor.study.event.QrCodeScanEvent;
import cn.renvalor.study.event.classes.ClassApplyAuditEvent;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.classes.ClassManagerFragment;
import cn.renvalor.study.fragment.index.home.GroupRankUserFragment;
import cn.renvalor.study.fragment.index.home.HomeSearchFragment;
import cn.renvalor.study.fragment.index.mine.MineExamineFragment;
import cn.renvalor.study.fragment.index.mine.MineGroupFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionMistakeFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionsFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineResourceFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.home.HomeCount;
import cn.renvalor.study.model.service3.home.HomeInfo;
import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;
import cn.renvalor.study.model.service3.resource.item.ItemResourceGroup;
import cn.renvalor.study.widget.MenuBadgeSupportLayout;
import cn.renvalor.study.widget.taurus.TaurusHeader;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Cacher;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.event.NewMsgEvent;
import com.lib.umeng.model.MessageCount;
import com.qw.curtain.lib.Curtain;
import com.qw.curtain.lib.IGuide;
import com.qw.curtain.lib.shape.CircleShape;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * fih_header_lyt is the list header that holds the banner and counters; loadResource calls
 * requestLayout on it after changing their contents.
 */
@BindLayout(value = R.layout.fragment_index_home)//setContentView
@ItemsHeader(R.id.fih_header_lyt)
@StatusBarPadding
public class IndexHomeFragment extends ApItemsFragment<ItemResourceFound> implements IndexToolbar {

    /**
     * Badge on the toolbar, created lazily in onSwitchOver and null before that; it is set to -1
     * while classes wait for audit and to 0 otherwise, rather than holding a count.
     */
    private Badge mToolbarMsg;
    private Badge mBadgeStudy;
    private Badge mBadgeMessage;
    private Badge mBadgeClub;
    private Badge mBadgeRank;
    private Badge mBadgeGroup;
    /**
     * Cache key for the stored last-get value; the constructor appends the user id, so a user with
     * id 42 uses "KEY_LAST_GET_TIME42" and users do not share the value.
     */
    private String KEY_LAST_GET_TIME = "KEY_LAST_GET_TIME";

    @BindView
    private Banner mBanner;

    /**
     * Currently selected radio button id; the search button and onItemClick branch on it, so it
     * must match the adapter currently set on mItemsViewer.
     */
    private int mRadioButtonId = R.id.fih_radio_resources;
    /**
     * Last home summary; stays null until the first page loads, which is why event handlers and
     * onViewCreated check it before redrawing.
     */
    private HomeInfo mHomeInfo;
    /**
     * Reassigned in onTaskLoadList, so the rank adapter keeps the first list object and receives
     * new data only through set in onTaskLoadedRefresh; null forces a refetch.
     */
    private List<GroupRank> mRanks = new ArrayList<>();
    /**
     * Same pattern as mRanks; GroupExitEvent nulls it so the next load fetches groups again even
     * if it is not the first page.
     */
    private List<ItemResourceGroup> mGroups = new ArrayList<>();
    private final ListGroupAdapter mGroupAdapter = new ListGroupAdapter(mGroups);
    private final ListGroupRankAdapter mRankAdapter = new ListGroupRankAdapter(mRanks);
    /**
     * Value the server returned in result.msg, sent back on the next homeInfo call and persisted
     * under KEY_LAST_GET_TIME.
     */
    private String mLastGetTime = null;
    /**
     * Cache scoped by class name; holds the last-get value and the two guide-shown flags.
     */
    private final Cacher cacher = $.cache(getClass().getName());

    /**
     * If reading the user fails, the error is logged and reported, and the key stays without a
     * user suffix.
     */
    public IndexHomeFragment() {
        try {
            UserInfo userInfo = App.app().getUserInfo();
            if (userInfo != null) {
                KEY_LAST_GET_TIME = KEY_LAST_GET_TIME + userInfo.UserId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            $.error().handle(e, "IndexHomeFragment.IndexHomeFragment");
        }
    }

    @Override
    public void onViewCreated() {
        // The stored last-get value is restored here, before any load, so the first homeInfo
        // request can send it.
        super.onViewCreated();
        //本地缓存
        mLastGetTime = cacher.getString(KEY_LAST_GET_TIME, null);
        // Banner pages advance every 3000 ms while auto-play runs.
        mBanner.setDelayTime(3000);
        //设置图片加载器
        mBanner.setImageLoader(new BannerAdapter());
        //设置Banner动画效果
        mBanner.setBannerAnimation(Transformer.Stack);

        //设置Banner样式
        mBanner.setBannerStyle(5);

        // Images and titles are mapped from Tops in the same order in loadResource, so the clicked
        // position indexes Tops directly.
        mBanner.setOnBannerListener(position ->
                mHomeInfo.Tops.get(position).startPager(this));

        // Reset to the resources tab so search and clicks agree with the adapter shown when the
        // view is created.
        mRadioButtonId = R.id.fih_radio_resources;
        // Each tab passes its own code to HomeSearchFragment (3 for resources, 4 for groups, 1 for
        // rank); the rank tab hides this button anyway.
        $(R.id.fih_search).clicked(v -> {
            if (mRadioButtonId == R.id.fih_radio_resources) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 3);
            } else if (mRadioButtonId == R.id.fih_radio_club) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 4);
            } else if (mRadioButtonId == R.id.fih_radio_rank) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 1);
            }
        });
        // Inside updateMessageCount the lambda swaps the adapter and zeroes NewGroupCount or
        // NewRankCount on the count it is given, so the matching badge clears together with the
        // stored counter; the resources tab changes no counter.
        $(R.id.fih_radio_group).radioChanged((group, rId) -> {
            mRadioButtonId = rId;
            App.app().updateMessageCount(count -> {
                if (rId == R.id.fih_radio_resources) {
                    mItemsViewer.setAdapter(mAdapter);
                } else if (rId == R.id.fih_radio_club) {
                    mItemsViewer.setAdapter(mGroupAdapter);
                    mBadgeClub.setBadgeNumber(0);
                    count.NewGroupCount = 0;
                } else if (rId == R.id.fih_radio_rank) {
                    mItemsViewer.setAdapter(mRankAdapter);
                    mBadgeRank.setBadgeNumber(0);
                    count.NewRankCount = 0;
                }
                return count;
            });
            // Search is hidden only while the rank tab is selected.
            $(R.id.fih_search).gone(rId == R.id.fih_radio_rank);
        });
        Context context = getContext();
        // Each badge is created only when its target view and a context exist; otherwise it stays
        // null and loadResource skips it.
        View view = findViewById(R.id.fih_my_message);
        if (view != null && context != null) {
            mBadgeMessage = new QBadgeView(context)
                    .bindTarget(view)
                    .setBadgeNumber(0);
        }

        view = findViewById(R.id.fih_my_club);
        if (view != null && context != null) {
            mBadgeGroup = new QBadgeView(context)
                    .bindTarget(view)
                    .setBadgeNumber(0);
        }

        // Club and rank badges need different targets, so the rank badge binds to the radio
        // group's parent; loadResource later moves each one over its own radio button.
        view = findViewById(R.id.fih_radio_group);
        if (view != null && context != null) {
            mBadgeClub = new QBadgeView(context)
                    .bindTarget(view)
                    .setBadgeNumber(0);
            mBadgeRank = new QBadgeView(context)
                    .bindTarget((View)view.getParent())
                    .setBadgeNumber(0);
        }

        // When the view is recreated after data was already loaded, the header is redrawn at once
        // instead of waiting for the next load.
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
        $.queue.awake();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play is stopped while paused and restarted in onResume only when there are Tops to
        // show.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHomeInfo != null && mHomeInfo.Tops != null && mHomeInfo.Tops.size() > 0) {
            mBanner.startAutoPlay();
        }
    }

    //<editor-fold desc="EventBus 模块">

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(GroupExitEvent event) {
        // Nulling mGroups makes onTaskLoadList fetch groups again during the refresh.
        mGroups = null;
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewGroupMsgEvent event) {
        // Only redraws; the group badges read their numbers from the app-wide message count, which
        // loadResource fetches each time.
        if (mHomeInfo == null) {
            return;
        }
        loadResource(mHomeInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewMsgEvent event) {
        if (mHomeInfo == null) {
            return;
        }
        if (mHomeInfo.MyCounts == null) {
            mHomeInfo.MyCounts = new HomeCount();
        }
        // Raises the total so it never shows fewer messages than are unread: a total of 3 and a
        // pushed count of 5 gives 5, while a pushed 2 leaves 3.
        if (mHomeInfo.MyCounts.MyMsgCount < event.count.MyNewMsgCount) {
            mHomeInfo.MyCounts.MyMsgCount = event.count.MyNewMsgCount;
        }
        loadResource(mHomeInfo);
    }

    //</editor-fold desc="EventBus 模块">

    private void showGuideAudit() {
        // One-time overlay that circles an ActionMenuItemView found inside the toolbar; nothing
        // shows if no such view is found or the flag is already set.
        if (mToolbarMsg == null){
            return;
        }
        View view = $.query(mToolbarMsg.getTargetView())
                .query(ActionMenuItemView.class)
                .view();
        if (!cacher.getBoolean("showGuideAudit", false) && view != null) {
            new Curtain(this)
                    .withShape(view, new CircleShape())
                    //添加顶部提示语布局
                    .setTopView(R.layout.curtain_toolbar_top_right)
                    .setCallBack(new Curtain.CallBack() {
                        @Override
                        public void onShow(final IGuide guider) {
                            TextView messageText = (TextView) guider.findViewByIdInTopView(com.valnora.R.id.message);
                            // Text tells the user that new classes wait for audit and that tapping
                            // here opens class management.
                            messageText.setText("您有新的待审核班级喔，\n点击这里可以进入班级管理～");
                            //关闭所有提示布局
                            guider.findViewByIdInTopView(R.id.curtain_i_know)
                                    .setOnClickListener(v -> {
                                        guider.dismissGuide();
                                        // Both flags are set, so after this guide the menu guide
                                        // is not shown either.
                                        cacher.put("showGuideAudit", true);
                                        cacher.put("showGuideMenu", true);
                                    });
                        }

                        @Override
                        public void onDismiss(IGuide guide) {

                        }
                    }).show();
        }
    }
    /**
     * Same overlay as showGuideAudit, used when no audit is pending; only its own flag is set when
     * it is dismissed.
     */
    private void showGuideMenu() {
        if (mToolbarMsg == null){
            return;
        }
        View view = $.query(mToolbarMsg.getTargetView())
                .query(ActionMenuItemView.class)
                .view();
        if (!cacher.getBoolean("showGuideMenu", false) && view != null) {
            new Curtain(this)
                    .withShape(view, new CircleShape())
                    //添加顶部提示语布局
                    .setTopView(R.layout.curtain_toolbar_top_right)
                    .setCallBack(new Curtain.CallBack() {
                        @Override
                        public void onShow(final IGuide guider) {
                            TextView messageText = (TextView) guider.findViewByIdInTopView(com.valnora.R.id.message);
                            LoginUser loginUser = App.app().getLoginUser();
                            // The text depends on the same roles onSwitchOver uses to pick the
                            // menu, so it names class management only when that item was inflated.
                            if(loginUser != null && (loginUser.HasAuditRole || loginUser.HasManagerRole)){
                                messageText.setText("“扫一扫”，“班级管理”功能在这里喔～");
                            }
                            else{
                                messageText.setText("“扫一扫”功能在这里，点击开始扫码喔～");
                            }
                            //关闭所有提示布局
                            guider.findViewByIdInTopView(R.id.curtain_i_know)
                                    .setOnClickListener(v -> {
                                        guider.dismissGuide();
                                        cacher.put("showGuideMenu", true);
                                    });
                        }

                        @Override
                        public void onDismiss(IGuide guide) {

                        }
                    }).show();
        }
    }

    //<editor-fold desc="SupportItems 实现">

    //<editor-fold desc="加载  新模块">

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ItemResourceFound> list) {
        // onTaskLoadList only fills fields, so this step hands them to the header and to the group
        // and rank adapters, which still hold the older list objects.
        super.onTaskLoadedRefresh(task, list);
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
        // Null checks cover the case where a fetch replaced a list with null.
        if (mRanks != null) {
            mRankAdapter.set(mRanks);
        }
        if (mGroups != null) {
            mGroupAdapter.set(mGroups);
        }
    }

    /**
     * Redraws the header from homeInfo, reading counter labels from homeInfo and badge numbers
     * from the app-wide MessageCount; it is safe to call repeatedly and is called from loads,
     * events and clicks.
     */
    private void loadResource(HomeInfo homeInfo) {
        // The banner is shown and restarted only when there are Tops; otherwise it is hidden.
        boolean hasTops = homeInfo.Tops != null && homeInfo.Tops.size() > 0;
        if (hasTops) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setImages($.query(homeInfo.Tops).map(root -> root.HeadUrl).toList());
            mBanner.setBannerTitles($.query(homeInfo.Tops).map(root -> root.Title).toList());
            mBanner.start();
        } else {
            mBanner.setVisibility(View.GONE);
        }

        // While classes wait for audit, the audit guide and the -1 badge show; otherwise the menu
        // guide shows and the badge clears. The count is also published under the key 班级管理 for the
        // menu item.
        if (mToolbarMsg != null){
            if (homeInfo.UnAuditClassCount > 0){
                showGuideAudit();
                mToolbarMsg.setBadgeNumber(-1);
            }
            else{
                showGuideMenu();
                mToolbarMsg.setBadgeNumber(0);
            }
            MenuBadgeSupportLayout.putMenuBadge("班级管理", homeInfo.UnAuditClassCount);
        }

        // Banner visibility changes the header height, so layout is requested again.
        $(R.id.fih_header_lyt).requestLayout();

        // A default HomeCount lets the labels below format without a null check.
        if (homeInfo.MyCounts == null) {
            homeInfo.MyCounts = new HomeCount();
        }
        MessageCount messageCount = App.app().getMessageCount();
        $(R.id.fih_my_resources)
                .html("我的课件(<b>%d</b>)", homeInfo.MyCounts.MyResCount)
                .clicked(v -> startFragment(MineResourceFragment.class));

        // Tapping clears the unread count in the shared store and the badge, then redraws with the
        // same homeInfo before opening the message page.
        $(R.id.fih_my_message)
                .html("我的消息(<b>%d</b>)", homeInfo.MyCounts.MyMsgCount)
                .clicked(v -> {
                    App.app().updateMessageCount(count -> {
                        count.MyNewMsgCount = 0;
                        return count;
                    });
                    mBadgeMessage.setBadgeNumber(0);
                    loadResource(homeInfo);
                    startFragment(IndexMessageFragment.IndexMessageFindFragment.class);
                });

        // Formats as "(new/total)" and picks colorPrimary for the new count only when it is above
        // zero; for example, 2 new of 10 shows "(2/10)" with the 2 in that color.
        $(R.id.fih_my_examine)
                .html("我的考试<b><font color='#%s'>(</font><font color='#%s'>%d</font><font color='#%s'>/%d)</font></b>", com.valnora.R.color.colorTextContent, (homeInfo.MyCounts.MyNewTestCount > 0 ? com.andframe.R.color.colorPrimary : com.valnora.R.color.colorTextContent), homeInfo.MyCounts.MyNewTestCount, com.valnora.R.color.colorTextContent, homeInfo.MyCounts.MyTestCount)
                .clicked(v -> {
                    startFragment(MineExamineFragment.class);
                });

        // Same "(new/total)" format and color choice as the exam label, using the question
        // counters.
        $(R.id.fih_my_question)
                .html("我的问题<b><font color='#%s'>(</font><font color='#%s'>%d</font><font color='#%s'>/%d)</font></b>", com.valnora.R.color.colorTextContent, (homeInfo.MyCounts.MyNewQuestCount > 0 ? com.andframe.R.color.colorPrimary : com.valnora.R.color.colorTextContent), homeInfo.MyCounts.MyNewQuestCount, com.valnora.R.color.colorTextContent, homeInfo.MyCounts.MyQuestCount)
                .clicked(v -> {
                    startFragment(MineQuestionsFragment.class);
                });

        $(R.id.fih_my_mistake)
                .html("我的错题本(<b>%d</b>)", homeInfo.MyCounts.MyErrCount)
                .clicked(v -> startFragment(MineQuestionMistakeFragment.class));

        $(R.id.fih_my_club)
                .html("我的班组(<b>%d</b>)", homeInfo.MyCounts.MyGroupCount)
                .clicked(v -> startFragment(MineGroupFragment.class));

        if (mBadgeStudy != null) {
            if (mBadgeStudy.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float width = AfDensity.getWidthPixels() / 6f + SmartUtil.dp2px(5);
                mBadgeStudy.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeStudy.setGravityOffset(width, -SmartUtil.dp2px(3), false);
            }
            // Zero study hours hides the badge; any other value shows the formatted hours as text.
            if (homeInfo.MyCounts.MyResStudyHour == 0.0f) {
                mBadgeStudy.setBadgeNumber(0);
            } else {
                mBadgeStudy.setBadgeText(homeInfo.MyCounts.getMyResStudyHour());
            }
        }

        if (mBadgeMessage != null) {
            // END|TOP, the badge's gravity before it is first moved, marks it as not yet
            // positioned, so the move runs once: START|TOP, offset one sixth of the screen width
            // plus 5dp (180px plus 5dp on a 1080px screen).
            if (mBadgeMessage.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float width = AfDensity.getWidthPixels() / 6f + SmartUtil.dp2px(5);
                mBadgeMessage.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeMessage.setGravityOffset(width, SmartUtil.dp2px(3), false);
            }

            // The number comes from the app-wide count, which the message click and the merge in
            // onTaskLoadList keep current.
            mBadgeMessage.setBadgeNumber(messageCount.MyNewMsgCount);
        }

        if (mBadgeGroup != null) {
            if (mBadgeGroup.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float width = AfDensity.getWidthPixels() / 6f + SmartUtil.dp2px(5);
                mBadgeGroup.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeGroup.setGravityOffset(width, SmartUtil.dp2px(3), false);
            }

            mBadgeGroup.setBadgeNumber(messageCount.getGroupMsgCount());
        }

        if (mBadgeRank != null) {
            // The offset is the rank radio button's right edge minus 15dp, so it depends on that
            // button having been laid out.
            if (mBadgeRank.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float width = $(R.id.fih_radio_rank).right() - SmartUtil.dp2px(15);
                mBadgeRank.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeRank.setGravityOffset(width, SmartUtil.dp2px(3), false);
            }

            mBadgeRank.setBadgeNumber(messageCount.NewRankCount);
        }

        if (mBadgeClub != null) {
            if (mBadgeClub.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                // Same positioning as the rank badge, measured from the club radio button.
                float width = $(R.id.fih_radio_club).right() - SmartUtil.dp2px(15);
                mBadgeClub.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeClub.setGravityOffset(width, SmartUtil.dp2px(3), false);
            }

            mBadgeClub.setBadgeNumber(messageCount.NewGroupCount);
        }
    }

    //</editor-fold desc="加载">

    //<editor-fold desc="加载 appCompat 定制">

    @Override
    public ItemsViewerAdapter<ItemResourceFound> newAdapter(Context context, List<ItemResourceFound> list) {
        // The adapter is also stored in mAdapter so switching back to the resources tab can
        // restore it.
        return mAdapter = new ListResourceFoundAdapter(list);
    }

    @Override
    public List<ItemResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Later pages fetch only more resources; the summary, groups and ranks load only on the
        // first page or after being nulled.
        if (paging != null && paging.pageStart() > 0) {// not first page
            return $.service3.listFindResource("", ServicePage.from(paging));
        }

        // A null paging is replaced with new Page(50, 0) so the first-page branches below run.
        if (paging == null) {
            paging = new Page(50, 0);
        }

        if (mHomeInfo == null || paging.pageStart() == 0) {
            ApiResult<HomeInfo> result = $.service3.homeInfo(ServicePage.from(paging), mLastGetTime);
            // The returned msg becomes the new last-get value and is persisted before the data is
            // used.
            if (result.msg != null) {
                mLastGetTime = result.msg;
                cacher.put(KEY_LAST_GET_TIME, mLastGetTime);
            }
            mHomeInfo = result.data;
            if (mHomeInfo.MyCounts == null) {
                mHomeInfo.MyCounts = new HomeCount();
            }
            // Counts are merged only when some counter is positive. Counters add up: a stored
            // NewGroupCount of 2 plus 3 gives 5.
            if (mHomeInfo.MyCounts.MyNewMsgCount > 0
                    || mHomeInfo.MyCounts.NewGroupCount > 0
                    || mHomeInfo.MyCounts.NewRankCount > 0
                    || mHomeInfo.MyCounts.NewsMsgCount > 0
                    || mHomeInfo.MyCounts.getGroupMsgCount() > 0) {
                App.app().updateMessageCount(count -> {
                    count.NewGroupCount += mHomeInfo.MyCounts.NewGroupCount;
                    count.NewRankCount += mHomeInfo.MyCounts.NewRankCount;
                    count.NewsMsgCount += mHomeInfo.MyCounts.NewsMsgCount;
                    count.MyNewMsgCount += mHomeInfo.MyCounts.MyNewMsgCount;
                    // Unread messages are capped by the total: stored 4 plus new 3 is 7, but a
                    // total of 5 caps it at 5.
                    count.MyNewMsgCount = Math.min(count.MyNewMsgCount, mHomeInfo.MyCounts.MyMsgCount);
                    if (mHomeInfo.MyCounts.MyGroupMsgCount != null) {
                        for (HomeCount.GroupMsgCount msg : mHomeInfo.MyCounts.MyGroupMsgCount) {
                            count.addGroupMessage(msg.GroupId, msg.MsgCount);
                        }
                    }
                    // The event carries the accumulated news total, not just this response's
                    // share.
                    if (mHomeInfo.MyCounts.NewsMsgCount > 0) {
                        postEvent(new NewsMsgCountEvent(count.NewsMsgCount));
                    }
                    return count;
                });
            }
        }

        if (mGroups == null || paging.pageStart() == 0) {
            mGroups = $.requireBody($.service3.listGroup("", ServicePage.from(paging)).execute()).parser();
        }

        if (mRanks == null || paging.pageStart() == 0) {
            mRanks = $.requireBody($.service3.getRankList(ServicePage.from(paging)).execute()).parser();
        }
        // The study resources from the summary become the list items for the first page.
        return mHomeInfo.StudyRes;
    }

    @Override
    public boolean setNoMoreData(TaskWithPaging paging, List<ItemResourceFound> list) {
        return super.setNoMoreData(paging, list);
    }

    @Override
    public boolean isEmpty(List<ItemResourceFound> list) {
        // Because && binds tighter than ||, this is empty when there is no summary, or when there
        // are no items and also no banner entries.
        return mHomeInfo == null || super.isEmpty(list) && (mHomeInfo.Tops == null || mHomeInfo.Tops.size() == 0);
    }

    @Override
    public void showEmpty() {
        // The content view is kept instead of an empty view, so the header with banner and
        // counters stays visible.
        super.showContent();
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        // Uses the Taurus refresh header with the primary and white colors.
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new TaurusHeader(context));
        manager.getLayout().setPrimaryColorsId(com.andframe.R.color.colorPrimary, com.andframe.R.color.white);
        return manager;
    }

    //</editor-fold desc="加载 appCompat 定制">

    //</editor-fold desc="SupportItems 实现">

    //<editor-fold desc="实现 NavigatorMenu">

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        // Users with an audit or manager role get the menu that includes class management; others
        // get the home menu.
        LoginUser loginUser = App.app().getLoginUser();
        if (loginUser != null && (loginUser.HasAuditRole || loginUser.HasManagerRole) ) {
            toolbar.inflateMenu(R.menu.menu_index_menu);
        } else {
            toolbar.inflateMenu(R.menu.menu_index_home);
        }
        // The badge is created once per fragment and reused on later switches.
        if (mToolbarMsg == null) {
            mToolbarMsg = new QBadgeView(toolbar.getContext())
                    .bindTarget(toolbar)
                    .setGravityOffset(5, 25, true)
                    .setBadgeGravity(Gravity.END | Gravity.BOTTOM);
        }
        // Without a summary, the current number is set again so a badge hidden by onSwitchLeave
        // shows again.
        if (mHomeInfo != null) {
            mToolbarMsg.setBadgeNumber(mHomeInfo.UnAuditClassCount > 0 ? -1 : 0);
        } else {
            mToolbarMsg.setBadgeNumber(mToolbarMsg.getBadgeNumber());
        }
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {
        // Hides the toolbar badge without animation when leaving the tab.
        mToolbarMsg.hide(false);
    }

    //</editor-fold desc="实现 NavigatorMenu">

    //<editor-fold desc="ListViewItemClick">

    @Override
    public void onItemClick(ItemResourceFound item, int position) {
        // All tabs share one viewer typed on ItemResourceFound, so for the club and rank tabs the
        // item argument is ignored and position indexes mGroups or mRanks.
        if (mRadioButtonId == R.id.fih_radio_club) {
            if (mGroups != null) {
                mGroups.get(position).startPager(this);
            }
        } else if (mRadioButtonId == R.id.fih_radio_rank) {
            startFragment(GroupRankUserFragment.class, "EXTRA_DATA", mRanks.get(position));
        } else {
            if (item != null) {
                item.startPager(this);
            }
        }
    }

    @Override
    public boolean onItemLongClick(ItemResourceFound item, int i) {
        // In debug builds a long press opens the item's pager with the extra true flag; the press
        // is always consumed.
        if (App.app().isDebug() && item != null) {
            item.startPager(this, true);
        }
        return true;
    }

    //</editor-fold desc="ListViewItemClick">

    //<editor-fold desc="点击 menu">

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Scanning runs only after the camera permission check passes; the scan result comes back
        // through QrCodeScanEvent.
        if (itemId == R.id.titlebar_scan) {

            doCameraWithPermissionCheck(() -> startActivity(ScanQrCodeActivity.class));

        } else if (itemId == R.id.titlebar_classes) {
            startFragment(ClassManagerFragment.class);
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(QrCodeScanEvent event) {
        // The scanned text is handed to the app's doQuickMark with this fragment.
        App.app().doQuickMark(this, event.result.getText());
    }

    //</editor-fold desc="点击 menu">

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(HomeRefreshEvent event) {
        // Triggers the same reload path as pull-to-refresh.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassApplyAuditEvent event) {
        // One audit handled lowers the pending count, never below zero; when it drops from 1 to 0
        // the toolbar badge clears and the menu badge is updated to 0.
        if (mHomeInfo != null && mHomeInfo.UnAuditClassCount > 0){
            mHomeInfo.UnAuditClassCount--;
            if (mToolbarMsg != null) {
                mToolbarMsg.setBadgeNumber( mHomeInfo.UnAuditClassCount > 0 ? -1 : 0 );
            }
            MenuBadgeSupportLayout.putMenuBadge("班级管理", mHomeInfo.UnAuditClassCount);
        }
    }
}
