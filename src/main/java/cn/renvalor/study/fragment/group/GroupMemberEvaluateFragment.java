/*
 * Shows one group member's evaluation messages and lets a manager post a new evaluation through a
 * bottom input dialog. onViewCreated builds a detached form panel whose pickers write straight
 * into the shared mPost. onInputPanelClick hands that panel to the dialog and checks the text, the
 * model and every visible form row. It then uploads the attachments and calls submitTask, which
 * posts mPost and refreshes the list when the post succeeds.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupPostMessage;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_member_evaluate)
@StatusBarPaddingType(Toolbar.class)
public class GroupMemberEvaluateFragment extends ApItemsFragment<GroupMessage> {
    @InjectExtra("EXTRA_DATA")
    private GroupMemberItem mMember;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    @BindView
    private Toolbar mToolbar;

    private GroupPostMessage mPost = new GroupPostMessage();
    private View mPanelView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The injected extras are read here without null checks, so the caller must supply both
        // the member and the group data.
        mToolbar.setTitle(mMember.Name);

        mPost.acceptUserId = mMember.UserId;
        GroupData.GroupConfig config = mExhibition.GroupConfig;
        List<GroupData.TypeName> types = config.CheckTypeNames;

        // CheckType 1 shows only the grade row and CheckType 2 shows only the score row; for any
        // other value both rows stay hidden.
        $(R.id.member_evaluate_panel_level).toParent().mixPrev().visible(config.CheckType == 1);
        $(R.id.member_evaluate_panel_score).toParent().mixPrev().visible(config.CheckType == 2);
        if (config.CheckType == 2) {
            //评分类型时，分数默认为60分
            mPost.gradeScoreValue = 60;
            $(R.id.member_evaluate_panel_score).text("60分");
        }

        // The panel is kept in mPanelView because onInputPanelClick later passes this same view
        // instance to the dialog, and every form query below runs against it.
        mPanelView = $(R.id.member_evaluate_panel).breakView();

        ViewerWrapper wrapper = new ViewerWrapper(mPanelView);
        ApCommonBarBinder binder = new ApCommonBarBinder(wrapper).setSmart(true);

        //评分等级选择
        binder.select(R.id.member_evaluate_panel_level, "优", "良", "中", "差")
                .bind((b, v, pos) -> mPost.gradeScoreValue = pos + 1);

        //分数
        String[] scores = new String[100];
        // Fills 100 labels from "1分" to "100分". Picker position p then stores p + 1, so position
        // 59 stores 60, which matches the default set above.
        for (int index = 0; index < 100; index++) {
            scores[index] = String.format(Locale.CHINA, "%d分", index + 1);
        }
        binder.select(R.id.member_evaluate_panel_score, scores)
                .bind((b, v, pos) -> mPost.gradeScoreValue = pos + 1);

        //是否分享
        binder.select(R.id.member_evaluate_panel_share, "不分享", "分享")
                .bind((b, v, pos) -> mPost.shareFlag = pos);

        // The close binder is created first because the start callback below captures it.
        ApCommonBarBinder.DateBinder close = binder.date(R.id.member_evaluate_panel_close)
                .bind((b, d) -> mPost.endDate = AfDateFormat.format("yyyy-MM-dd", d));
        ApCommonBarBinder.DateBinder start = binder.date(R.id.member_evaluate_panel_start)
                .bind((b, d) -> {
                    mPost.startDate = AfDateFormat.format("yyyy-MM-dd", d);
                    // If no end date has been chosen yet, the close date is preset to 100 hours
                    // after the start: 100 × 3,600,000 ms, which is 4 days and 4 hours later.
                    if (mPost.endDate == null) {
                        close.value(new Date(d.getTime() + 100L * 60 * 60 * 1000));
                    }
                });
        //月度考核日期
        binder.month(R.id.member_evaluate_panel_month).format("y-M")
                .bind((b, d) -> mPost.month = AfDateFormat.format("yyyy年MM月", d));

        //开始日期需早于结束日期
        start.verifyBefore(close);
        close.verifyAfter(start);

        //考核类型选择
        if (types != null && types.size() > 0) {
            // The picker labels follow the order of types, so a picker position indexes types
            // directly in the callback.
            String[] items = $.query(types).map(t -> t.Name).toArrays(new String[0]);
            // The default is the first type with ChatType 1. When there is only one type the
            // predicate is true for it, so that type becomes the default whatever its ChatType.
            GroupData.TypeName value = $.query(types)
                    .firstOrNull(t -> t.ChatType == 1 || types.size() == 1);
            ApCommonBarBinder.SelectBinder select = binder.select(R.id.member_evaluate_panel_type, items);
            select.bind((b, v, pos) -> {
                // Changing the type resets the post to that type and clears the share, score and
                // level labels. The row checks below read mPost.chatType after this reset: 21
                // shows the month row and 20 shows the start and close rows.
                mPost.reset(types.get(pos).ChatType);
                $(mPanelView).query(R.id.member_evaluate_panel_share).text("");
                $(mPanelView).query(R.id.member_evaluate_panel_score).text("");
                $(mPanelView).query(R.id.member_evaluate_panel_level).text("");

                $(mPanelView).query(R.id.member_evaluate_panel_month).text("")
                        .toParent().mixPrev().visible(mPost.chatType == 21);
                $(mPanelView).query(R.id.member_evaluate_panel_start, R.id.member_evaluate_panel_close).text("")
                        .toParent().mixPrev().visible(mPost.chatType == 20);
            });
            // If no default type was found, nothing is preselected and mPost keeps its initial
            // state.
            if (value != null) {
                select.value(value.Name);
                mPost.reset(value.ChatType);
            }
            //如果只有一个类型则隐藏下拉
            if (types.size() == 1) {
                // The type row is hidden along with its next sibling view.
                $(mPanelView).query(R.id.member_evaluate_panel_type)
                        .toParent().mixNext().gone();
            }
        }

    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        // Loads one page of check messages addressed to this member under the group
        // configuration's Id.
        List<GroupMessage> messages = $.requireBody(
                $.service3.listGroupMemberCheckMsg(mExhibition.GroupConfig.Id, mMember.UserId,
                        ServicePage.from(paging)).execute()
        ).parser();
        return messages;
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> items) {
        // The adapter is also stored in mAdapter.
        mAdapter = new ListGroupMessageAdapter(items);
        return mAdapter;
    }

    @BindClick(R.id.fgme_toolbar_right_input)
    private void onInputPanelClick() {
        // The month and date rows follow the current type each time the panel opens.
        $(mPanelView).query(R.id.member_evaluate_panel_month).toParent().mixPrev().visible(mPost.chatType == 21);
        $(mPanelView).query(R.id.member_evaluate_panel_start, R.id.member_evaluate_panel_close).toParent().mixPrev().visible(mPost.chatType == 20);

        // The month, date and other rows remain in mPanelView between openings, so values entered
        // earlier are still there when the dialog opens again.
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceGroup);
        builder.setHint("内容至少8个字");
        builder.setView(mPanelView);
        builder.setListener((images, voices, content, plus, nums, texts) -> {
            mPost.content = content;
            // Checks run in order and stop at the first failure, returning false. A post with no
            // text and no voice clips is rejected, and text of 1 to 7 characters is rejected. For
            // example, "abcdefg" (7) fails and an 8-character text passes.
            if (!ModelChecker.check(this, mPost)) {
                return false;
            } else if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入内容");
                return false;
            } else if (content.length() > 0 && content.length() < 8) {
                toast("内容至少8个字符");
                return false;
            }
            // The panel's tag serves as a shared flag for the loop below. It starts at false, and
            // the first visible row with an empty label sets it to true, so only one toast is
            // shown however many rows are empty.
            mPanelView.setTag(false);
            // Only TextViews under the panel's second child are checked, and only those whose
            // direct parent is visible count as required.
            $(mPanelView).toChildren().toChild(1).foreach(TextView.class, v -> {
                ViewParent parent = v.getParent();
                if (parent instanceof View
                        && mPanelView.getTag().equals(false)
                        && ((View) parent).getVisibility() == View.VISIBLE
                        && v.getText().length() == 0) {
                    toast("请先完善信息");
                    mPanelView.setTag(true);
                }
            });
            if (mPanelView.getTag().equals(false)) {
                mPost.acceptUserId = mMember.UserId;
                // The images and voices are uploaded first, and submitTask receives the uploaded
                // lists. Returning true reports acceptance right away, before the upload finishes.
                $.uploadTask(this, UploadFileType.res_quest, images, voices,
                        (ims, vcs) -> submitTask(mPost, ims, vcs));
                return true;
            }
            return false;
        });
        try {
            // Any exception thrown while showing the dialog is caught and only its stack trace is
            // printed.
            builder.show(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the post as a background task behind a "提交" wait indicator. The post is turned into a
     * map and sent with the uploaded file URLs to the group configuration's Id.
     */
    private void submitTask(GroupPostMessage post, List<String> imgs, List<String> voices) {
        $.task().builder(this).wait(this, "提交")
                .load(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(imgs, voices);
                    return $.requireBody($.service3.postGroupMessage(mExhibition.GroupConfig.Id, AfJsoner.toMap(post), urls).execute()).parser();
                })
                .exception(false, (e) -> {
                    // On failure, "取消" deletes the uploaded images, and "重试" calls submitTask
                    // again with the same post and the same uploaded lists, so nothing is uploaded
                    // a second time.
                    $.dialog(this).builder().title("提交失败").message($.error().message(e, "提交失败"))
                            .button("取消", (d, w) -> {
                                $.deleteImages(imgs);
                            })
                            .button("重试", (d, w) -> {
                                submitTask(post, imgs, voices);
                            })
                            .show();
                })
                .loadSuccess(false, (result) -> {
                    // On success, the uploaded voices are deleted. A String result is shown as the
                    // toast; any other result shows "提交成功". The list is then refreshed so the new
                    // message appears.
                    $.deleteVoices(voices);
                    if (result instanceof String) {
                        toast(result.toString());
                    } else {
                        toast("提交成功");
                    }
                    onRefresh();
                })
                .post();
    }

}
