/*
 * Lets a newly registered user fill in profile fields, each saved to the server as soon as it is
 * edited. Every editable row is wired through one ApCommonBarBinder in onInit, and each commit
 * goes through doUpdateUserInfo with a field key and value for the userId passed in as EXTRA_DATA.
 * The avatar takes a longer path: the file is uploaded, then the returned Id is stored as HeadUrl.
 * The region is picked in a separate fragment and comes back as a RegionSelectedEvent on the main
 * thread.
 */
package cn.renvalor.study.fragment.user;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.fragment.common.SelectRegionFragment;
import cn.renvalor.study.model.service3.UploadFile;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.task.Task;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_user_improve_info)
@StatusBarPaddingType(Toolbar.class)
public class UserImproveInfoFragment extends ApFragment {

    /**
     * Target user for every update request; UserRegisterFragment fills this extra with the newly
     * registered UserId.
     */
    @InjectExtra("EXTRA_DATA")
    private String userId;

    /**
     * Kept so onActivityResult can forward results to the avatar picker.
     */
    private ApCommonBarBinder.ImageBinder mImageBinder;

    @BindViewCreated
    private void onInit() {

        ApCommonBarBinder binder = new ApCommonBarBinder(this);

        // Tapping the avatar row starts the image pick, and the resulting local path is handed to
        // doUploadAvatar.
        mImageBinder = binder.image(R.id.fuii_avatar)
                .click(R.id.fuii_avatar_lyt)
                .cut(512)
                .bind((v,p) -> doUploadAvatar(p));

        // The username must be non-empty and at most 24 bytes before it is sent under the key
        // LoginName.
        binder.text(R.id.fuii_username)
                .click(R.id.fuii_username_lyt)
                .verifyNoEmpty().verifyMaxByte(24)
                .bind((v,p) -> doUpdateUserInfo("LoginName", p));

        binder.text(R.id.fuii_name)
                .click(R.id.fuii_name_lyt)
                .verifyPersonName()
                .bind((v,p) -> doUpdateUserInfo("Name", p));

        // The chosen option text itself is sent, not its index i.
        binder.select(R.id.fuii_sex, "男", "女")
                .click(R.id.fuii_sex_lyt)
                .bind((v,s,i) -> doUpdateUserInfo("Sex", s));

        // This row has no bind callback; the chosen region arrives through
        // on(RegionSelectedEvent).
        binder.fragment(R.id.fuii_region, SelectRegionFragment.class)
                .click(R.id.fuii_region_lyt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(RegionSelectedEvent event) {
        // The label changes only in the success callback, so it shows the full name only after the
        // server has accepted the joined code.
        doUpdateUserInfo("Region", event.region.joinCode(),
                () -> $(R.id.fuii_region).text(event.region.getFullName()));
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // The image binder gets the picked image only through this forwarding.
        mImageBinder.onActivityResult(intent, requestCode, resultCode);
    }

    private boolean doUploadAvatar(final String path) {
        // Returns true unless the task's status right after posting is canceled.
        return $.task().builder(this)
                .wait(this, "上传头像")
                .load(() -> {

                    // The upload runs first, then HeadUrl is pointed at the returned Id, so the
                    // second request uses the Id from the first response.
                    File file = new File(path);
                    MediaType mediaType = MediaType.parse("multipart/form-data");
                    RequestBody fileBody = RequestBody.create(mediaType, file);
                    RequestBody uploadFileType = RequestBody.create(mediaType, UploadFileType.user_head.value);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file-0-4", file.getName(), fileBody);

                    UploadFile uploadFile = $.requireBody($.service3.upload$Open(body, uploadFileType).execute()).parser();

                    $.requireBody($.service3.updateUser$Open(userId, "HeadUrl", uploadFile.Id).execute()).parser();

                    return uploadFile.Id;
                })
                .loadSuccess(s -> $(R.id.fuii_avatar).avatar(s))
                .post().status() != Task.Status.canceled;
    }

    private void doUpdateUserInfo(String key, String value, Runnable... callbacks) {
        $.task().builder(this)
                .wait(this, "提交")
                .working(() -> $.requireBody($.service3.updateUser$Open(userId, key, value).execute()).parser())
                .success(() -> {
                    // Only the first callback is used, and only when it is non-null; any extra
                    // callbacks are ignored.
                    if (callbacks.length > 0 && callbacks[0] != null) {
                        callbacks[0].run();
                    }
                })
                .post();
    }
}
