/*
 * Lists the questions asked on the current resource, with the total shown in a header, and lets
 * the user ask a new one from a bottom input panel. Each load takes the total from the result's
 * msg field when it is all digits and stores it in count. onViewCreated and onTaskLoadedRefresh
 * write count into the header. Asking runs in order: the panel listener validates the text,
 * $.uploadTask handles attachments as res_quest, and its callback hands the resulting lists to
 * submitTask. submitTask posts the question and refreshes on success.
 */
package cn.renvalor.study.fragment.resource.document;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionAnswerAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;

import java.util.List;

@BindLayout(R.layout.fragment_detail_document_question)
@ItemsHeader(R.id.fddq_header_lyt)
public class DetailDocumentChildQuestionFragment extends DetailChildBaseFragment<QuestionAnswer> {

    /**
     * Holds the last total parsed from msg; it is 0 until a load supplies digits, and non-numeric
     * msg values leave it unchanged.
     */
    private int count = 0;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Shows 0, or an earlier total, until the first refresh completes.
        $(R.id.fddq_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<QuestionAnswer> onTaskLoadList(Paging paging) throws Exception {
        ApiResult<List<QuestionAnswer>> result = $.requireBody($.service3.listResQuestion(mResId, ServicePage.from(paging)).execute());
        // msg 中携带问题总数
        if (result.msg != null && result.msg.matches("\\d+")) {
            // E.g. msg "7" sets count to 7. A digit string too large for int makes parseInt throw
            // and fails the load.
            count = Integer.parseInt(result.msg);
        }
        return result.parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<QuestionAnswer> datas) {
        // The header is written after the base class handles the list, using the count parsed by
        // the same task.
        super.onTaskLoadedRefresh(task, datas);
        $(R.id.fddq_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int viewType) {
        return new ListQuestionAnswerAdapter.QuestionItem();
    }

    /**
     * Same flow as for notes, but with no share flag. Failure offers 取消, which deletes the voices
     * and images, or 重试, which reposts the already-uploaded lists. Success deletes the voices and
     * reloads the list.
     */
    private void submitTask(String content, List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提问")
                .working(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
                    $.requireBody($.service3.postResQuestion(mResId
                            , mPackId, content, -1, urls).execute()).parser();
                }).exception(false, e -> {
            $.dialog(this).builder().title("提交失败").message($.error().message(e, "提交失败"))
                    .button("取消", (dialog, which) -> {
                        $.deleteVoices(voices);
                        $.deleteImages(images);
                    }).button("重试", (dialog, which) -> submitTask(content, images, voices)).show();
        }).success(() -> {
            $.deleteVoices(voices);
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("提问内容至少4个字");
        // The panel also reports a share value, but it is ignored here.
        builder.setListener((images, voices, content, more, pager, share) -> {
            // Empty text with no voice is rejected. Text of length 0 (voice only) or at least 8
            // passes, so 1 to 7 characters show 问题至少八个字. The listener returns true only when the
            // upload has started.
            if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入问题内容");
            } else if (content.length() <= 0 || content.length() >= 8) {
                $.uploadTask(this, UploadFileType.res_quest, images, voices, (i, v) -> submitTask(content, i, v));
                return true;
            } else {
                toast("问题至少八个字");
            }
            return false;
        });
        try {
            // A failure to show the panel is printed and otherwise ignored.
            builder.show(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needInputBar() {
        return true;
    }
}
