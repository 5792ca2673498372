/*
 * Collects a title, content and up to three images for a suggestion and submits them. The
 * toolbar's submit item and the ok button both call onSubmitClick, which checks the text, uploads
 * any chosen images first, and then passes the resulting list to submitTask. submitTask posts the
 * suggestion. On failure it offers a retry with the same arguments, or a cancel that deletes the
 * images; on success it thanks the user and closes the page.
 */
package cn.renvalor.study.fragment.index.mine;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.model.entity.ServiceImageUrls;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.util.List;

/**
 * 发表建议意见
 */
@BindLayout(R.layout.fragment_mine_post_advise)
@StatusBarPaddingType(Toolbar.class)
public class MinePostAdviseFragment extends ApFragment {

    @BindView
    private Toolbar mToolbar;
    @BindView
    private SelectImagesView mSelectImages;

    @BindViewCreated
    protected void onInit() {
        this.mSelectImages.setMaxImage(3);
        this.mSelectImages.setShowFile(false);
        this.mToolbar.inflateMenu(R.menu.menu_submit);
        // Menu clicks reuse onSubmitClick, and its boolean becomes the menu's handled result.
        this.mToolbar.setOnMenuItemClickListener(item -> this.onSubmitClick());
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // Picker results are forwarded so that new selections reach the image view.
        this.mSelectImages.onActivityResult(intent, requestCode, resultCode);
    }

    @BindClick(R.id.ok)
    protected boolean onSubmitClick() {
        String title = $(R.id.mine_advise_title).text();
        String content = $(R.id.mine_advise_content).text();
        // Both fields are required. If either is empty, a toast is shown and false is returned.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            toast("请先填写内容");
            return false;
        }
        //  选择的所有图片
        List<String> images = this.mSelectImages.getImages();
        // With images, submitTask gets the upload results instead of the local paths. Without
        // images, it gets the empty list.
        if (images.size() > 0) {
            //  上传选择的图片后提交任务
            $.uploadFiles(this, images, "图片", UploadFileType.user_advise, results -> submitTask(title, content, results));
        } else {
            //  没有选择图片，直接提交任务
            submitTask(title, content, images);
        }
        return true;
    }

    private void submitTask(String title, String content, List<String> images) {
        // A retry calls submitTask again with the same title, content and image list, so the
        // images are not uploaded a second time. Cancel deletes that list instead.
        $.task().builder(this).wait(this, "评论").working(() -> {
            //  提交建议意见到服务器
            ServiceImageUrls imageUrls = ServiceImageUrls.from(images);
            $.requireBody($.service3.postAdvise(title, content, imageUrls).execute()).parser();
        }).exception(false, e -> {
            //  提交失败
            $.dialog(this).builder().title("提交失败").message($.error().message(e, "提交失败")).button("取消", ($1, $2) -> {
                //  删除所有图片
                $.deleteImages(images);
            }).button("重试", ($1, $2) -> {
                //  重试提交任务
                this.submitTask(title, content, images);
            }).show();
        }).success(false, () -> {
            //  提交成功，提示发表成功
            this.toast("提交成功，感谢你的热心支持！我们会尽快处理你的建议意见。");
            //  结束本页面
            this.finish();
        }).post();
    }
}
