/*
 * Shows a pack before the user has joined it, with a bottom button that either buys or signs up.
 * After the inherited load it fills the title, counts and button state from ResourcePackInfo. A
 * click sends paid packs to the purchase page. For free packs it checks the login user's name and
 * GroupId, and after a successful sign-up it opens the study page in its own place.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.flyco.roundview.RoundTextView;

@StatusBarPaddingType(Toolbar.class)
@BindLayout(R.layout.fragment_detail_pack_preview)
public class DetailResourcePackPreviewFragment extends DetailResourcePackFrameFragment {

    /**
     * Kept for its delegate, which is used to gray the background whenever sign-up is waiting for
     * review.
     */
    @BindView(R.id.pack_buy)
    private RoundTextView mBuyButton;

    @BindClick(R.id.pack_buy)
    public void onBuyResClick() {
        // mResData is read without a null check, so this handler relies on the pack having loaded
        // before the button is clicked.
        if (mResData.Price > 0) {
            startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_DATA", mResData.Price);
        } else {
            // Reads the logged-in user; an empty GroupId counts as a missing class.
            UserInfo info = App.app().getLoginUser().UserInfo;
            boolean ClassNameUncomplete = TextUtils.isEmpty(info.GroupId);
            boolean NameUncomplete = !(info.Name != null && info.Name.matches("^([\\u4e00-\\u9fa5]{2,6})$"));
            //1.姓名空 班级空
            //2.姓名非法 班级空
            //3.姓名非法 班级合法
            //4.姓名合法 班级空
            if (ClassNameUncomplete && NameUncomplete) {
                // Both fields fail, so the dialog opens the profile page with both field keys to
                // fill.
                $.dialog(this).builder().message("你的个人资料缺少“姓名“和”班级”信息或“姓名”填写不规范！点击“确定”按钮进入“我的资料”页面补充完善“姓名”和“班级”信息后再来报名。")
                        .button("取消")
                        .button("确定", (DialogInterface.OnClickListener) (dialog, which) -> startPager(MineInformationFragment.class, "EXTRA_DEPUTY", new String[]{"Name", "ClassName"}))
                        .show();
            } else if (NameUncomplete) {
                // Only the name fails; the class is set.
                $.dialog(this).builder().message("你的个人资料缺少“姓名”填写不规范！点击“确定”按钮进入“我的资料”页面补充完善“姓名”信息后再来报名。")
                        .button("取消")
                        .button("确定", (DialogInterface.OnClickListener) (dialog, which) -> startPager(MineInformationFragment.class, "EXTRA_DEPUTY", new String[]{"Name"}))
                        .show();
            } else if (ClassNameUncomplete) {
                $.dialog(this).builder().message("你的个人资料缺少“班级”信息！点击“确定”按钮进入“我的资料”页面补充完善“班级”信息后再来报名。")
                        .button("取消")
                        .button("确定", (DialogInterface.OnClickListener) (dialog, which) -> startPager(MineInformationFragment.class, "EXTRA_DEPUTY", new String[]{"ClassName"}))
                        .show();
            } else {
                // Both checks passed: after confirmation, signResourcePack runs through the task
                // builder behind a wait dialog, passing the user's GroupId.
                $.dialog(this).builder().title("报名确认").message("确定要报名学习【" + mResName + "】吗？").button("取消")
                        .button("报名", (DialogInterface.OnClickListener) (dialog, which) -> $.task().builder().wait(this, "报名")
                                .load(() -> $.service3.signResourcePack(mResId, info.GroupId))
                                .loadSuccess((result) -> {
                                    // A non-empty msg means the sign-up waits for review, so the
                                    // button is locked and grayed as in onTaskLoaded and the
                                    // message is shown. An empty msg means the sign-up took effect
                                    // at once.
                                    if (!TextUtils.isEmpty(result.msg)) {
                                        $(R.id.pack_buy).text("报名审核中").enabled(false);
                                        $.toaster(this).builder().longer().msg(result.msg).show();
                                        mBuyButton.getDelegate().setBackgroundColor(ContextCompat.getColor($.app, com.valnora.R.color.colorGray));
                                    } else {
                                        $.toaster(this).builder().msg("报名成功").show();
                                        // The study page opens with the same pack id, name and
                                        // group, and then this preview closes.
                                        startFragment(DetailResourcePackStudyFragment.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_GROUP", mGroupId);
                                        finish();
                                    }
                                }).post())
                        .show();
            }
        }
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo data) {
        super.onTaskLoaded(data);

        mToolbar.setTitle(data.Name);

        //按钮文字
        if (data.Price > 0) {
            $(R.id.pack_buy).text("购买");
            $(R.id.pack_buy_count).text("已购买 %d", data.EnrollCount);
            $(R.id.pack_price).html("<big><big><big>%s</big></big></big> 元", data.getPrice()).visible(data.Price > 0);
        } else {
            // IsAuditting marks a free pack whose sign-up is already under review, so the button
            // gets the same gray, disabled state that the click handler sets.
            if (data.IsAuditting) {
                $(R.id.pack_price).gone();
                $(R.id.pack_buy_count).text("已报名 %d", data.SignedCount);
                $(R.id.pack_buy).text("报名审核中").enabled(false);
                mBuyButton.getDelegate().setBackgroundColor(ContextCompat.getColor($.app, com.valnora.R.color.colorGray));
            } else {
                $(R.id.pack_price).gone();
                $(R.id.pack_buy).text("报名学习");
                $(R.id.pack_buy_count).text("已报名 %d", data.SignedCount);
            }
        }
        $(R.id.pack_play_count).text("查看 %d", data.PlayCount);
        $(R.id.pack_radio_resources).text("课件(%d)", data.ResCount);
        $(R.id.pack_radio_comment).text("讨论(%d)", data.RemarkCount);

        // Reflects the collect state in the toolbar toggle.
        $(R.id.toolbar_collect).checked(data.IsCollect);
    }

}
