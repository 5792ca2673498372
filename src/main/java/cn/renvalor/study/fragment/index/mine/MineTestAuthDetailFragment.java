/*
 * Shows one exam-attendance request passed in as EXTRA_DATA, with name, phone and class in the
 * toolbar plus its card image and sample photo. It lets the reviewer agree to or refuse the
 * request. Both buttons share onAuthClick, which asks for confirmation and submits the result. On
 * success it posts ExamineAuthedEvent and offers to return to the list.
 */
package cn.renvalor.study.fragment.index.mine;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.examine.ExamineAuthedEvent;
import cn.renvalor.study.model.service3.auth.ExamineAudit;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.Locale;

@BindLayout(R.layout.fragment_mine_test_auth_detail)
@StatusBarPaddingType(Toolbar.class)
public class MineTestAuthDetailFragment extends ApStatusFragment<ExamineAudit> {

    @BindView
    private Toolbar mToolbar;
    @InjectExtra("EXTRA_DATA")
    private ExamineAudit mModel;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.auth_detail_agree).clicked(this::onAuthClick);
        $(R.id.auth_detail_refused).clicked(this::onAuthClick);
    }

    private void onAuthClick(View view) {
        // The button id decides the label, the colour and the submitted value; any id other than
        // the agree button counts as refusal.
        boolean agree = view.getId() == R.id.auth_detail_agree;
        String action = agree ? "同意" : "拒绝";
        String message = String.format(Locale.CHINA, "确认要%s参加考试吗?", action);
        int colorId = agree ? com.valnora.R.color.colorGreenDark : com.valnora.R.color.colorRedDark;
        int color = ContextCompat.getColor(view.getContext(), colorId);
        $.dialog(this).builder()
                .title("确认提示")
                .message(message)
                .button("取消")
                .button(action, color, (dialog, which) -> {
                    // The submit task sends TestId, UserId and "1" for agree or "0" for refuse. It
                    // is started only from the dialog's confirm button; the cancel button submits
                    // nothing. On failure a dialog shows the error message, with "提交失败" as the
                    // fallback text.
                    $.task()
                            .builder()
                            .wait(this, "提交")
                            .working(() -> $
                                    .service31
                                    .testPostAuditResult(mModel.TestId, mModel.UserId, agree ? "1" : "0")
                            )
                            .success(() -> {
                                // MineTestAuthFragment subscribes to this event and refreshes its
                                // list.
                                $.event().post(new ExamineAuthedEvent());
                                $.dialog(this).builder()
                                        .title("提交成功")
                                        .message("您已经成功" + action + "考试请求！点击返回列表。")
                                        .button("返回列表", (d, w) -> finish());
                            })
                            .exception(false, e -> $.dialog(this).builder()
                                    .title("提交失败")
                                    .message($.error().message(e, "提交失败")));
                });
    }

    @Override
    public ExamineAudit onTaskLoading() throws Exception {
        // No request is made; the extra passed in is returned as is, so onTaskLoaded shows exactly
        // the model the list supplied.
        return mModel;
    }

    @Override
    public void onTaskLoaded(ExamineAudit model) {
        mToolbar.setTitle(String.format(Locale.CHINA, "%s %s %s", model.Name, model.MobileCode, model.ClassName));
        $(R.id.auth_detail_card).image(model.CardImgUrl);
        $(R.id.auth_detail_avatar).image(model.SampeImgUrl);
    }
}
