/*
 * Turns the bottom input bar into a comment entry point: a click opens an input dialog, checks the
 * text, voices and star grade, uploads the attached images and voices, then posts the remark and
 * runs a refresh callback the caller supplied. The target is set beforehand through setResId,
 * setDiscussId or setPackId. A discussion name switches the dialog from graded resource comments
 * to titled discussion posts, and it also drops the grade check.
 */
package cn.renvalor.study.module;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.$;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;

import com.andframe.api.pager.Pager;

import java.util.List;

/**
 * 用法: 通过此类设置 资源ID、讨论ID、包ID 等参数，点击时弹出评论输入面板
 */
public class ModuleBottomCommentPanel extends ModuleBottomInputPanel {

    /**
     * Holds either a resource id or a discussion id; both are sent to the server as the same
     * parameter.
     */
    private String mResId;
    private String mDiscussName;
    private String mPackId;
    private Runnable mRefreshRunnable;

    /**
     * Clears the discussion name so the panel goes back to graded resource comments even after an
     * earlier setDiscussId.
     */
    public void setResId(String resId) {
        mResId = resId;
        mDiscussName = null;
    }

    public void setDiscussId(String discussId, String discussName) {
        mResId = discussId;
        mDiscussName = discussName;
    }

    public void setPackId(String packId) {
        mPackId = packId;
    }

    public void setRefreshRunnable(Runnable refreshRunnable) {
        mRefreshRunnable = refreshRunnable;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $().clicked(view -> {

            // With no resource and no pack id set, the click does nothing.
            if (TextUtils.isEmpty(mResId) && TextUtils.isEmpty(mPackId)) {
                return;
            }
            Pager pager = $.pager().currentPager();
            // Needs a FragmentActivity for its support FragmentManager; otherwise it shows a toast
            // and reports the error.
            if (pager != null && pager.getActivity() instanceof FragmentActivity) {
                showComment(pager, ((FragmentActivity) pager.getActivity()).getSupportFragmentManager());
            } else {
                $.toaster().toast("页面丢失");
                $.error().handle("页面丢失", "ModuleBottomCommentPanel.BottomInputPanelDialog");
            }

        });
    }

    public void showComment(Pager pager, FragmentManager fragmentManager) {
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        // With no discussion name, a grade is shown. A name starting with the Chinese word for
        // discussion is used as the title unchanged. Any other name gets that word and a
        // full-width colon in front, so a plain topic name becomes a prefixed title.
        if (TextUtils.isEmpty(mDiscussName)) {
            builder.showGrade(true);
        } else if (mDiscussName.startsWith("讨论")) {
            builder.setTitle(mDiscussName);
        } else {
            builder.setTitle("讨论：" + mDiscussName);
        }
        builder.setHint("评论内容至少4个字，评分最少1分（半颗星）\\n同一用户对同一资源只保留最后一次评论");
        // Returns false after a warning toast when the input is rejected, and true once the upload
        // has been started.
        builder.setListener((images, voices, inputText, grade, isShort, isReply) -> {
            // 内容不能为空
            if (TextUtils.isEmpty(inputText) && voices.size() == 0) {
                $.toaster().toast("请先输入评论内容");
                return false;
            }
            // 输入至少需要4个字
            if (inputText.length() > 0 && inputText.length() < 4) {
                $.toaster().toast("评论至少四个字");
                return false;
            }
            // 评论资源需要分数
            if (grade < 0.5f && TextUtils.isEmpty(mDiscussName)) {
                $.toaster().toast("评分最少半星");
                return false;
            }

            // Submission runs only from the upload callback, so it receives the uploaded image and
            // voice URL lists.
            $.uploadTask(pager, UploadFileType.res_remark, images, voices, (urlImage, urlVoice) -> {
                submitTask(pager, inputText, grade, urlImage, urlVoice);
            });
            return true;
        });
        builder.show(fragmentManager);
    }

    /**
     * Receives the already uploaded URLs, so a retry from the failure dialog sends them again
     * without uploading anything.
     */
    private void submitTask(Pager pager, String inputText, float grade, List<String> urlImage, List<String> urlVoice) {
        $.task().builder(ModuleBottomCommentPanel.this).wait(pager, "评论")
                .load(() -> {
                    ServiceFileUrls files = ServiceFileUrls.from(urlImage, urlVoice);
                    // The grade is sent in half-star units, so 3.5 stars becomes 7.
                    return $.service3.postResourceRemark(mResId, mPackId, null, inputText, (int)(grade * 2), files).verify();
                })
                .exception(false, throwable -> {
                    $.dialog(ModuleBottomCommentPanel.this).builder()
                            .title("评论失败")
                            .message($.error().message(throwable, "评论失败"))
                            .button("取消", (d, i) -> {
                                // Cancel after a failure passes both the voice and the image URL
                                // lists to the delete helpers.
                                $.deleteVoices(urlVoice);
                                $.deleteImages(urlImage);
                            })
                            .button("重试", (d, i) -> submitTask(pager, inputText, grade, urlImage, urlVoice))
                            .show();
                }).loadSuccess(false, result -> {
                    // On success only the voice URLs go to the delete helper. The server message
                    // is shown when present, and then the refresh runs.
                    $.deleteVoices(urlVoice);
                    if (result.msg != null) {
                        pager.toast(result.msg);
                    } else {
                        pager.toast("评论成功");
                    }
                    onRefresh();
                })
                .post();
    }

    /**
     * Does nothing when no refresh callback was set.
     */
    private void onRefresh() {
        if (mRefreshRunnable != null) {
            mRefreshRunnable.run();
        }
    }

}
