/*
 * Form for applying to create a class. The list of departments is loaded into `data`, the
 * department is chosen through an `ApCommonBarBinder` select field, and the typed class name is
 * checked for length. Submitting posts the department id and name with the value "1" as the third
 * argument. A success dialog then closes the page.
 */
package cn.renvalor.study.fragment.classes;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service4.classes.ClassExisting;
import cn.renvalor.study.model.service4.classes.ClassOrganList;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfToastException;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApCommonBarBinder;

/**
 * 申请创建班级
 */
@BindLayout(R.layout.fragment_class_create_apply)
@StatusContentViewId(R.id.class_create_apply_content)
@StatusBarPaddingType(Toolbar.class)
public class ClassCreateApplyFragment extends ApStatusFragment<ClassOrganList> {

    @BindView
    private EditText mTextName;

    private ClassExisting model;

    private ClassOrganList data;

    private ApCommonBarBinder binder;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The model must exist before the binder below reads `model.OrgName`, which is still null
        // for a fresh model.
        model = new ClassExisting();
        $(R.id.class_create_apply_submit).clicked(this::onSubmitClick);
        $(R.id.class_create_apply_college).clicked(this::onCollegeClick);
        binder = new ApCommonBarBinder(this);
        // The supplier is evaluated lazily and yields null until `onTaskLoaded` has filled `data`.
        // The `bind` callback turns the chosen index back into `OrgList.get(index).Id`.
        binder.select(R.id.class_create_apply_college, () -> data == null ? null : $.query(data.OrgList).map(it -> it.Name).toArrays(new String[0]))
                .name(R.string.class_create_apply_college)
                .hintResId(R.string.class_create_apply_college_hint)
                .value(model.OrgName)
                .bind((b, name, index) -> model.OrgId = data.OrgList.get(index).Id)
                .verifyNotEmpty();
    }

    private void onSubmitClick(View view) {
        try {
            // Throws `VerifyException` when the department field is empty, which skips the name
            // check and the request.
            binder.verify();
            model.Name = mTextName.getText().toString();
            // Length is counted in Java chars, so a five-character Chinese name passes and a
            // three-character one is rejected.
            if (model.Name.length() < 4 || model.Name.length() > 20) {
                throw new AfToastException("班级名称必须是(4—20字)");
            }
            $.task().builder().wait(this, "提交")
                    .working(() -> $.service31.postClassCreateData(model.OrgId, model.Name, "1"))
                    .success(() -> $.dialog(ClassCreateApplyFragment.this).builder()
                            .title("提交成功").icon(R.drawable.ic_dialog_success_48dp)
                            .message("恭喜你，申请提交成功！\n请耐心等候管理员审核并关注消息通知\n审核通过后在个人中心设置班级")
                            .button("我知道了", (d, w) -> finish()));
        } catch (ApCommonBarBinder.VerifyException e) {
            toast(e.getMessage());
        }
    }

    private void onCollegeClick(View view) {
        String[] items = $.query(data.OrgList).map(it -> it.Name).toArrays(new String[0]);
        $.dialog(this).builder().title("选择院系")
                .items(items, (d, w) ->
                        $(R.id.class_create_apply_college).text(data.OrgList.get(w).Name));
    }

    @Override
    public ClassOrganList onTaskLoading() throws Exception {
        // Supplies both the department list for the selector and the single-department shortcut in
        // `onTaskLoaded`.
        return $.service31.getClassList();
    }

    @Override
    public void onTaskLoaded(ClassOrganList data) {
        this.data = data;
        // With exactly one department, its id and name are filled in, so the user does not have to
        // open the selector.
        if (data.OrgList.size() == 1) {
            model.OrgId = this.data.OrgList.get(0).Id;
            $(R.id.class_create_apply_college).text(this.data.OrgList.get(0).Name);
        }
    }
}
