/*
 * Lists the notes on the current resource, with the total shown in a header, and lets the user
 * post a new note from a bottom input panel. Each load reads the total from the result's msg field
 * when it is all digits and keeps it in count. onViewCreated and onTaskLoadedRefresh then write
 * count into the header. Posting runs in order: the panel listener validates the input,
 * $.uploadTask handles the images and voices as res_note, and its callback passes the resulting
 * lists to submitTask. submitTask posts the note and refreshes the list on success.
 */
package cn.renvalor.study.fragment.resource.document;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteResourceAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.resource.note.Note;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;

import java.util.List;

@BindLayout(R.layout.fragment_detail_document_notes)
@ItemsHeader(R.id.fddn_header_lyt)
public class DetailDocumentChildNotesFragment extends DetailChildBaseFragment<Note> {

    /**
     * Holds the last total parsed from msg. It is 0 before any load and keeps its previous value
     * when msg is null or not purely digits.
     */
    private int count = 0;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Shows 0, or the total from an earlier load, until the first refresh completes.
        $(R.id.fddn_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<Note> onTaskLoadList(Paging paging) throws Exception {
        ApiResult<List<Note>> result = $.requireBody($.service3.getResNoteList(mResId, ServicePage.from(paging)).execute());
        // msg 中携带笔记总数
        if (result.msg != null && result.msg.matches("\\d+")) {
            // E.g. msg "25" sets count to 25, while "ok" leaves it unchanged. A digit string
            // beyond int range makes parseInt throw, which fails the load.
            count = Integer.parseInt(result.msg);
        }
        return result.parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Note> datas) {
        // The base class handles the list first, then the header gets the count that this same
        // task parsed in onTaskLoadList.
        super.onTaskLoadedRefresh(task, datas);
        $(R.id.fddn_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int viewType) {
        return new ListNoteResourceAdapter.NoteItem();
    }

    /**
     * Runs the post in a background task behind a wait dialog. On failure a dialog offers two
     * choices. 取消 passes the lists to $.deleteVoices and $.deleteImages. 重试 calls submitTask again
     * with the same content and lists, so the upload step is not repeated. On success only the
     * voices are deleted, and onRefresh reloads the notes and count.
     */
    private void submitTask(String content, boolean share, List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提交笔记").working(() -> {
            ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
            $.requireBody($.service3.postResNote(mResId, mPackId, content, -1, share, urls).execute()).parser();
        }).exception(false, e -> {
            $.dialog(this).builder().title("提交失败").message($.error().message(e, "提交失败"))
                    .button("取消", (dialog, which) -> {
                        $.deleteVoices(voices);
                        $.deleteImages(images);
                    }).button("重试", (dialog, which) -> submitTask(content, share, images, voices)).show();
        }).success(() -> {
            $.deleteVoices(voices);
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("在此记录你的想法（至少4个字）");
        // The share toggle is shown here, and its value reaches postResNote through submitTask.
        builder.showShare(true);
        builder.setListener((images, voices, content, more, pager, share) -> {
            // Empty text with no voice is rejected. Otherwise, text of length 0 (voice only) or at
            // least 4 passes, so 1 to 3 characters are rejected: "abc" shows 笔记至少四个字. The listener
            // returns true only once the upload has started.
            if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入评论内容");
            } else if (content.length() <= 0 || content.length() >= 4) {
                $.uploadTask(this, UploadFileType.res_note, images, voices, (i, v) -> submitTask(content, share, i, v));
                return true;
            } else {
                toast("笔记至少四个字");
            }
            return false;
        });
        try {
            // If showing the panel throws, the exception is only printed and the user gets no
            // panel.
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
