/*
 * Offers a search start page for the user's resources: it loads the past search keys, shows them
 * as plain text cells in the history grid, and forwards either a tapped key or the typed query to
 * MineResourceSearchResultFragment as EXTRA_DATA. onTaskLoading fetches the keys, and onTaskLoaded
 * builds the adapter that the grid's click handler later reads by position.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_home_search)
@StatusContentViewId(R.id.fhs_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class MineResourceSearchFragment extends ApStatusFragment<List<String>> implements
        android.widget.AdapterView.OnItemClickListener {

    @BindViewModule(R.id.fhs_grid_history)
    private ItemsViewer mGvHistory;
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Kept so onItemClick can look up the tapped key by position; it is null until onTaskLoaded
     * has run.
     */
    private ListItemAdapter<String> mHotTagAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setOnSearchClickListener(v -> startFragment(
                MineResourceSearchResultFragment.class, "EXTRA_DATA", mSearchLayout.getQueryText()));
        // The fragment itself is the grid's click listener, and onItemClick below handles the
        // clicks.
        mGvHistory.setOnItemClickListener(this);
    }

    @Override
    public void onTaskLoaded(List<String> result) {
        mGvHistory.setAdapter(mHotTagAdapter = new ListItemAdapter<String>(result) {
            @Override
            public ItemViewer<String> newItemViewer(int type) {
                return new ItemViewer<String>() {
                    @Override
                    public void onBinding(View layout, String item, int position) {
                        $.query(layout).text(item);
                    }

                    @Override
                    public View onCreateView(Context context, ViewGroup parent) {
                        // Each cell is a bare TextView padded 15 horizontally and 10 vertically,
                        // styled with the shared content text color and size.
                        return $.query(new TextView(context))
                                .padding(15f, 10f, 15f, 10f)
                                .textColorId(com.valnora.R.color.colorTextContent)
                                .textSizeId(com.valnora.R.dimen.dimenTextContent)
                                .view();
                    }
                };
            }
        });
    }

    @Override
    public List<String> onTaskLoading() throws Exception {
        // Calls getSearchKey with 1 and keeps only the LastSearchKeys list of the parsed body.
        return $.requireBody($.service3.getSearchKey(1).execute()).parser().LastSearchKeys;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the result page with the tapped key as the query.
        startFragment(MineResourceSearchResultFragment.class, "EXTRA_DATA", mHotTagAdapter.get(position));
    }
}
