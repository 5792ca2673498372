/*
 * Builds the "mine" tab: a collapsing header with the user's avatar, name, grade, coins, score and
 * a daily sign-in button, above bars that each open another fragment. onViewCreated binds the
 * UserInfo the App already holds and measures the header and toolbar heights. Those heights drive
 * the scroll listener that fades the toolbar and the pull listener that stretches the background.
 * A refresh loads a fresh UserInfo in onTaskLoading; onTaskLoaded rebinds it and stores it back in
 * the App, and login, profile-update and company events rebind the same views on the main thread.
 * Sign-in success saves the day under a per-user cache key, which updateIsDaySign reads so a
 * same-day rebind still shows the signed state.
 */
package cn.renvalor.study.fragment.index;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import cn.renvalor.study.$;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.app.AppCompanySelectedEvent;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.app.AppAboutFragment;
import cn.renvalor.study.fragment.app.AppScanFragment;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.index.mine.MineNotesFragment;
import cn.renvalor.study.fragment.index.mine.MinePostAdviseFragment;
import cn.renvalor.study.fragment.index.mine.MineRechargeFragment;
import cn.renvalor.study.fragment.index.mine.MineTestAuthFragment;
import cn.renvalor.study.fragment.index.mine.MineTestDynamicFragment;
import cn.renvalor.study.fragment.index.mine.MineTodayTaskFragment;
import cn.renvalor.study.fragment.index.mine.MineTrainFragment;
import cn.renvalor.study.fragment.index.mine.practice.MinePracticeRecordFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionCollectFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineCollectResourceFragment;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.BlurBitmap;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindTitleBarMenu(R.menu.menu_index_mine)
@BindLayout(R.layout.fragment_index_mine)
@StatusBarPadding(R.id.index_mine_header_lyt)
@StatusBarPaddingType(Toolbar.class)
public class IndexMineFragment extends IndexBaseFragment<UserInfo> {

    /**
     * Cache key for the date of the last successful sign-in. The constructor appends the user id
     * so each account on the device keeps its own date; the key stays the bare prefix when no user
     * exists at construction.
     */
    private String KEY_LAST_SIGN_TIME = "LastDaySignTime";

    @BindView
    private RefreshLayout mRefreshLayout;
    @BindView
    private NestedScrollView mScrollView;
    @BindView
    private Toolbar mToolbar;
    @BindViewModule
    private ModuleUserGrade mQqGrade;
    @BindView
    private RoundTextView mTvDaySign;
    @BindView
    private ImageView mAvatar;
    /**
     * Header and toolbar heights are measured once in onViewCreated. Their difference is the
     * scroll distance over which the toolbar fades in.
     */
    private int mHeightHeader;
    private int mHeightToolbar;
    /**
     * Combined byte size of the image and document disk caches, last measured by updateCachesSize;
     * onCachesClick reads it to decide whether there is anything to clear.
     */
    private long mCacheSize;

    public IndexMineFragment() {
        // Any failure reading the user is reported and leaves the default key, so construction
        // itself never fails.
        try {
            UserInfo userInfo = App.app().getUserInfo();
            if (userInfo != null) {
                KEY_LAST_SIGN_TIME = "LastDaySignTime" + userInfo.UserId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            $.error().handle(e, "IndexMineFragment.IndexMineFragment");
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // 初始化分享
        $(R.id.mine_bar_share_lyt).mixPrev().visible($.shareApp);
        // 缓存大小
        updateCachesSize();
        // 绑定用户
        bindUser(App.app().getUserInfo());
        // Toolbar初始化
        mToolbar.setTitle(App.app().getAppName());
        mToolbar.inflateMenu(R.menu.menu_index_mine);
        $(mToolbar).query(ImageView.class).width(55f);
        // The toolbar starts fully transparent and only appears through the scroll listener below;
        // its measured height feeds the fade range.
        mHeightToolbar = $(mToolbar).alpha(0f).measure().y;
        mHeightHeader = $(R.id.index_mine_header_lyt).measure().y;
        // Sizing the background to the header height makes it cover the header exactly before any
        // scroll or pull.
        $(R.id.mine_background).height(mHeightHeader);
        // 获取公司用户信息
        Company company = Network.loadOrgan();
        // A stored company is applied only when custom companies are allowed. It goes through the
        // same handler as a selection event, which replaces the title and logo.
        if (Network.canCustomCompany() && company != null) {
            on(new AppCompanySelectedEvent(company));
        }
        // 注册bar事件
        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.fragment(R.id.mine_notes_lyt, MineNotesFragment.class);
        binder.fragment(R.id.mine_bar_task_lyt, MineTodayTaskFragment.class);
        binder.fragment(R.id.mine_bar_advise_lyt, MinePostAdviseFragment.class);
        binder.fragment(R.id.mine_bar_about_lyt, AppAboutFragment.class);
        binder.fragment(R.id.mine_train_lyt, MineTrainFragment.class);
        binder.fragment(R.id.mine_practice_lyt, MinePracticeRecordFragment.class);
        binder.fragment(R.id.mine_collect_resource_lyt, MineCollectResourceFragment.class);
        binder.fragment(R.id.mine_collect_question_lyt, MineQuestionCollectFragment.class);
        // The update bar shows the current version, and tapping it starts an update check with
        // argument true.
        binder.text(R.id.mine_bar_update_value).value(App.app().getVersion()).click(R.id.mine_bar_update_lyt)
                .start(() -> $.update().checkUpdate(true));
        binder.fragment(R.id.mine_bar_test_auth_lyt, MineTestAuthFragment.class);
        binder.fragment(R.id.mine_bar_test_dynamic_lyt, MineTestDynamicFragment.class);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Alpha is scrollY divided by (header − toolbar), clamped to [0,1]. For example,
            // header 600 and toolbar 150 give a range of 450; scrollY 225 yields 0.5, and 450 or
            // more yields 1.
            float alpha = Math.max(0f, Math.min(1, scrollY * 1f / (mHeightHeader - mHeightToolbar)));
            // A negative top margin equal to the scroll moves the background up with the content.
            $(R.id.mine_background).marginTop(-scrollY);
            // Below 0.1 alpha the toolbar is marked invisible instead of being drawn nearly
            // transparent.
            $(mToolbar).alpha(alpha).invisible(alpha < 0.1);
            // Menu clicks reach onMenuItemClick only once the toolbar is more than half opaque;
            // below that the listener is cleared, so taps on the faint menu do nothing.
            mToolbar.setOnMenuItemClickListener(alpha > 0.5f ? this : null);
        });
        mRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset,
                    int headerHeight, int extendHeight) {
                // While the refresh header is pulled by offset pixels, the sign-in button and
                // header info are translated by −offset and the background grows by offset. At
                // offset 0 all three return to their measured state.
                $(mTvDaySign).translationY(-offset);
                $(R.id.mine_header_info).translationY(-offset);
                $(R.id.mine_background).height(mHeightHeader + offset);
            }
        });
        // 注销
        $(R.id.mine_bar_logout_lyt).visible(App.app().isDebug())
                .clicked(view -> $.dialog(this).builder().title("温馨提示")
                        .message("确认要注销登录，回到登录页面吗？")
                        .button("取消", null)
                        .button("注销", (dialogInterface, which) -> App.app().logout())
                        .show());
        // Debug-only long press on the avatar opens recharge. Returning true consumes the long
        // press, so the avatar's normal click does not also fire.
        if (App.app().isDebug()) {
            $(R.id.mine_avatar).longClicked(view -> {
                startFragment(MineRechargeFragment.class);
                return true;
            });
        }
    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        // While this tab is active the passed-in toolbar is hidden; onSwitchLeave makes it visible
        // again.
        $(toolbar).gone();
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {
        $(toolbar).visible();
    }

    /**
     * A null user hides the user panel and resets the avatar to the default image; otherwise every
     * header and bar view is filled from the user.
     */
    private void bindUser(UserInfo user) {
        $(R.id.mine_user_panel).visible(user != null);
        if (user != null) {
            // This must run before the sign-in text and colour are set, because it may turn
            // IsDaySign to true from the cached date.
            updateIsDaySign(user);
            // The blurred background view is measured first so the avatar is fetched at that size.
            Point point = $(R.id.mine_background_avatar).measure();
            $(R.id.mine_avatar).avatar(user.HeadUrl);
            $(R.id.mine_header_name).text(user.Name);
            $(R.id.mine_header_level).text(user.GradeName);
            $(R.id.mine_bar_task_value).text("%d项未完成", user.NoFinishedTaskCount);
            $(R.id.mine_header_daysign).text(user.IsDaySign ? "已签" : "签到").alpha(user.IsDaySign ? 0.7f : 1f);
            $(R.id.mine_header_coin).html("学币  <font color='#%s'>%s</font>  积分  <font color='#%s'>%d</font>",
                    com.valnora.R.color.colorOrange, user.getCoin(), "F9BF1C", user.Score);
            // Each test bar shows only for a positive count, the divider only when both counts are
            // positive, and the panel when either is. For example, AuditCount 2 and TestCount 0
            // show the audit bar and the panel but no divider.
            $(R.id.mine_bar_test_auth).text("%d条", user.AuditCount).toParent().visible(user.AuditCount > 0);
            $(R.id.mine_bar_test_dynamic).text("%d门", user.TestCount).toParent().visible(user.TestCount > 0);
            $(R.id.mine_bar_test_div).visible(user.AuditCount > 0 && user.TestCount > 0);
            $(R.id.mine_bar_test_panel).visible(user.AuditCount > 0 || user.TestCount > 0);
            mTvDaySign.getDelegate()
                    .setBackgroundColor(getResources().getColor(user.IsDaySign ? com.valnora.R.color.gray_light : com.valnora.R.color.colorOrange));
            mQqGrade.setGrade(user.GradeIconCount);
            if (!TextUtils.isEmpty(user.HeadUrl)) {
                // The avatar is fetched again at the measured size and blurred into the header
                // background. The getContext check skips this when the fragment is no longer
                // attached by the time loading completes.
                ImageLoader.getInstance().loadImage(user.HeadUrl, new ImageSize(point.x, point.y), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (getContext() != null && loadedImage != null) {
                            $(R.id.mine_background_avatar).image(BlurBitmap.blur(getContext(), loadedImage, 857874978));
                        }
                    }
                });
            }
        } else {
            $(R.id.mine_avatar).image(R.mipmap.image_avatar);
        }
    }

    /**
     * A true server flag is kept as is. Otherwise the cached date and today are compared as
     * formatted day strings; with no cached date, the epoch default never matches today.
     */
    private void updateIsDaySign(UserInfo user) {
        if (!user.IsDaySign) {
            Date date = $.cache().getDate(KEY_LAST_SIGN_TIME, new Date(0));
            String dayDate = AfDateFormat.DATE.format(date);
            String today = AfDateFormat.DATE.format(new Date());
            if (TextUtils.equals(dayDate, today)) {
                user.IsDaySign = true;
            }
        }
    }

    @Override
    protected void onSwitchOver(int index) {
        super.onSwitchOver(index);
        // A switch-over with index above zero reloads the user info; index 0 gets only the base
        // handling.
        if (index > 0) {
            onRefresh();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View refreshLayout) {
        // Both managers return null, so this fragment supplies the base class with no refresh or
        // status layout manager of its own.
        return null;
    }

    @Override
    public StatusLayoutManager<?> initStatusLayoutManager(View statusLayout) {
        return null;
    }

    @Override
    public UserInfo onTaskLoading() throws Exception {
        // Exceptions from the user-info request propagate to the base task handling.
        return $.service3.userInfo();
    }

    @Override
    public void onTaskLoaded(UserInfo user) {
        super.onTaskLoaded(user);
        bindUser(user);
        // Storing the loaded user in the App lets the sign-in click and later reads of the App's
        // user see the fresh copy.
        App.app().setUserInfo(user);
    }

    @BindClick(R.id.mine_bar_share_app_lyt)
    public void onShareAppClick() {
        startFragment(AppScanFragment.class);
    }

    @BindClick(R.id.mine_header_daysign)
    public void onDaySignClick() {
        UserInfo userInfo = App.app().getUserInfo();
        // Once the user has signed in today, the click does nothing.
        if (!userInfo.IsDaySign) {
            // The response body is verified before success runs. The flag and cache date are then
            // set even if the fragment is recycled, but UI work and refresh requests run only
            // while it is not.
            $.task().builder(this)
                    .load(() -> $.requireBody($.service3.postDaySign().execute()).verify())
                    .loadSuccess(result -> {
                        userInfo.IsDaySign = true;
                        $.cache().put(KEY_LAST_SIGN_TIME, new Date());
                        if (!isRecycled()) {
                            // Calling the local event handler directly rebinds the header at once;
                            // requestUpdateUserInfo then asks the App for an updated user.
                            on(new UserInfoUpdatedEvent(userInfo));
                            App.app().requestUpdateUserInfo();
                            if (result.msg != null) {
                                // The dialog gets a single-space title and a button text chosen
                                // here. After posting to the decor view, the code walks its
                                // TextViews: the message gets a top margin and a success face, the
                                // button gets an orange pressed/normal background with white text,
                                // and the blank title is hidden.
                                Dialog dialog = $.dialog(getContext()).showDialog(" ", result.msg, "我知道了", null);
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    // 对话框显示后调整提示语、按钮与空标题的样式
                                    window.getDecorView().post(() -> $.query(dialog.getWindow().getDecorView()).query(TextView.class).foreach(TextView.class,
                                            view -> {
                                                if (view.getText().equals(result.msg)) {
                                                    $.query(view).marginTop(10f).drawablePadding(10f).drawableTop(R.mipmap.dialog_success_face);
                                                } else if ("我知道了" == view.getText()) {
                                                    StateListDrawable background = new StateListDrawable();
                                                    background.addState(new int[]{android.R.attr.state_pressed},
                                                            getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                                                    background.addState(new int[]{},
                                                            getResources().getDrawable(com.valnora.R.color.colorOrange));
                                                    $.query(view).background(background).textColorId(com.andframe.R.color.white);
                                                } else if (" " == view.getText()) {
                                                    view.setVisibility(View.GONE);
                                                }
                                            }));
                                }
                            } else {
                                // Without a server message, a plain toast confirms the sign-in.
                                toast("签到成功");
                            }
                        }
                    })
                    .exception(e -> toast($.error().message(e, "签到失败")))
                    .post();
        }
    }

    @BindClick({R.id.mine_avatar, R.id.mine_header_level})
    public void onAvatarClick() {
        startFragment(MineInformationFragment.class);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        startFragment(MineInformationFragment.class);
        // Both branches open the profile page; returning false reports the item as not consumed.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserLoginEvent event) {
        // A login event carrying no user leaves the header untouched.
        if (event.user != null) {
            bindUser(event.user.UserInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserInfoUpdatedEvent event) {
        bindUser(event.userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(AppCompanySelectedEvent event) {
        // The company name replaces the app name in the title, and the toolbar's ImageView is
        // resized and given the company's logo.
        mToolbar.setTitle(event.company.Name);
        $(mToolbar).query(ImageView.class).size(24f, 24f).margin(10f, 0f, 10f, 0f)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .image(event.company.pathTitlerLogo());
    }

    @BindClick(R.id.mine_bar_caches_lyt)
    private void onCachesClick() {
        // Clearing runs as a background task behind a wait dialog, and only when the last measured
        // size is positive. On success the size is measured again so the bar shows the new total.
        if (mCacheSize > 0) {
            $.task().builder().wait(this, "清除缓存").working(() -> {
                App.app().getImageDiskCache().clear();
                App.app().getDocumentDiskCache().clear();
            }).success(this::updateCachesSize).post();
        }
    }

    private void updateCachesSize() {
        ApDiskCache imageDiskCache = App.app().getImageDiskCache();
        ApDiskCache documentDiskCache = App.app().getDocumentDiskCache();
        // The total is the sum of both cache sizes formatted as a file size. If the image cache is
        // absent, the previous mCacheSize and label stay as they were.
        if (imageDiskCache != null) {
            mCacheSize = imageDiskCache.size() + documentDiskCache.size();
            $(R.id.mine_bar_caches).text(Formatter.formatFileSize(getContext(), mCacheSize));
        }
    }
}
