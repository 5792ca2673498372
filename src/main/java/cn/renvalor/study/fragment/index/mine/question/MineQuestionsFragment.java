/*
 * Lists the user's own questions page by page, filtered by a text that can arrive as the optional
 * EXTRA_DATA extra or be typed into the title search bar. Each search click copies the bar's text
 * into mQueryText and refreshes, so onTaskLoadList reloads with the new filter. Tapping an item
 * opens its attachment's pager, but only when the attachment has a resource id.
 */
package cn.renvalor.study.fragment.index.mine.question;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionMineAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.question.QuestionMine;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_questions)
@StatusBarPaddingType({Toolbar.class})
public class MineQuestionsFragment extends ApItemsFragment<QuestionMine> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText="";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Puts the incoming filter into the bar so the visible text matches what the first load
        // sends.
        mSearchLayout.setQueryText(mQueryText);
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public List<QuestionMine> onTaskLoadList(Paging paging) throws Exception {
        // Sends the current filter and the page built by ServicePage.from, then parses the body
        // taken by requireBody into this page's items.
        return $.requireBody($.service3.listMyQuestion(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<QuestionMine> newItemViewer(int viewType) {
        return new ListQuestionMineAdapter.QuestionItem();
    }

    @Override
    public void onItemClick(QuestionMine entity, int pos) {
        // A null attachment or an empty ResId cannot be opened, so a toast asks the user to
        // contact the service interface developers instead.
        if (entity.Question.Attachment == null || TextUtils.isEmpty(entity.Question.Attachment.ResId)) {
            toast("缺少资源ID，无法跳转，请联系服务接口开发人员");
        } else {
            // IsFree is set on this entity's attachment right before startPager reads it, and it
            // stays set afterwards.
            entity.Question.Attachment.IsFree = true;
            entity.Question.Attachment.startPager(this);
        }
    }
}
