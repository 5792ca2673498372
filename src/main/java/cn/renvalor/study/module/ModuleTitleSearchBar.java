package cn.renvalor.study.module;

import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfSoftInput;
import com.andframe.listener.SafeListener;
import com.andframe.module.AbstractViewModule;

/**
 * Toolbar search module that exposes the query text and a search button click.
 */
@BindLayout(R.id.toolbar_search_layout)
public class ModuleTitleSearchBar extends AbstractViewModule {
    @BindView(R.id.toolbar_search_search)
    private View mBtSearch;
    @BindView
    private EditText mEtQueryTest;

    /**
     * Reads the bound EditText, so it needs the module's views to be bound first.
     */
    public String getQueryText() {
        return mEtQueryTest.getText().toString();
    }

    public void setOnSearchClickListener(View.OnClickListener l) {
        // Wraps the caller's listener so that after super.onClick runs, the soft keyboard for the
        // query field is hidden.
        mBtSearch.setOnClickListener(new SafeListener(l) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AfSoftInput.hideSoftInput(mEtQueryTest);
            }
        });
    }

    public void setQueryText(String query) {
        mEtQueryTest.setText(query);
    }
}
