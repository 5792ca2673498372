/*
 * Lists everything for one paper of one class, either the paged score list when EXTRA_INDEX is 0
 * or the full subject list for any other index. onTaskLoadList picks the request by that index and
 * keeps the last non-null response in model. After a successful refresh the toolbar action shows
 * that response's percent. Tapping a student row opens the student's per-subject page, as on the
 * paper page.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerLines;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserScore;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperScoreUser;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.LinkedList;
import java.util.List;

@BindLayout(R.layout.fragment_pack_analysis_class_list)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassPaperListFragment extends ApItemsFragment<StudyClassCommonItem> {

	private static final String EXTRA_GROUP = "EXTRA_GROUP";

	@InjectExtra("EXTRA_DATA")
	private String mPackId;
	@InjectExtra(EXTRA_GROUP)
	private String mGroupId;
	@InjectExtra("EXTRA_DEPUTY")
	private String mClassName;
	@InjectExtra("EXTRA_INDEX")
	private int mAnalysisType;
	@InjectExtra("EXTRA_MAIN")
	private StudyClassMainPaper mPaper;
	// 数据源
	private StudyClassList<? extends StudyClassCommonItem> model;

	@BindView
	private Toolbar mToolbar;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		String[] titles = {"成绩单","题目解析"};
		// The index modulo 2 picks the title suffix, so 0 gives "成绩单" and 1 gives "题目解析".
		mToolbar.setTitle(mPaper.Name + "-" + titles[mAnalysisType % 2]);
	}

	@Override
	public ItemViewer<StudyClassCommonItem> newItemViewer(int type) {
		// Any positive index shows subject rows with the arrow hidden, and 0 shows student score
		// rows.
		return mAnalysisType > 0 ? new ItemViewerLines() {
			@Override
			public void onViewCreated() {
				super.onViewCreated();
				$(R.id.item_common_arrow).gone();
			}
		} : new ItemViewerUserScore();
	}

	@Override
	public List<StudyClassCommonItem> onTaskLoadList(Paging paging) throws Exception {
		LinkedList<StudyClassCommonItem> items = new LinkedList<>();
		StudyClassList<? extends StudyClassCommonItem> sources = null;
		// Only the score request is paged; the subject request takes no paging and returns the
		// whole list.
		if (mAnalysisType == 0) {
			sources = $.service31.getStudyClassPaperDetailScore(
					mPackId, mGroupId, mClassName, mPaper.ResId, ServicePage.from(paging));
		} else {
			sources = $.service31.getStudyClassPaperDetailSubject(
					mPackId, mGroupId, mClassName, mPaper.ResId);
		}
		// A null response gives an empty list and leaves model at the previous response.
		if (sources != null) {
			this.model = sources;
			items.addAll(sources.PageData);
		}
		return items;
	}

	@Override
	public boolean setNoMoreData(TaskWithPaging task, List<StudyClassCommonItem> result) {
		// The subject list, whose request returns everything, passes null instead of its result to
		// the end-of-data check; the paged score list passes its page.
		if (mAnalysisType != 0) {
			// Any index other than 0 takes the subject branch.
			return super.setNoMoreData(task, null);
		}
		return super.setNoMoreData(task, result);
	}

	@Override
	public void onTaskLoadedRefresh(TaskWithPaging task, List<StudyClassCommonItem> result) {
		super.onTaskLoadedRefresh(task, result);
		// The percent comes from the most recently loaded response and is shown only when the task
		// succeeded.
		if (task.success() && model != null) {
			$(R.id.toolbar_action).text(model.getPercent());
		}
	}

	@Override
	public void onItemClick(StudyClassCommonItem item, int position) {
		// Only StudyPaperScoreUser rows navigate, with a "student name-paper name" title; subject
		// rows do nothing.
		if (item instanceof StudyPaperScoreUser) {
			StudyPaperScoreUser user = (StudyPaperScoreUser)item;
			startPager(PackAnalysisClassStudentSubjectsFragment.class,
					"EXTRA_DATA", user.ExamId,
					"EXTRA_MAIN", user.getName() + "-" + mPaper.Name);
		}
	}
}
