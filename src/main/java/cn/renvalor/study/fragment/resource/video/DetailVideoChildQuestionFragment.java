/*
 * Shows the question-and-answer list for one video resource and lets the user post a new question.
 * Each paged load goes through onTaskLoadList, which also reads a total from the server message
 * into count. The header label is redrawn from count when the view is created and after each
 * refresh. Tapping a question that carries a playback position posts an event asking the player to
 * jump there. showInputBar collects text, images and voices, uploads the files, then submitTask
 * posts the question and refreshes the list on success.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionAnswerAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.widget.GsyVideoPlayer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;

import java.util.List;

@BindLayout(R.layout.fragment_detail_video_question)
@ItemsHeader(R.id.fdvq_header_lyt)
public class DetailVideoChildQuestionFragment extends DetailChildBaseFragment<QuestionAnswer> {

    /**
     * Total question count shown in the header; it stays 0 until a load returns an all-digit
     * message, and keeps its last value when a later message is not all digits.
     */
    private int count = 0;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Draws the header with the current count, which is still 0 here because no load has run
        // yet.
        $(R.id.fdvq_list_count).html("<font color='#%s'>%d</font> 条", R.color.colorOrange, count);
    }

    @Override
    public List<QuestionAnswer> onTaskLoadList(Paging paging) throws Exception {
        ApiResult<List<QuestionAnswer>> result = $.requireBody($.service3.listResQuestion(mResId, ServicePage.from(paging)).execute());
        // Only an all-digit message is taken as the total, e.g. "12" sets count to 12, while "12条"
        // or null leaves it unchanged.
        if (result.msg != null && result.msg.matches("\\d+")) {
            count = Integer.parseInt(result.msg);
        }
        return result.parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<QuestionAnswer> items) {
        super.onTaskLoadedRefresh(task, items);
        // Redrawn after the load so the header shows the count that onTaskLoadList just stored.
        $(R.id.fdvq_list_count).html("<font color='#%s'>%d</font> 条", R.color.colorOrange, count);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int itemType) {
        return new ListQuestionAnswerAdapter.QuestionItem();
    }

    @Override
    public void onItemClick(QuestionAnswer item, int position) {
        super.onItemClick(item, position);
        // A skip is requested only when the question has both a non-empty position text and a
        // positive position, e.g. Position 95 posts a skip to 95 for mResId.
        if (item != null && item.Question != null && !TextUtils.isEmpty(item.Question.PositionStr) && item.Question.Position > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, item.Question.Position, true));
        }
    }

    /**
     * time is a playback position or -1; images and voices are the uploaded file lists passed in
     * from showInputBar.
     */
    private void submitTask(String content, int time, List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提问").working(() -> {
            return $.requireBody($.service3.postResQuestion(mResId,
                    mPackId, content, time, ServiceFileUrls.from(images, voices)).execute()).parser();
        }).exception(false, (e) -> {
            $.dialog(this).builder().title("提交失败").message(
                    $.error().message(e, "提交失败")
            ).button("取消", (v, i) -> {
                // On cancel the local voice and image files are removed, since no retry will use
                // them.
                $.deleteVoices(voices);
                $.deleteImages(images);
            }).button("重试", (v, i) -> {
                // Retry re-runs the whole request with the same content, time and files, which is
                // why the files are kept until cancel or success.
                submitTask(content, time, images, voices);
            }).show();
        }).success(() -> {
            // 删除语音文件
            $.deleteVoices(voices);
            // Reloads the list so the new question and the updated count appear.
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        // The play time is read when the panel opens, so the question is tied to that moment even
        // if playback moves on while the user types.
        final int time = GsyVideoPlayer.getLastPlayTime();
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("提问内容至少4个字");
        builder.showRecord(true);
        builder.setListener((images, voices, content, isVoice, isCurrentProgress, isVoiceSeparate) -> {
            // Rejects a post that has neither text nor a voice recording; returning false rejects
            // the input.
            if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入问题内容");
                return false;
            }
            int length = content.length();
            // Text of 1 to 7 characters is refused, e.g. "好问题" (3); empty text only gets this far
            // when a voice exists.
            if (length > 0 && length < 8) {
                toast("问题至少八个字");
                return false;
            }
            // Files are uploaded first, and the callback submits with the uploaded lists. The time
            // is passed only when the user chose the current progress, otherwise -1.
            $.uploadTask(this, UploadFileType.res_quest, images, voices, (imgs, vocs) -> {
                submitTask(content, isCurrentProgress ? time : -1, imgs, vocs);
            });
            return true;
        });
        // Errors from showing the dialog are printed and ignored, so the panel simply does not
        // appear.
        try {
            builder.show(getChildFragmentManager());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean needInputBar() {
        return true;
    }

}
