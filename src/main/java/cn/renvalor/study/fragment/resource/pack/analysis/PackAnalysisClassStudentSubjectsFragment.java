/*
 * Shows the questions of one exam paper a student took, each with its number, its text and a right
 * or wrong icon. The exam id and a ready-made title arrive as extras from
 * PackAnalysisClassStudentListFragment. onTaskLoadList fetches all questions in one call and keeps
 * the response in model. onTaskLoadedRefresh then puts that response's percentage in the toolbar
 * action.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentPaperSubject;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 学情统计 - 班级学情统计 - 学生学情统计 - 试卷详情
 */
@BindLayout(R.layout.fragment_pack_analysis_class_list)
@StatusBarPaddingType(Toolbar.class)
@ItemsSinglePage
public class PackAnalysisClassStudentSubjectsFragment extends ApItemsFragment<StudyStudentPaperSubject> {

    @BindView
    private Toolbar mToolbar;
    /**
     * Holds the prebuilt student-and-paper title from the list page, which is used as is.
     */
    @InjectExtra(EXTRA_MAIN)
    private String mTitle;
    @InjectExtra(EXTRA_DATA)
    private String mExamId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mTitle);
    }

    @Override
    public ItemViewer<StudyStudentPaperSubject> newItemViewer(int viewType) {
        return new ListItemViewer<StudyStudentPaperSubject>(R.layout.item_analysis_common_subject) {
            @Override
            public void onBinding(StudyStudentPaperSubject item, int position) {
                // SortNo is formatted with %d, so a SortNo of 3 gives "第3题".
                $(R.id.item_common_name).text("第%d题", item.SortNo);
                $(R.id.item_common_content).text(item.Title);
                // IsCorrect alone picks between the right and wrong icons; there is no third
                // state.
                $(R.id.item_common_icon).image(
                        item.IsCorrect ? R.mipmap.ic_subject_right :
                                R.mipmap.ic_subject_wrong);
            }
        };
    }

    /**
     * Kept between the load and refresh callbacks so the toolbar can show the response's
     * percentage; it keeps its previous value when a response is null.
     */
    private StudyClassList<StudyStudentPaperSubject> model;

    /**
     * The paging argument is not passed on: the service is given only the exam id and returns the
     * whole paper at once, in line with the single-page annotation on the class.
     */
    @Override
    public List<StudyStudentPaperSubject> onTaskLoadList(Paging paging) throws Exception {
        List<StudyStudentPaperSubject> items = new LinkedList<>();
        StudyClassList<StudyStudentPaperSubject> list = $.service31.getStudyClassStudentAllExamSubList(mExamId);
        if (list != null){
            model = list;
            items.addAll(list.PageData);
        }
        return items;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<StudyStudentPaperSubject> items) {
        super.onTaskLoadedRefresh(task, items);
        // Only updates the action text after a successful load that produced a response.
        if (task.success() && model != null){
            $(R.id.toolbar_action).text(model.getPercent());
        }
    }
}
