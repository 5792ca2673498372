/*
 * Collects a leave request for a group into a GroupLeaveRequest: the bar binder callbacks write
 * the type, content, approvers, start and end into the model. On submit, ModelChecker runs first,
 * then an eight-character minimum on the content, then the selected images are uploaded.
 * submitTask then posts the model as a map together with the uploaded file URLs. A failure opens a
 * dialog to retry with the same URLs or to cancel and delete the uploads.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.LeaveType;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupLeaveRequest;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfIntent;
import com.andframe.feature.AfJsoner;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_leave_request)
@StatusBarPaddingType(Toolbar.class)
public class GroupLeaveRequestFragment extends ApFragment {

    /**
     * The one pattern used both for what the pickers display and for the strings stored in the
     * model, so the stored start and end match what the user saw.
     */
    private static final String format = "yyyy-MM-dd HH:mm";

    private static final DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);

    @BindView
    private SelectImagesView mImagesView;

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    private GroupLeaveRequest model = new GroupLeaveRequest();

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Labels follow LeaveType.values() order, so the selected index i maps back to the same
        // constant in the type callback.
        final String[] types = $.query(LeaveType.values()).map(leave -> leave.remark)
                .toArrays(new String[0]);
        // Names follow AcceptUsers order, so checked[i] in the approver callback refers to
        // AcceptUsers.get(i); GroupConfig and AcceptUsers must be non-null here.
        final String[] users = $.query(mExhibition.GroupConfig.AcceptUsers)
                .map(u -> u.Name).toArrays(new String[0]);

        final ApCommonBarBinder binder = new ApCommonBarBinder(this).setSmart(true);

        binder.select(R.id.leave_request_type, types)
                .bind((binderCB1, name, i) -> model.leaveType = LeaveType.values()[i].value);
        binder.input(R.id.leave_request_input)
                .bind((binderCB12, s) -> model.content = s);
        binder.multiSelect(R.id.leave_request_approver, users)
                .bind((binderCB13, name, index, checked) -> {
                    // index is only the starting capacity. The list is rebuilt from the whole
                    // checked array on each change, and the ids are stored as a JSON array string.
                    // For example, checked {true, false, true} stores the ids of users 0 and 2.
                    List<GroupData.AcceptUser> acceptUsers = new ArrayList<>(index);
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            acceptUsers.add(mExhibition.GroupConfig.AcceptUsers.get(i));
                        }
                    }
                    model.auditUserIds = $.gson.toJson($.query(acceptUsers).map(u -> u.Id).toList());
                });

        final ApCommonBarBinder.DateTimeBinder start = binder.datetime(R.id.leave_request_start)
                .format(format)
                .bind((binderCB14, value) -> model.startTime = formatter.format(value));
        final ApCommonBarBinder.DateTimeBinder close = binder.datetime(R.id.leave_request_close)
                .format(format)
                .bind((binderCB15, value) -> model.endTime = formatter.format(value));
        // The pickers verify each other so that the start time is before the close time.
        start.verifyBefore(close);
        close.verifyAfter(start);

        $(R.id.leave_request_submit).clicked(v -> {
            if (ModelChecker.check(this, model)) {
                // Checked only after ModelChecker passes; for example, seven characters shows the
                // toast and nothing is uploaded.
                if (model.content.length() < 8) {
                    toast("内容不能少于8个字符");
                } else {
                    // Images are uploaded first with an empty audio list, and the resulting URLs
                    // are then passed to submitTask.
                    $.uploadTask(this, UploadFileType.user_leave,
                            mImagesView.getImageAndFiles(), Collections.emptyList(),
                            (imgs, audios) -> {
                                submitTask(model, imgs, audios);
                            });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // Passes picker results on to the image view so that chosen images show up in it.
        mImagesView.onActivityResult(intent, requestCode, resultCode);
    }

    /**
     * Posts the model and file URLs with a wait dialog. Retry calls this method again with the
     * same URLs, so files are not uploaded twice. Cancel deletes the uploaded voices and images.
     * Success deletes the voices, shows a toast and closes the screen.
     */
    private void submitTask(GroupLeaveRequest model, List<String> imgs, List<String> audios) {
        $.task().builder(this).wait(this, "提交")
                .working(() -> $.requireBody($.service3.postLeaveApply(
                        mGroup.Id, AfJsoner.toMap(model), ServiceFileUrls.from(imgs, audios)
                ).execute()).parser())
                .exception(false, exception -> {
                    $.dialog(this).builder().title("提交失败")
                            .message($.error().message(exception, "提交失败"))
                            .button("取消", (d, n) -> {
                                $.deleteVoices(audios);
                                $.deleteImages(imgs);
                            }).button("重试", (d, n) -> {
                                submitTask(model, imgs, audios);
                            }).show();
                })
                .success(false, () -> {
                    $.deleteVoices(audios);
                    toast("提交成功");
                    finish();
                })
                .post();
    }
}
