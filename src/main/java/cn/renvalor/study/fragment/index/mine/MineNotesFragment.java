/*
 * Lists the user's notes page by page, filtered by a search text. The query comes from the
 * optional EXTRA_DATA extra and is shown in the search bar. Each search click copies the bar's
 * text back into mQueryText and refreshes, so onTaskLoadList sends the new query with the current
 * paging. Tapping a note opens its attached resource.
 */
package cn.renvalor.study.fragment.index.mine;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteMineAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

/**
 * 我的笔记
 */
@BindLayout(R.layout.fragment_mine_notes)
@StatusBarPaddingType(Toolbar.class)
public class MineNotesFragment extends ApItemsFragment<NoteMine> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Starts as an empty string; the extra, when given, replaces it as the first query.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        this.mSearchLayout.setQueryText(this.mQueryText);
        this.mSearchLayout.setOnSearchClickListener(ob -> {
            // The text is read only when search is clicked, so typing alone does not reload the
            // list.
            this.mQueryText = this.mSearchLayout.getQueryText();
            this.onRefresh();
        });
    }

    @Override
    public List<NoteMine> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listMyNote(this.mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<NoteMine> newItemViewer(int viewType) {
        return new ListNoteMineAdapter.NoteItem();
    }

    @Override
    public void onItemClick(NoteMine note, int position) {
        // Only notes with an attachment and a non-empty ResId can be opened. The attachment is
        // marked free before it is opened; any other note just shows a toast.
        if (note.Attachment != null && !TextUtils.isEmpty(note.Attachment.ResId)) {
            note.Attachment.IsFree = true;
            note.Attachment.startPager(this);
        } else {
            toast("缺少资源ID，无法跳转，请联系服务接口开发人员");
        }
    }

}
