/*
 * Paged list of notes for a resource, with a count header and an input bar for writing new notes.
 * Each page load reads a total from the response's msg field into count, which the header shows
 * after a refresh. A new note goes through the bottom input dialog, an upload of its images and
 * voices, then submitTask, which posts it and reloads, offering retry or cleanup on failure.
 * Tapping a note with a position posts a VideoSkipRequestEvent.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteResourceAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.resource.note.Note;
import cn.renvalor.study.widget.GsyVideoPlayer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;

import java.util.List;

@ItemsHeader(R.id.fdvn_header_lyt)
@BindLayout(R.layout.fragment_detail_video_notes)
public class DetailVideoChildNotesFragment extends DetailChildBaseFragment<Note> {

    /**
     * Total note count parsed from the server message; stays 0 until a response carries digits.
     */
    private int count = 0;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fdvn_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @Override
    public List<Note> onTaskLoadList(Paging paging) throws Exception {
        ApiResult<List<Note>> result = $.requireBody($.service3.getResNoteList(mResId, ServicePage.from(paging)).execute());
        // Only all-digit messages are parsed, e.g. "12" sets 12, while other text leaves the
        // previous count.
        if (result.msg != null && result.msg.matches("\\d+")) {
            count = Integer.parseInt(result.msg);
        }
        return result.parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Note> result) {
        super.onTaskLoadedRefresh(task, result);
        // The header is updated only after a refresh, not when later pages load.
        $(R.id.fdvn_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int viewType) {
        return new ListNoteResourceAdapter.NoteItem();
    }

    @Override
    public void onItemClick(Note model, int position) {
        super.onItemClick(model, position);
        // Needs both a display string and a positive position before asking to jump.
        if (model != null
                && !TextUtils.isEmpty(model.PositionStr)
                && model.Position > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, model.Position, true));
        }
    }

    private void submitTask(String content, int playTime, boolean share, List<String> imageIds, List<String> voiceIds) {
        // Posts the note in the background behind a waiting dialog; the uploaded file ids are
        // already known here.
        $.task().builder(this).wait(this, "提交笔记").working(() -> {
            ServiceFileUrls urls = ServiceFileUrls.from(imageIds, voiceIds);
            $.requireBody($.service3.postResNote(mResId, mPackId, content, playTime, share, urls).execute()).parser();
        }).exception(false, e -> $.dialog(this).builder()
                .title("提交失败")
                .message($.error().message(e, "提交失败"))
                .button("取消", (dialog, which) -> {
                    // Cancel deletes the uploaded voices and images; retry calls this again with
                    // the same ids, so nothing is uploaded twice.
                    $.deleteVoices(voiceIds);
                    $.deleteImages(imageIds);
                })
                .button("重试", (dialog, which) -> submitTask(content, playTime, share, imageIds, voiceIds))
                .show()
        ).success(() -> {
            // Only voice files are deleted here; the input is cleared and the list reloads to show
            // the new note.
            $.deleteVoices(voiceIds);
            $(R.id.fdvn_note_input).text("");
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        // Play time is taken when the input bar opens, so the note records that moment and not the
        // time of submission.
        int playTime = GsyVideoPlayer.getLastPlayTime();
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("在此记录你的想法（至少4个字）");
        builder.showShare(true);
        builder.showRecord(true);
        builder.setListener((images, voices, content, duration, useTime, share) -> {
            // Rejects input with neither text nor voice, and text of 1 to 3 characters; e.g. "abc"
            // is refused, while empty text with a voice passes.
            if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入评论内容");
                return false;
            }
            if (content.length() > 0 && content.length() < 4) {
                toast("笔记至少四个字");
                return false;
            }
            $.uploadTask(this, UploadFileType.res_note, images, voices, (imageIds, voiceIds) -> {
                // -1 is sent when the user chose not to attach the play time.
                int newPlayTime = useTime ? playTime : -1;
                submitTask(content, newPlayTime, share, imageIds, voiceIds);
            });
            return true;
        });
        builder.show(getChildFragmentManager());
    }

    @Override
    public boolean needInputBar() {
        // Always requests the input bar, which showInputBar fills with the note dialog.
        return true;
    }
}
