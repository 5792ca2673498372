/*
 * Creates a new class, or edits an existing one when a `ClassExisting` is passed under
 * `EXTRA_DATA`. The department and class lists are loaded into `data`. While the name is typed,
 * existing classes are ranked by Levenshtein similarity, and up to seven similar ones are shown in
 * a list. An exact match sets `hasMatchFullClass`, which blocks submission. A successful submit
 * edits or creates on the server, posts `ClassModifyEvent` or `ClassAddedEvent`, and closes the
 * page.
 */
package cn.renvalor.study.fragment.classes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListRepeatClassAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassAddedEvent;
import cn.renvalor.study.event.classes.ClassModifyEvent;
import cn.renvalor.study.model.service4.classes.ClassExisting;
import cn.renvalor.study.model.service4.classes.ClassOrganList;
import cn.renvalor.study.model.service4.classes.ClassRepeat;
import cn.renvalor.study.util.Levenshtein;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.exception.AfToastException;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.fragment_class_manager_add)
@StatusContentViewId(R.id.class_manager_add_content)
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerAddFragment extends ApStatusFragment<ClassOrganList> implements TextWatcher {

    /**
     * Optional; null means create mode, and every create/edit branch below tests this field.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private ClassExisting modify;

    @BindViewModule
    private ItemsViewer<?> mItemsViewer;

    private final ListRepeatClassAdapter mAdapter = new ListRepeatClassAdapter();

    @BindView
    private EditText mTextName;

    private ClassExisting model;

    private ClassOrganList data;

    private ApCommonBarBinder binder;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        if (modify != null) {
            $(R.id.class_manager_add_name).text(modify.Name);
            $(Toolbar.class).views(Toolbar.class, new Toolbar[0])[0].setTitle("修改班级");
            // In edit mode the model is the passed object itself, so the edits and the later
            // `ClassModifyEvent` use that same instance.
            model = modify;
            model.Name = modify.Name;
        } else {
            model = new ClassExisting();
        }

        mItemsViewer.setAdapter(mAdapter);

        // The fragment is registered as a watcher here, and an anonymous watcher is added below.
        // Each text change therefore reaches `computeSimilarity` through both, and the anonymous
        // one also copies the text into `model.Name`.
        $(R.id.class_manager_add_name).textChanged(this);

        $(R.id.class_manager_add_college).clicked(this::onCollegeClick);
        $(R.id.class_manager_add_submit).clicked(this::onSubmitClick);
        // Hidden until `computeSimilarity` produces at least one similar class.
        $(R.id.class_manager_add_repeat_hint).visible(false);
        binder = new ApCommonBarBinder(this);
        // The item supplier returns null until data has loaded. The chosen index is mapped back to
        // a department id through `data.OrgList`.
        binder.select(R.id.class_manager_add_college, () -> data == null ? null : $.query(data.OrgList).map(it -> it.Name).toArrays(new String[0]))
                .name(R.string.class_manager_add_college)
                .hintResId(R.string.class_manager_add_college_hint)
                .value(model.OrgName)
                .bind((b, name, index) -> model.OrgId = data.OrgList.get(index).Id)
                .verifyNotEmpty();
        mTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                model.Name = s.toString();
                computeSimilarity(model.Name);
            }
        });
    }

    /**
     * Written only by `computeSimilarity` and read by `onSubmitClick` to refuse exact duplicates.
     */
    private boolean hasMatchFullClass = false;

    private void onSubmitClick(View view) {
        try {
            // The duplicate check comes before any validation, so an exact match always shows this
            // dialog.
            if (hasMatchFullClass) {
                $.dialog(this).builder()
                        .title("重复添加")
                        .message("已经存在相同的班级，不能添加。")
                        .button("我知道了")
                        .show();
                return;
            }
            binder.verify();
            model.Name = mTextName.getText().toString();
            if (model.Name.length() < 4 || model.Name.length() > 20) {
                throw new AfToastException("班级名称必须是(4—20字)");
            }
            $.task().builder().wait(this, "提交")
                    .working(() -> {
                        if (modify != null) {
                            // Edit sends the existing id with "1", while create sends the
                            // department id with "2" and stores the returned id in `model.Id`, so
                            // the posted event carries it.
                            $.service31.postClassEditDelete(model.Id, model.Name, "1");
                        } else {
                            model.Id = $.service31.postClassCreateData(model.OrgId, model.Name, "2").data;
                        }
                    })
                    .success(() -> {
                        if (modify != null) {
                            $.event().post(new ClassModifyEvent(model));
                        } else {
                            $.event().post(new ClassAddedEvent(model));
                        }
                        // Closes only after the success callback has posted the event.
                        finish();
                    });
        } catch (Exception e) {
            toast(e.getMessage());
        }
    }

    private void onCollegeClick(View view) {
        String[] items = $.query(data.OrgList).map(it -> it.Name).toArrays(new String[0]);
        $.dialog(this).builder().title("选择院系")
                .items(items, (d, w) ->
                        $(R.id.class_manager_add_college).text(data.OrgList.get(w).Name));
    }

    @Override
    public ClassOrganList onTaskLoading() throws Exception {
        return $.service31.getClassList();
    }

    @Override
    public void onTaskLoaded(ClassOrganList data) {
        this.data = data;
        // The single-department shortcut applies only in create mode, so an edited class keeps its
        // own department.
        if (modify == null && data.OrgList.size() == 1) {
            model.OrgId = this.data.OrgList.get(0).Id;
            $(R.id.class_manager_add_college).text(this.data.OrgList.get(0).Name);
        }

        // In edit mode a missing `OrgId` is recovered by matching department names against
        // `modify.OrgName`. If nothing matches, it stays null.
        if (modify != null && model.OrgId == null) {
            for (ClassOrganList.OrganItem item : data.OrgList) {
                if (TextUtils.equals(item.Name, modify.OrgName)) {
                    model.OrgId = item.Id;
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        computeSimilarity(s.toString());
    }

    /**
     * 按相似度列出最多7个已有班级，并标记是否存在完全相同的班级
     */
    private void computeSimilarity(String name) {
        // Without loaded data or existing classes the list and the flag are left as they were.
        if (data == null || data.ClassList.size() == 0) {
            return;
        }
        List<ClassRepeat> details = new ArrayList<>();
        // Reset on every run, so an earlier exact match does not linger after the name changes.
        hasMatchFullClass = false;
        // An empty name leaves `details` empty, which clears the list and hides the hint below.
        if (!TextUtils.isEmpty(name)) {
            for (ClassExisting item : data.ClassList) {
                // In edit mode the class being edited is not compared with itself.
                if (modify != null && TextUtils.equals(item.Id, modify.Id)) {
                    continue;
                }
                // The percentage is multiplied by 100 and truncated to an int, for example 0.857
                // becomes 85.
                details.add(new ClassRepeat(item, (int) (Levenshtein.percent(item.Name, name) * 100)));
            }
            // Sorts from highest to lowest similarity, so the kept entries are the closest matches
            // and zeros fall to the end.
            Collections.sort(details, (o1, o2) -> Integer.compare(o2.Similarity, o1.Similarity));
            for (int i = 0; i < details.size(); i++) {
                // Removes positions past index 6 and zero scores, and `i--` revisits the slot the
                // removal shifted into. For example, nine results scored 100, 80, 60, 40, 30, 20,
                // 10, 5, 3 keep the first seven and set the flag.
                if (i > 6 || details.get(i).Similarity == 0) {
                    details.remove(i--);
                } else {
                    if (details.get(i).Similarity == 100) {
                        hasMatchFullClass = true;
                    }
                }
            }
        }
        mAdapter.refresh(details);
        // The hint is shown only while at least one similar class is listed.
        $(R.id.class_manager_add_repeat_hint).visible(details.size() > 0);
    }
}
