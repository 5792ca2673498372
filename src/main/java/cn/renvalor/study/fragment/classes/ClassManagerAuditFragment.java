/*
 * Reviews one class-creation application received as "EXTRA_DATA": it shows the class name,
 * organisation and applicant, and offers agree, modify, refuse and dial actions. The load task
 * fetches all existing classes into data, then computeSimilarity ranks their names against the
 * applied name with Levenshtein and lists up to seven matches above zero. An exact match sets
 * hasMatchFullClass, which blocks agreeing until the name is changed through modify, and modify
 * reruns the ranking. A successful agree posts status "1" and a ClassApplyAuditEvent, then closes
 * the page.
 */
package cn.renvalor.study.fragment.classes;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.adapter.ListRepeatClassAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassApplyAuditEvent;
import cn.renvalor.study.model.service4.classes.ClassApply;
import cn.renvalor.study.model.service4.classes.ClassExisting;
import cn.renvalor.study.model.service4.classes.ClassOrganList;
import cn.renvalor.study.model.service4.classes.ClassRepeat;
import cn.renvalor.study.util.AfSkipActivity;
import cn.renvalor.study.util.Levenshtein;

import com.andframe.$;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@BindLayout(R.layout.fragment_class_manager_audit)
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerAuditFragment extends ApStatusFragment<ClassOrganList> {

    @InjectExtra("EXTRA_DATA")
    private ClassApply model;

    @BindViewModule
    private ItemsViewer mItemsViewer;

    /**
     * Shows the ranked similar classes; computeSimilarity replaces its contents on each run.
     */
    private final ListRepeatClassAdapter mAdapter = new ListRepeatClassAdapter();
    /**
     * Set by onTaskLoading; while it is null, computeSimilarity does nothing.
     */
    private ClassOrganList data;
    /**
     * True when a kept ranking entry has similarity 100; onAgreeClick reads it to refuse approval.
     */
    private boolean hasMatchFullClass = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.class_manager_audit_name).text(model.ClassName);
        $(R.id.class_manager_audit_college).text(model.OrgName);
        $(R.id.class_manager_audit_source).text("%s %s", model.ApplyName, model.ApplyMobile);
        $(R.id.class_manager_audit_argee).clicked(v -> onAgreeClick(v));
        $(R.id.class_manager_audit_modify).clicked(v -> onModifyClick(v));
        $(R.id.class_manager_audit_refuse).clicked(v -> onRefuseClick(v));
        $(R.id.class_manager_audit_source).clicked(v -> onSourceClick(v));
        // Hidden until computeSimilarity keeps at least one match.
        $(R.id.class_manager_audit_repeat_hint).visible(false);
        mItemsViewer.setAdapter(mAdapter);
    }

    private void onSourceClick(View v) {
        try {
            // With an empty mobile nothing happens; if getContext() is null, requireNonNull
            // throws, and that is caught and shown as an error toast.
            if (!TextUtils.isEmpty(model.ApplyMobile)) {
                AfSkipActivity.call(Objects.requireNonNull(getContext()), model.ApplyMobile);
            }
        } catch (Exception e) {
            $.toaster(this).error("权限不足或者找不到拨号页面", e);
        }
    }

    private void onRefuseClick(View v) {
        // The chosen reason index is zero-based but is sent one-based, so "班级名称不完整" sends "1" and
        // the second item sends "2", together with status "2".
        cn.renvalor.study.$.dialog(this).builder().title("请选择拒绝原因")
                .items(new String[]{"班级名称不完整", "已存在疑似同名班级"}, (dialog1, which) -> cn.renvalor.study.$.task().builder()
                        .wait(this, "提交")
                        .working(() -> cn.renvalor.study.$.service31.postCreateApplyAudit(model.Id, model.ClassName, "2", "" + (which + 1)))
                        .success(() -> {
                            cn.renvalor.study.$.event().post(new ClassApplyAuditEvent(model, "2"));
                            finish();
                        }));
    }

    private void onAgreeClick(View v) {
        // Set by the latest ranking, so after a rename it reflects the new name, not the applied
        // one.
        if (hasMatchFullClass) {
            cn.renvalor.study.$.dialog(this).builder().title("重复班级").message("已经存在相同的班级，不能同意！请先点击修改按钮编辑新的班级名称，再同意。").button("我知道了").show();
        } else {
            cn.renvalor.study.$.dialog(this).builder().title("提示").message("确定同意【" + model.ClassName + "】的班级创建申请吗？").button("点错了")
                    .button("同意", (dialog1, which) -> cn.renvalor.study.$.task().builder().wait(this, "提交")
                            .working(() -> cn.renvalor.study.$.service31.postCreateApplyAudit(model.Id, model.ClassName, "1", "0")).success(() -> {
                                cn.renvalor.study.$.event().post(new ClassApplyAuditEvent(model, "1"));
                                finish();
                            }));
        }
    }

    private void onModifyClick(View v) {
        cn.renvalor.study.$.dialog(this).builder().title("修改班级名称").inputTextHint("请输入新的班级名称").inputText(model.ClassName, (s1, s2) -> {
            // matches() must cover the whole string, so the name needs 4 to 20 characters with no
            // line break; "一班" (2 chars) is rejected.
            if (!s2.matches(".{4,20}")) {
                toast("名称必须是4-20个字");
                return false;
            }
            // The edited name is written into model, so a later agree or refuse sends the new
            // name.
            model.ClassName = s2;
            // Reranks at once so hasMatchFullClass is current before the user can agree.
            computeSimilarity(model.ClassName);
            $(R.id.class_manager_audit_name).text(model.ClassName);
            return true;
        });
    }

    @Override
    public ClassOrganList onTaskLoading() throws Exception {
        // The result is also kept in data so renames can rerank without another request.
        return data = cn.renvalor.study.$.service31.getClassList();
    }

    @Override
    public void onTaskLoaded(ClassOrganList result) {
        super.onTaskLoaded(result);
        // Ranks against the name as it arrived, once the existing classes are available.
        computeSimilarity(model.ClassName);
    }

    private void computeSimilarity(String name) {
        // An early return leaves the adapter, the hint and hasMatchFullClass as they were.
        if (data == null || data.ClassList.size() == 0) {
            return;
        }
        List<ClassRepeat> classRepeatList = new ArrayList<>();
        hasMatchFullClass = false;
        // An empty name yields an empty list, a false flag and a hidden hint.
        if (!TextUtils.isEmpty(name)) {
            for (ClassExisting existing : data.ClassList) {
                // The Levenshtein fraction is scaled by 100 and truncated, so 0.857 becomes 85;
                // only a fraction of exactly 1 gives 100.
                classRepeatList.add(new ClassRepeat(existing, (int) (Levenshtein.percent(existing.Name, name) * 100)));
            }
            // Sorts in descending order, so exact matches come first and the cut below keeps the
            // most similar names.
            Collections.sort(classRepeatList, (r1, r2) -> Integer.compare(r2.Similarity, r1.Similarity));
            for (int i = 0; i < classRepeatList.size(); i++) {
                // 只显示前7个
                // 只显示大于0的
                if (i > 6 || classRepeatList.get(i).Similarity == 0) {
                    // The i-- makes the loop recheck index i, which now holds the next entry; e.g.
                    // with 10 entries all above 0, indexes 7, 8 and 9 are removed in turn, leaving
                    // 7.
                    classRepeatList.remove(i--);
                } else if (classRepeatList.get(i).Similarity == 100) {
                    hasMatchFullClass = true;
                }
            }
        }
        mAdapter.refresh(classRepeatList);
        // The hint shows only when at least one similar class remains.
        $(R.id.class_manager_audit_repeat_hint).visible(classRepeatList.size() > 0);
    }

}
