/*
 * Lists the notes attached to a learning resource, each showing the author, time, text, position,
 * voice clips and image grid. All rows use the one NoteItem viewer bound to item_notes_resource.
 * Visibility of the position line, grid and voice buttons is recomputed on each bind from the
 * Note's fields.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.note.Note;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

/**
 * 教材笔记列表
 */

public class ListNoteResourceAdapter extends ListItemAdapter<Note> {
    public ListNoteResourceAdapter(List<Note> list) {
        super(list);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int viewType) {
        return new NoteItem();
    }


    /**
     * Row viewer for a single Note.
     */
    @BindLayout(R.layout.item_notes_resource)
    public static class NoteItem extends ListItemViewer<Note> {

        @BindView
        NineSquareView mNineGridView;
        @BindView
        VoiceButtons mVoices;
        @BindView(R.id.lin_description)
        TextView mTvContent;

        @Override
        public void onBinding(Note item, int position) {
            $(R.id.lin_avatar).avatar(item.HeadUrl);
            $(R.id.lin_title).text(item.Name);
            $(R.id.lin_time).text(item.NoteTime);
            // The content is prefixed with two spaces before @-mentions and emoji are converted
            // for mTvContent.
            $(R.id.lin_description).text($.markAtAndEmoji(mTvContent, "  " + item.Content));
            // The position line is hidden when PositionStr is empty; the text is still set either
            // way.
            $(R.id.lin_assistant).visible(!TextUtils.isEmpty(item.PositionStr)).text(item.PositionStr);
            // Grid visibility is toggled on the lin_nine_grid view, while attach below runs on
            // every bind, even with no attachments.
            $(R.id.lin_nine_grid).visible(item.attaches().size() > 0);
            $(mVoices).visible(item.hasVoices());
            if (item.hasVoices()) {
                mVoices.setVoices(item.VoiceList);
            }
            mNineGridView.attach(item);
        }
    }
}
