/*
 * Search entry page that loads hot and recent keywords for one search context, then sends a chosen
 * or typed keyword to that context's result page. The context code mSearchFrom comes from an
 * optional extra, defaults to 1, and is passed to service3.getSearchKey. onTaskLoaded then builds
 * one adapter for the hot-key grid and one for the history grid. Pressing search or tapping a word
 * in either grid all lead into openResultFragment. That method picks the result fragment by the
 * same code and passes the keyword as its EXTRA_DATA.
 */
package cn.renvalor.study.fragment.index.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexMessageFragment;
import cn.renvalor.study.fragment.index.find.FindGroupFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineResourceSearchResultFragment;
import cn.renvalor.study.fragment.index.news.NewsSearchResultFragment;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_find_search)
@StatusBarPaddingType(Toolbar.class)
public class HomeSearchFragment extends ApStatusFragment<SearchKey> {

    @BindView(R.id.ffs_grid_history)
    private GridView mGvHistory;
    @BindView(R.id.ffs_grid_hotag)
    private GridView mGvHotTag;
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Selects both which keywords the server returns and which result page opens; values 1 to 5
     * are handled, and any other code still loads keywords but opens nothing on search.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private int mSearchFrom = 1;

    /**
     * Kept after onTaskLoaded so item clicks can map a grid position back to its keyword; both
     * stay null until that load finishes.
     */
    private ListItemAdapter<String> mHotTagAdapter;
    private ListItemAdapter<String> mHistoryAdapter;

    @BindViewCreated
    private void onCreate() {
        // Reads the bar's text at click time, so whatever is typed when search is pressed becomes
        // the keyword, empty text included.
        mSearchLayout.setOnSearchClickListener(view -> openResultFragment(mSearchLayout.getQueryText()));
    }

    @Override
    public SearchKey onTaskLoading() throws Exception {
        return $.requireBody($.service3.getSearchKey(mSearchFrom).execute()).parser();
    }

    @Override
    public void onTaskLoaded(SearchKey data) {
        mGvHotTag.setAdapter(mHotTagAdapter = new SearchKeyAdapter(data.HotSearchKeys));
        mGvHistory.setAdapter(mHistoryAdapter = new SearchKeyAdapter(data.LastSearchKeys));
    }

    @BindItemClick(R.id.ffs_grid_hotag)
    public void onHotTagItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list given to the hot-tag grid, so the tapped cell's word
        // becomes the keyword.
        openResultFragment(mHotTagAdapter.get(position));
    }

    @BindItemClick(R.id.ffs_grid_history)
    public void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        openResultFragment(mHistoryAdapter.get(position));
    }

    private void openResultFragment(String keyword) {
        // The Chinese comments name each context: 1 my space, 2 messages, 3 home, 4 discover, 5
        // news. For example, code 4 opens FindGroupFragment, which then runs its first search with
        // this keyword.
        if (mSearchFrom == 1) {
            // 我的空间
            startFragment(MineResourceSearchResultFragment.class, "EXTRA_DATA", keyword);
        } else if (mSearchFrom == 2) {
            // 消息
            startFragment(IndexMessageFragment.IndexMessageFindFragment.class, "EXTRA_DATA", keyword);
        } else if (mSearchFrom == 3) {
            // 首页
            startFragment(HomeSearchResultFragment.class, "EXTRA_DATA", keyword);
        } else if (mSearchFrom == 4) {
            // 发现
            startFragment(FindGroupFragment.class, "EXTRA_DATA", keyword);
        } else if (mSearchFrom == 5) {
            // 资讯
            startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", keyword);
        }
    }

    /**
     * One-line word cells shared by both grids; each cell is a TextView built in code rather than
     * inflated from a layout.
     */
    private static class SearchKeyAdapter extends ListItemAdapter<String> {

        SearchKeyAdapter(List<String> data) {
            super(data);
        }

        @Override
        public ItemViewer<String> newItemViewer(int viewType) {
            return new ItemViewer<String>() {
                @Override
                public void onBinding(View view, String item, int position) {
                    $.query(view).text(item);
                }

                @Override
                public View onCreateView(Context context, ViewGroup group) {
                    // Padding is 15 left and right and 10 top and bottom, with color and size
                    // taken from the shared content-text resources.
                    return $.query(new TextView(context))
                            .padding(15f, 10f, 15f, 10f)
                            .textColorId(com.valnora.R.color.colorTextContent)
                            .textSizeId(com.valnora.R.dimen.dimenTextContent)
                            .view();
                }
            };
        }

    }

}
