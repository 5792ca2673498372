package cn.renvalor.study.fragment.index.message;

import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMessageAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.message.MessageAction.Action;

import com.andframe.annotation.mark.MarkCache;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.impl.viewer.ViewerWrapper;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.List;
import java.util.Locale;

@MarkCache
@BindLayout(R.layout.fragment_message_list)
public class MessageListFragment extends ApItemsFragment<Message> {

    private View mPanelView;
    private int selectValue;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mPanelView = $(R.id.message_panel).breakView();
        ApCommonBarBinder barBinder = new ApCommonBarBinder(new ViewerWrapper(mPanelView)).setSmart(true);
        String[] scores = new String[100];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = String.format(Locale.CHINA, "%d分", i + 1);
        }
        barBinder.select(R.id.message_panel_score, scores).bind((bar, text, position) -> selectValue = position + 1);

        barBinder.select(R.id.message_panel_level, Action.Evaluation.selects).bind((bar, text, position) -> selectValue = position + 1);

        barBinder.select(R.id.message_panel_approve, Action.Approve.selects).bind((bar, text, position) -> selectValue = position + 2);

        barBinder.select(R.id.message_panel_audit, Action.Audit.selects).bind((bar, text, position) -> selectValue = position + 2);
    }

    @Override
    public String getCacheKey(MarkCache markCache) {
        return super.getCacheKey(markCache) + App.app().getLoginUser().UserId;
    }

    @Override
    public List<Message> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listMyMessage("", ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<Message> newItemViewer(int viewType) {
        return new ListMessageAdapter.MessageItem();
    }

    @Override
    public void onItemClick(Message item, int index) {
        if (item.getAction().isEnable()) {
            BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
            builder.setHint("内容至少8个字");
            if (item.getAction() == Action.Evaluation) {
                selectValue = 0;
                if (item.Action_2.GroupInfo.Option == 2) {
                    if (item.Action_2.GroupInfo.CheckType == 1) {
                        $(mPanelView).query(R.id.message_panel_level).text("").toPrev().text(item.getActionTitle()).toParent().visible();
                        $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_score_bar, R.id.message_panel_audit_bar).gone();
                    } else {
                        selectValue = 60;
                        $(mPanelView).query(R.id.message_panel_score).text("60分").toPrev().text(item.getActionTitle()).toParent().visible();
                        $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_audit_bar, R.id.message_panel_level_bar).gone();
                    }
                    builder.setView(mPanelView);
                } else {
                    builder.setTitle(item.getActionTitle());
                }
            } else if (item.getAction() == Action.Approve) {
                selectValue = 0;
                $(mPanelView).query(R.id.message_panel_approve).text("").toPrev().text(item.getActionTitle()).toParent().visible();
                $(mPanelView).query(R.id.message_panel_score_bar, R.id.message_panel_audit_bar, R.id.message_panel_level_bar).gone();
                builder.setView(mPanelView);
            } else if (item.getAction() == Action.Audit) {
                selectValue = 0;
                $(mPanelView).query(R.id.message_panel_audit).text("").toPrev().text(item.getActionTitle()).toParent().visible();
                $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_score_bar, R.id.message_panel_level_bar).gone();
                builder.setView(mPanelView);
            } else {
                builder.setTitle(item.getActionTitle());
            }
            builder.setListener((imgs, voice, content, position, other, text) -> {
                if (TextUtils.isEmpty(content) && voice.size() == 0) {
                    toast("请先输入内容");
                    return false;
                } else if (content.length() > 0 && content.length() < 8) {
                    toast("内容不能少于8个字符");
                    return false;
                } else if (item.getAction().needSelect() && selectValue == 0) {
                    toast("请先选择" + item.getActionTitle());
                    return false;
                } else {
                    $.uploadTask(this, UploadFileType.msg_answer, imgs, voice, (images, voices) ->
                            submitTask(item, content, images, voices));
                }
                return true;
            });
            try {
                builder.show(getChildFragmentManager());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.MsgBody.Attachment != null) {
            item.MsgBody.Attachment.startPager(this);
        } else if (item.Quote != null && item.Quote.Attachment != null) {
            item.Quote.Attachment.startPager(this);
        }
    }

    private void submitTask(Message message, String content, List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提交").working(() -> {
            int option = 0;
            if (message.Action_2.GroupInfo != null) {
                option = message.Action_2.GroupInfo.Option;
            }
            ServiceFileUrls file = ServiceFileUrls.from(images, voices);
            $.requireBody($.service3.postMsgReply(
                    message.MsgBody.Id, content, message.Action_2.Code, option, selectValue, file)
                    .execute()).parser();

        }).exception(false, (e) -> {
            $.dialog(this).builder().title("提交失败")
                    .message($.error().message(e, "提交失败"))
                    .button("取消", (dialog, which) -> $.deleteImages(images))
                    .button("重试", (d, w) -> submitTask(message, content, images, voices))
                    .show();
        }).success(() -> {
            onRefresh();
            $.deleteVoices(voices);
        }).post();
    }
}
