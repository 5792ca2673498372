/*
 * Shows and edits the signed-in user's profile: the page starts from the cached UserInfo, reloads
 * it in onTaskLoading, and writes the result to the views in bindUserInfo and back to the App
 * cache. Each editable row is wired in initCommonBarBinder. A confirmed edit goes through
 * doUpdateUserInfo, which sends one property to the server and, in its success block, runs a
 * callback that patches mUserInfo (and sometimes mLoginUser) before caching it again. Results from
 * other pages arrive as EventBus events on the main thread and take the same update path. When the
 * optional mTasks list is given, each saved property is struck from it, and the page closes once
 * the list is empty.
 */
package cn.renvalor.study.fragment.index.mine;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.event.classes.ClassSelectedEvent;
import cn.renvalor.study.event.user.UserBindPhoneEvent;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.app.AppSelectCompanyFragment;
import cn.renvalor.study.fragment.classes.ClassCreateApplyFragment;
import cn.renvalor.study.fragment.classes.ClassSelectFragment;
import cn.renvalor.study.fragment.common.SelectRegionFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBoughtResourceFragment;
import cn.renvalor.study.fragment.user.UserBindPhoneFragment;
import cn.renvalor.study.fragment.user.UserChangePasswordFragment;
import cn.renvalor.study.fragment.user.UserImproveInfoFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.UploadFile;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.AppCommonBarBinder;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClickType;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApLoadFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的信息页面
 */
@BindLayout(R.layout.fragment_mine_information)
@StatusBarPaddingType(Toolbar.class)
public class MineInformationFragment extends ApLoadFragment<UserInfo> {

    /**
     * Filled from info.GradeIconCount in bindUserInfo.
     */
    @BindViewModule(R.id.mine_info_grade)
    private ModuleUserGrade mQqGrade;
    /**
     * Optional list of property names still to be filled in. doUpdateUserInfo removes each saved
     * name and finishes the page when none remain; when null or empty, no such tracking happens.
     */
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private List<String> mTasks;

    /**
     * Kept so onActivityResult can pass picker and crop results to the avatar row. It is set in
     * initCommonBarBinder, so onActivityResult depends on that having run.
     */
    private ApCommonBarBinder.ImageBinder mImageBinder;

    /**
     * Read once, when the fragment is constructed. Edits to the nickname, avatar and class are
     * copied into this object as well as into mUserInfo.
     */
    private final LoginUser mLoginUser = App.app().getLoginUser();
    /**
     * Starts as the cached profile so the page has data before the load finishes. It is replaced
     * by onTaskLoading and by UserInfoUpdatedEvent.
     */
    private UserInfo mUserInfo = App.app().getUserInfo();

    @Override
    public void onViewCreated() {
        // Set before the superclass setup runs, so the cached profile is already the model at that
        // point.
        setModel(mUserInfo);
        super.onViewCreated();
        // The row binders are built only after the superclass has prepared the view.
        this.initCommonBarBinder();
    }

    /**
     * 初始化CommonBarBinder，并绑定点击事件
     */
    private void initCommonBarBinder() {
        ApCommonBarBinder groupBinder = new AppCommonBarBinder(this);
        groupBinder.setSmart(true);
        groupBinder.setHintPrefix("设置");
        // Avatar row: the picked image goes through cut(512), and its path is handed to
        // doUploadAvatar. The returned binder is kept for onActivityResult.
        mImageBinder = groupBinder.image(R.id.mine_info_avatar).click(R.id.mine_info_avatar_lyt).cut(512).bind((binder, value) -> {
            //  上传头像
            doUploadAvatar(value);
        });
        // The user name must be non-empty and between 4 and 16 in the byte-based checks. Only
        // mUserInfo.LoginName is patched on success.
        groupBinder.text(R.id.mine_info_username).click(R.id.mine_info_username_lyt).hintResId(R.string.mine_info_username).verifyNoEmpty().verifyMinByte(4).verifyMaxByte(16).bind((binder, value) -> {
            //  设置用户名
            doUpdateUserInfo("LoginName", value, () -> this.mUserInfo.LoginName = value);
        });
        groupBinder.text(R.id.mine_info_name).click(R.id.mine_info_name_lyt).hintResId(R.string.mine_info_name).verifyPersonName().bind((binder, value) -> {
            //  设置昵称
            doUpdateUserInfo("Name", value, () -> {
                // The nickname is written to both mUserInfo and mLoginUser. The login name and sex
                // edits touch only mUserInfo.
                this.mUserInfo.Name = this.mLoginUser.Name = value;
            });
        });
        // The selected label text itself ("男" or "女") is sent and stored, not its position.
        groupBinder.select(R.id.mine_info_sex, "男", "女").click(R.id.mine_info_sex_lyt).hintResId(R.string.mine_info_sex).bind((binder, value, position) -> {
            //  设置性别
            doUpdateUserInfo("Sex", value, () -> this.mUserInfo.Sex = value);
        });

        //  其它跳转
        groupBinder.fragment(R.id.mine_info_mobile_lyt, UserBindPhoneFragment.class);
        groupBinder.fragment(R.id.mine_info_password_lyt, UserChangePasswordFragment.class);

        groupBinder.fragment(R.id.mine_info_score_lyt, MineTodayTaskFragment.class);
        groupBinder.fragment(R.id.mine_info_bought_lyt, MineBoughtResourceFragment.class);

        groupBinder.fragment(R.id.mine_info_company_lyt, AppSelectCompanyFragment.class);

        // The region is picked on another page, which reports back through RegionSelectedEvent.
        // The current region name is passed as the starting value.
        $(R.id.mine_info_region_lyt).clicked(v -> {
            //  选择区域
            startFragment(SelectRegionFragment.class, "EXTRA_DATA", this.mUserInfo.RegionName);
        });
        //noinspection ConstantConditions
        $(R.id.mine_info_company_lyt).mixNext().visible(Network.canCustomCompany());

        //  选择班级，二次确认
        $(R.id.mine_info_class_lyt).clicked(v -> {
            // A class can be set only once. A non-empty GroupId stops here with a notice instead
            // of opening the picker.
            if (!TextUtils.isEmpty(this.mUserInfo.GroupId)) {
                $.dialog(this).builder().title("").message("班级只能设置一次!").button("我知道了");
                return;
            }
            // The picker also gets an add action that opens the class-creation request page. The
            // picked class comes back as a ClassSelectedEvent.
            ClassSelectFragment.startWithAction(this, com.valnora.R.drawable.af_icon_add_svg, v1 -> {
                startPager(ClassCreateApplyFragment.class);
            });
        });
    }

    /**
     * Calls this.mImageBinder, so it relies on initCommonBarBinder having run; otherwise the field
     * is still null.
     */
    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        this.mImageBinder.onActivityResult(intent, requestCode, resultCode);
    }

    /**********************************************************
     *                         Event                          *
     **********************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassSelectedEvent event) {
        // A null model means no class was picked, so no confirmation dialog is shown.
        if (event.model != null) {
            $.dialog(event.fragment).builder().title("警告").message("班级只能设置一次！确定设置你的班级为“" + event.model.Name + "”吗？")
                    .button("取消").button("确定", (dialog, which) -> {
                // The property sent is "ClassName", but the value is the class Id. On success,
                // GroupId and ClassName are set in both mUserInfo and mLoginUser.UserInfo, and the
                // picker page (event.fragment) is closed.
                doUpdateUserInfo("ClassName", event.model.Id, () -> {
                    // Setting GroupId here is what makes the check in the class row refuse any
                    // later change.
                    this.mUserInfo.GroupId = this.mLoginUser.UserInfo.GroupId = event.model.Id;
                    this.mUserInfo.ClassName = this.mLoginUser.UserInfo.ClassName = event.model.Name;
                    event.fragment.finish();
                });
            });
        }
    }

    /**
     * A null user means the user logged out, so the page closes. A non-null user leaves it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserLoginEvent event) {
        //  登录状态变化
        if (event.user == null) {
            //  用户已登出，关闭本页
            finish();
        }
    }

    /**
     * Only the mobile text view changes; mUserInfo.MobileCode keeps its old value until the next
     * load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserBindPhoneEvent event) {
        //  手机绑定
        $(R.id.mine_info_mobile).text(event.phone);
    }

    /**
     * The server gets the joined region code, while only the readable full name is kept locally in
     * RegionName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(RegionSelectedEvent event) {
        //  区域选择完成
        //  保存修改的区域
        doUpdateUserInfo("Region", event.region.joinCode(), () -> this.mUserInfo.RegionName = event.region.getFullName());
    }

    /**
     * Replaces the model reference and rebinds the views. Unlike onTaskLoaded, it does not write
     * the App cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserInfoUpdatedEvent event) {
        this.mUserInfo = event.userInfo;
        this.bindUserInfo(this.mUserInfo);
    }


    /**********************************************************
     *                   Impl Http ApLoadFragment             *
     **********************************************************/

    @Override
    public UserInfo onTaskLoading() throws Exception {
        // Kept in mUserInfo as well as returned, so later edits patch the freshly loaded object.
        this.mUserInfo = $.service3.userInfo();
        return this.mUserInfo;
    }

    @Override
    public void onTaskLoaded(UserInfo info) {
        this.bindUserInfo(info);
        // The fresh profile replaces the App-wide cached copy after the views are bound.
        App.app().setUserInfo(info);
    }

    /**
     * Copies profile fields into the views. Coin and Score are turned into strings first, and the
     * bought count is formatted with "%d".
     */
    private void bindUserInfo(UserInfo info) {
        //  绑定 user info
        $(R.id.mine_info_name).text(info.Name);
        $(R.id.mine_info_username).text(info.LoginName);
        $(R.id.mine_info_avatar).avatar(info.HeadUrl);

        $(R.id.mine_info_level).text(info.GradeName);
        $(R.id.mine_info_coin).text(String.valueOf(info.Coin));

        $(R.id.mine_info_mobile).text(info.MobileCode);
        $(R.id.mine_info_region).text(info.RegionName);
        $(R.id.mine_info_class).text(info.ClassName);

        $(R.id.mine_info_score).text(String.valueOf(info.Score));
        $(R.id.mine_info_sex).text(info.Sex);
        //  已经购买数量
        $(R.id.mine_info_bought).text("%d", info.PayResCount);

        this.mQqGrade.setGrade(info.GradeIconCount);
    }

    /**
     * Only in debug builds: a long press on the toolbar opens the improve-info page for this user
     * id and closes this page.
     */
    @BindLongClickType(Toolbar.class)
    private void onToolbarLongClick() {
        if (App.app().isDebug()) {
            startFragment(UserImproveInfoFragment.class, "EXTRA_DATA", this.mUserInfo.UserId);
            finish();
        }
    }

    /**********************************************************
     *                         Widget                         *
     **********************************************************/

    @BindClick(R.id.mine_info_logout)
    private void onLogoutClick() {
        App.app().logout();
    }

    /**********************************************************
     *                         Http                           *
     **********************************************************/

    private void doUploadAvatar(final String path) {

        // Runs two requests in order inside load: first the file upload, then a profile update
        // that points HeadUrl at the uploaded URL. That URL is returned for loadSuccess.
        $.task().builder(this).wait(this, "上传头像").load(() -> {
            File file = new File(path);
            MediaType mediaType = MediaType.parse("multipart/form-data");
            RequestBody body = RequestBody.create(mediaType, file);
            // The upload type goes as its own multipart text part beside the file part.
            RequestBody stype = RequestBody.create(mediaType, UploadFileType.user_head.value);
            // The file is sent under the form field "file-0-4" with its own file name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file-0-4", file.getName(), body);
            UploadFile uploadFile = $.requireBody($.service3.upload(part, stype).execute()).parser();

            //  保存头像
            $.requireBody($.service3.updateUser("HeadUrl", uploadFile.FileUrl).execute()).parser();
            return uploadFile.FileUrl;

        }).loadSuccess(url -> {
            //  保存头像成功
            $(R.id.mine_info_avatar).avatar(url);
            // If mUserInfo is null, only the avatar view is updated and nothing is cached.
            if (this.mUserInfo != null) {
                this.mUserInfo.HeadUrl = url;
                this.mLoginUser.HeadUrl = url;
                App.app().setUserInfo(this.mUserInfo);
            }
        }).post();
    }

    /**
     * The varargs parameter works as one optional callback: only runs[0] is used, and any further
     * entries are ignored.
     */
    private void doUpdateUserInfo(final String property, final String value, final Runnable... runs) {
        $.task().builder(this).wait(this, "提交").working(() -> {
            //  提交用户数据修改
            $.requireBody($.service3.updateUser(property, value).execute()).parser();
        }).success(() -> {
            // The App cache is rewritten only when a non-null callback was given, after that
            // callback has patched the local fields.
            if (runs.length > 0 && runs[0] != null) {
                //  运行回调
                runs[0].run();
                //  更新缓存数据
                App.app().setUserInfo(this.mUserInfo);
            }
            // Example: with mTasks = [Name, Sex], saving Name leaves [Sex], and saving Sex then
            // empties the list and closes the page. A property that is not in the list changes
            // nothing.
            if (this.mTasks != null && this.mTasks.size() > 0) {
                this.mTasks.remove(property);
                if (this.mTasks.size() == 0) {
                    // 信息补全任务完成，关闭本页面
                    finish();
                }
            }
        }).post();
    }
}
