/*
 * Collects a request to join a group: a name, a birthday, an introduction of at least 50
 * characters and optional images. It then uploads the images and posts the request. onViewCreated
 * binds the form fields into member strings and checks them when either submit control is tapped.
 * Once the upload succeeds, its file urls go to submitTask, which posts the request and shows a
 * result dialog. onActivityResult forwards picker results to the image view.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.fragment.index.mine.MineGroupFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfIntent;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.fragment_group_apply)
@StatusBarPaddingType(Toolbar.class)
public class GroupApplyFragment extends ApFragment {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @BindView
    private SelectImagesView mImagesView;
    /**
     * Each stays null until its bound field yields a value, and null is what the submit check
     * treats as not filled in.
     */
    private String mPersonName;
    private String mBirthday;
    private String mContent;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        ApCommonBarBinder binder = new ApCommonBarBinder(this).setSmart(true);
        binder.text(R.id.group_apply_name).verifyPersonName().bind((b, v) -> mPersonName = v);
        // The picked date is kept as a year-month-day string, the form sent to the server.
        binder.date(R.id.group_apply_birthday).verifyBeforeToday().bind((b, v) -> mBirthday = AfDateFormat.format("yyyy-MM-dd", v));
        binder.input(R.id.group_apply_content).bind((b, v) -> mContent = v);
        // The in-page button and the toolbar's right text share this handler. Checks run in order
        // and stop at the first failure, so only one toast appears.
        $(R.id.group_apply_submit, com.lib.umeng.R.id.toolbar_right_txt).clicked(v -> {
            if (mPersonName == null) {
                toast("请先输入姓名");
            } else if (mBirthday == null) {
                toast("请先选择生日");
            } else if (mContent == null) {
                toast("请先输入介绍");
            } else if (mContent.length() < 50) {
                toast("必须输入50字以上自我介绍");
            } else {
                // Images are uploaded first, and submitTask runs only once the upload callback
                // returns their urls.
                $.uploadTask(this, UploadFileType.msg_answer,mImagesView.getImages(), Collections.emptyList(), (pics, vas) -> {
                    submitTask(pics);
                });
            }
        });
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // Passes results on so that images picked through mImagesView reach it.
        mImagesView.onActivityResult(intent, requestCode, resultCode);
    }

    /**
     * url holds files that are already uploaded: retry posts them again without a new upload, and
     * cancel hands them to $.deleteImages.
     */
    private void submitTask(List<String> url) {
        $.task().builder(this)
                .wait(this, "申请加入")
                .working(() -> {
                    ServiceFileUrls afterPics = ServiceFileUrls.from(url);
                    $.requireBody($.service3.postGroupApply(mGroup.Id, mPersonName, mBirthday, mContent, afterPics).execute()).parser();
                })
                .exception(false, e -> {
                    $.dialog(this).builder()
                            .title("申请失败")
                            .message($.error().message(e,"申请失败"))
                            .button("取消", (dlg, w) -> {
                                $.deleteImages(url);
                            })
                            .button("重试", (dlg, w) -> {
                                submitTask(url);
                            }).show();
                })
                .success(false, () -> {
                    $.dialog(this).builder()
                            .title("提交成功")
                            .message("加入申请已经提交，请耐心等待审核。")
                            .button("我知道了", (dlg, w) -> {
                                // Closes this page and opens the user's group list.
                                finish();
                                startFragment(MineGroupFragment.class);
                            }).show();
                })
                .post();
    }
}
