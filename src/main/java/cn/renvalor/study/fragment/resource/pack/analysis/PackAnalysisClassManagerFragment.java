/*
 * Shows the classes of one pack with their head counts and lets the user merge two or more of them
 * under a new name. onTaskLoading fetches the list by pack id and onTaskLoaded hands it to the
 * selection adapter. Row taps update the adapter's selection state, which onBinding renders as
 * icon opacity. The toolbar action reads that selection, asks for the merged name, and
 * commitCombine validates the name, posts the union request in a background task and calls
 * onRefresh when it succeeds.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.manager.StudyClass;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.dialog.DialogBuilder;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_pack_analysis_class_manager)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassManagerFragment extends ApStatusFragment<List<StudyClass>> {

	@InjectExtra("EXTRA_DATA")
	private String mPackId;

	@BindViewModule
	private ItemsViewer<RecyclerView> mItemsViewer;

	private SelectNormalityListItemAdapter<StudyClass> mAdapter;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		mAdapter = new SelectNormalityListItemAdapter<StudyClass>() {
			@Override
			protected SelectListItemViewer<StudyClass> newSelectItem(int type) {
				return new SelectListItemViewer<StudyClass>(R.layout.fragment_pack_analysis_class_manager_item) {
					@Override
					protected boolean onBinding(StudyClass item, int position, SelectStatus status) {
						// Each row shows the class name and, next to the 人 suffix, its member
						// count.
						$(R.id.manager_item_title).text(item.ClassName);
						$(R.id.manager_item_content).html("<font color='#%s'>%d</font>人", com.valnora.R.color.colorOrange, item.Count);
						// Selected rows show the icon at full opacity and unselected rows at 0.1,
						// so the selection is visible without a checkbox.
						$(R.id.manager_item_icon).alpha(status == SelectStatus.SELECTED?1f:0.1f);
						return true;
					}
				};
			}
		};
		mItemsViewer.setAdapter(mAdapter);
		// Hands the tapped position to the adapter, whose selection state is what
		// peekSelectedItems reads later.
		mItemsViewer.setOnItemClickListener((parent, view, position, id) -> mAdapter.onItemClick(position) );
		$(R.id.toolbar_action).clicked(this::onCombineClick);
	}

	private void onCombineClick(View view) {
		List<StudyClass> dels = mAdapter.peekSelectedItems();
		// At least two classes must be selected; zero or one only shows a hint dialog and sends no
		// request.
		if (dels.size() == 0) {
			$.dialog(this).showDialog("提示", "请先点击列表选择需要合并的班级");
		} else if(dels.size() == 1){
			$.dialog(this).showDialog("提示", "合并班级至少需要选择两个班级");
		} else {
			StringBuilder sbs = new StringBuilder();
			// The suggested name is the longest selected name, and ties keep the earlier one
			// because the test is strictly greater; for "一班" and "高二三班" the input starts as
			// "高二三班".
			String max = "";
			for (StudyClass sc : dels) {
				sbs.append(sc.ClassName).append('\n');
				if (sc.ClassName.length() > max.length()) {
					max = sc.ClassName;
				}
			}
			sbs.append('\n').append("请输入合并后班级名称：");
			$.dialog(this).builder()
					.title("确定要合并下列班级吗?")
					.message(sbs)
					.inputText(max, new DialogBuilder.InputTextCancelable() {
						@Override
						public boolean onInputTextConfirm(EditText editText, String text) {
							// Returns commitCombine's result, which is false when the entered name
							// fails its length rules.
							return commitCombine(dels, text);
						}
					});
		}
	}

	private boolean commitCombine(List<StudyClass> dels, String text) {
		// The name must be 2 to 16 chars long, counted as Java string length; "甲" and an empty
		// entry are both rejected with a toast.
		if (text.length() == 0 ) {
			toast("请输入合并后班级名称");
			return false;
		} else if (text.length() < 2 || text.length() > 16) {
			toast("班级由2-16个汉字组成");
			return false;
		}
		// Old names are joined with "{#}", so "一班" and "二班" become "一班{#}二班".
		String names = $.query(dels).map(item -> item.ClassName).join("{#}");
		// Shows a wait dialog labelled 合并 while the union is posted, then calls onRefresh only on
		// success.
		$.task().builder().wait(this, "合并")
				.working(() -> $.service31.postStudyClassUnion(mPackId, names, text))
				.success(this::onRefresh)
				.post();
		// Returns true as soon as the task is posted, before the server has answered.
		return true;
	}

	@Override
	public List<StudyClass> onTaskLoading() throws Exception {
		return $.service31.getStudyClassList(mPackId);
	}

	@Override
	public void onTaskLoaded(List<StudyClass> result) {
		mAdapter.refresh(result);
	}

}
