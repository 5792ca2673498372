/*
 * Lists the user's practice and exam records in pages, with a title bar keyword search that saves
 * the query and refreshes the list. A tapped record that passes its own code check is routed to
 * one of five screens, chosen by its in-study flag, resource type and completion. All rows use the
 * shared exam-record item viewer.
 */
package cn.renvalor.study.fragment.index.mine.practice;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListExampleRecordAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.ExamineNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;
import cn.renvalor.study.fragment.example.ExampleResultFragment;
import cn.renvalor.study.fragment.example.ExampleSkeletonFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.ExampleRecord;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_example_record)
@StatusBarPaddingType(Toolbar.class)
public class MinePracticeRecordFragment extends ApItemsFragment<ExampleRecord> {

    //标题栏模块
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    //搜索文字
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The keyword is saved only on a search click. The list then reloads from the first page,
        // and later pages reuse the same keyword.
        mSearchLayout.setOnSearchClickListener(view -> {
            //保存搜索关键字
            mQueryText = mSearchLayout.getQueryText();
            //刷新列表
            onRefresh();
        });
    }

    //点击列表item事件
    @Override
    public void onItemClick(ExampleRecord item, int position) {
        // Nothing opens unless the record's code check, given this fragment, returns true.
        if (item.checkNormalCode(this)) {
            // In-study records are checked first and pass the whole record, not just its Id, under
            // the extra the in-study screen requires.
            if (item.IsExamInStudy) {
                startFragment(MinePracticeInStudyFragment.class, "EXTRA_DATA", item);
            } else if (item.ResType == 1) {
                // Resource type 1 opens the example flow. A finished record shows its result, and
                // an unfinished one opens the skeleton screen with main value 5.
                if (item.IsOver) {
                    startFragment(ExampleResultFragment.class, "EXTRA_DATA", item.Id, "EXTRA_DEPUTY", true);
                } else {
                    startFragment(ExampleSkeletonFragment.class, "EXTRA_DATA", item.Id, "EXTRA_MAIN", 5);
                }
            } else {
                // Any resource type other than 1 takes the exam flow. For example, type 2 that is
                // not finished opens the notes screen with main value 2, and a finished one opens
                // the exam result.
                if (item.IsOver) {
                    startFragment(ExamineResultFragment.class, "EXTRA_DATA", item.Id, "EXTRA_DEPUTY", true);
                } else {
                    startFragment(ExamineNotesFragment.class, "EXTRA_DATA", item.Id, "EXTRA_MAIN", 2);
                }
            }
        }
    }

    @Override
    public List<ExampleRecord> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3
                .listMyExampleRecord(mQueryText, ServicePage.from(paging))
                .execute()).parser();
    }

    //创建列表item视图
    @Override
    public ItemViewer<ExampleRecord> newItemViewer(int type) {
        // Every view type gets a new instance of the same shared record item viewer.
        return new ListExampleRecordAdapter.ExamRecordItem();
    }
}
