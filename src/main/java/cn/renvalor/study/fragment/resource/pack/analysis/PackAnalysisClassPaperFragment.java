/*
 * Shows the analysis of one paper for one class: pass figures, score statistics, eight score
 * bands, a student score list and a subject accuracy list. onTaskLoading fetches a
 * StudyPaperDetail by pack, group, class name and the paper's ResId, and onTaskLoaded splits it
 * between the two adapters and the text views. The two "all" buttons open
 * PackAnalysisClassPaperListFragment with the same extras plus EXTRA_INDEX 0 for scores or 1 for
 * subjects. Tapping a student score row opens that student's per-subject page.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerLines;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserScore;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperBase;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperDetail;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperScoreSection;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperScoreUser;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.text.DecimalFormat;

@BindLayout(R.layout.fragment_pack_analysis_class_paper)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassPaperFragment extends ApStatusFragment<StudyPaperDetail> {

	/**
	 * Key of the group extra; the other extras are named by literal strings, and the same strings
	 * are passed on to the list page.
	 */
	private static final String EXTRA_GROUP = "EXTRA_GROUP";

	@InjectExtra("EXTRA_DATA")
	private String mPackId;
	@InjectExtra(EXTRA_GROUP)
	private String mGroupId;
	@InjectExtra("EXTRA_DEPUTY")
	private String mClassName;
	@InjectExtra("EXTRA_MAIN")
	private StudyClassMainPaper mPaper;

	@BindView
	private Toolbar mToolbar;
	@BindViewModule(R.id.analysis_class_paper_scores)
	private ItemsViewer<RecyclerView> mItemsScores;
	@BindViewModule(R.id.analysis_class_paper_subjects)
	private ItemsViewer<RecyclerView> mItemsSubjects;


	private ScoresAdapter mAdapterScores = new ScoresAdapter();
	private SubjectsAdapter mAdapterSubjects = new SubjectsAdapter();
	/**
	 * "#.##" prints at most two decimals and drops trailing zeros, so 85.456 shows as "85.46" and
	 * 90.0 as "90".
	 */
	private DecimalFormat format = new DecimalFormat("#.##");

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		//单份试卷分析
		mToolbar.setTitle(mPaper.Name);
		mItemsScores.setAdapter(mAdapterScores);
		mItemsSubjects.setAdapter(mAdapterSubjects);
		// Writes the subjects heading into the view just before the subjects "all" button, with
		// the accuracy note greyed.
		$(R.id.analysis_class_paper_subjects_all).toPrev().html("题目分析<font color='#777777'>（正确率）</font>");
		// Index 0 opens the full score list for this paper.
		$(R.id.analysis_class_paper_scores_all).clicked(view -> startPager(PackAnalysisClassPaperListFragment.class,
				"EXTRA_DATA", mPackId,
				"EXTRA_GROUP", mGroupId,
				"EXTRA_DEPUTY", mClassName,
				"EXTRA_MAIN", mPaper,
				"EXTRA_INDEX", 0));
		// Index 1 opens the full subject analysis list.
		$(R.id.analysis_class_paper_subjects_all).clicked(view -> startPager(PackAnalysisClassPaperListFragment.class,
				"EXTRA_DATA", mPackId,
				"EXTRA_GROUP", mGroupId,
				"EXTRA_DEPUTY", mClassName,
				"EXTRA_MAIN", mPaper,
				"EXTRA_INDEX", 1));

		// Only StudyPaperScoreUser rows navigate, and other item types are ignored; the next title
		// is built as "student name-paper name".
		mItemsScores.setOnItemClickListener((view, parent, position, id) -> {
			StudyClassCommonItem item = mAdapterScores.get(position);
			if (item instanceof StudyPaperScoreUser) {
				StudyPaperScoreUser user = (StudyPaperScoreUser)item;
				startPager(PackAnalysisClassStudentSubjectsFragment.class,
						"EXTRA_DATA", user.ExamId,
						"EXTRA_MAIN", user.getName() + "-" + mPaper.Name);
			}
		});
	}

	@Override
	public StudyPaperDetail onTaskLoading() throws Exception {
		return $.service31.getStudyClassPaperDetail(mPackId, mGroupId, mClassName, mPaper.ResId);
	}

	@Override
	public void onTaskLoaded(StudyPaperDetail result) {
		// The identity map copies each subtype list into a List of StudyClassCommonItem that the
		// adapters accept.
		mAdapterScores.refresh($.query(result.ScoreList).map(item -> item).toList());
		mAdapterSubjects.refresh($.query(result.Subjects).map(item -> item).toList());
		// 数据基础统计
		onTaskLoadedBase(result.BaseData);
		// 分数统计
		onTaskLoadedSection(result.ScoreSection, result.BaseData.TestCount);
	}

	private void onTaskLoadedSection(StudyPaperScoreSection item, int testCount) {
		// With no test takers the divisor becomes 1, so no band divides by zero.
		if (testCount == 0) testCount = 1;
		// 分数统计
		$(R.id.analysis_class_paper_section90).text("≥90\n%d人,%d%%",
				item.GE90, item.GE90*100/testCount);
		$(R.id.analysis_class_paper_section80).text("90≥80\n%d人,%d%%",
				item.GE80, item.GE80*100/testCount);
		$(R.id.analysis_class_paper_section70).text("80≥70\n%d人,%d%%",
				item.GE70, item.GE70*100/testCount);
		$(R.id.analysis_class_paper_section60).text("70≥60\n%d人,%d%%",
				item.GE60, item.GE60*100/testCount);
		$(R.id.analysis_class_paper_section50).text("60≥50\n%d人,%d%%",
				item.GE50, item.GE50*100/testCount);
		$(R.id.analysis_class_paper_section40).text("50≥40\n%d人,%d%%",
				item.GE40, item.GE40*100/testCount);
		$(R.id.analysis_class_paper_section30).text("40≥30\n%d人,%d%%",
				item.GE30, item.GE30*100/testCount);
		$(R.id.analysis_class_paper_section00).text("<30\n%d人,%d%%",
				item.LT30, item.LT30*100/testCount);
	}

	private void onTaskLoadedBase(StudyPaperBase item) {
		// 数据基础统计
		$(R.id.analysis_class_paper_score).html("应考 <b>%d</b> 人，考试 <b>%d</b> 人，及格 <font color='#%s'><b>%d</b></font> 人，及格率 <font color='#%s'><b>%s</b>%%</font>",
				item.TotalCount, item.TestCount, color(item.PassRate),
				item.PassCount, color(item.PassRate), format(item.PassRate));
		$(R.id.analysis_class_paper_analysis).html("最高分 <b>%s</b> 分，最低分 <b>%s</b> 分，平均分 <b>%s</b> 分",
				format(item.MaxScore), format(item.MinScore), format(item.AvgScore));
		$(R.id.analysis_class_paper_statistics).html("难度 <b>%s</b>，区分度 <b>%s</b>，效度 <b>%s</b>，信度 <b>%s</b>",
				format(item.Difficulty), format(item.Discrimination),
				format(item.Validity), format(item.Reliability));
	}

	private String format(float value) {
		return format.format(value);
	}

	/**
	 * Picks the colour resource by rate: 100 or more gives dark green, anything above 0 gives
	 * orange, and 0 or below gives the plain text colour.
	 */
	protected int color(float value) {
		if (value >= 100) {
			return com.valnora.R.color.colorGreenDark;
		} else if (value > 0) {
			return com.valnora.R.color.colorOrange;
		} else {
			return com.valnora.R.color.colorTextContent;
		}
	}

	/**
	 * Every score row, whatever its type, uses ItemViewerUserScore.
	 */
	private static class ScoresAdapter extends ListItemAdapter<StudyClassCommonItem> {
		@Override
		public ItemViewer<StudyClassCommonItem> newItemViewer(int type) {
			return new ItemViewerUserScore();
		}
	}

	/**
	 * Subject rows hide the arrow because mItemsSubjects has no click listener in this fragment.
	 */
	private static class SubjectsAdapter extends ListItemAdapter<StudyClassCommonItem> {
		@Override
		public ItemViewer<StudyClassCommonItem> newItemViewer(int type) {
			return new ItemViewerLines() {
				@Override
				public void onViewCreated() {
					super.onViewCreated();
					$(R.id.item_common_arrow).gone();
				}
			};
		}
	}
}
