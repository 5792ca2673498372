/*
 * Lists the current user's notes, each with text, optional voice clips, an image grid and an
 * optional linked resource. There is a single view type, so every row is a NoteItem bound to
 * item_notes_mine. Each optional block is shown or hidden on every bind and filled only when it
 * has data, so recycled rows do not keep stale parts.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

/**
 * 我的笔记列表
 */

public class ListNoteMineAdapter extends ListItemAdapter<NoteMine> {
    public ListNoteMineAdapter(List<NoteMine> list) {
        super(list);
    }

    @Override
    public ItemViewer<NoteMine> newItemViewer(int viewType) {
        return new NoteItem();
    }

    @BindLayout(R.layout.item_notes_mine)
    public static class NoteItem extends ListItemViewer<NoteMine> {

        /**
         * Image grid, filled through attach(item) only when the note has attachments.
         */
        @BindView
        NineSquareView mNineGridView;
        @BindView
        VoiceButtons mVoiceButtons;

        /**
         * Passed to markAtAndEmoji so the converted content can be built for this TextView.
         */
        @BindView(R.id.item_note_content)
        TextView mTvContent;

        @Override
        public void onBinding(NoteMine item, int position) {
            $(R.id.item_note_date).text(item.Time);
            // If the converted content is empty, the content view is hidden in place of showing a
            // blank line.
            $(R.id.item_note_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Content));
            $(mVoiceButtons).visible(item.hasVoices());
            if (item.hasVoices()) {
                mVoiceButtons.setVoices(item.VoiceList);
            }
            // The attachment list is read once and used for both the visibility check and the
            // guard, so the grid is attached only when it will be visible.
            List<String> attachList = item.attaches();
            $(mNineGridView).visible(attachList.size() > 0);
            if (attachList.size() > 0) {
                mNineGridView.attach(item);
            }
            // The whole attachment block is hidden when Attachment is null; its fields are read
            // only inside the non-null branch.
            $(R.id.item_note_attach).visible(item.Attachment != null);
            if (item.Attachment != null) {
                $(R.id.item_note_attach_ico).avatar(item.Attachment.HeadUrl);
                // The position line is hidden when PositionStr is empty; otherwise it is wrapped
                // in 【】 brackets.
                $(R.id.item_note_attach_position).gone(TextUtils.isEmpty(item.Attachment.PositionStr))
                        .text("【%s】", item.Attachment.PositionStr);
                // ResType above 2 uses the content text color, while 2 or below uses blue.
                $(R.id.item_note_attach_name).text(item.Attachment.ResName)
                        .textColorId(item.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
            }
        }
    }
}
