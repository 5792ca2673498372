/*
 * Load task that waits until the push device token exists while the same user stays logged in,
 * then posts a separate task that registers the token and system type with the server. The nested
 * builder carries the user id and creates this task; UserLoginTask posts one after each successful
 * login.
 */
package cn.renvalor.study.app;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.util.SystemUtil;

import com.andframe.api.task.Task;
import com.andframe.impl.task.InternalLoadTask;
import com.andframe.impl.task.LoadTaskBuilder;
import com.andframe.impl.task.TaskBuilder;
import com.orhanobut.logger.Logger;

public class UmengPushRegisterTask extends InternalLoadTask<String> {

    private UmengPushTaskBuilder builder;

    public UmengPushRegisterTask(UmengPushTaskBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    protected boolean onPrepare() {
        // Without a user id, the task does not prepare.
        return super.onPrepare() && builder.userId != null;
    }

    @Override
    protected void onWorking() throws Exception {
        super.onWorking();
        App app = App.app();
        // Polls once per second. If the user logs out or a different user id logs in, it throws
        // instead of registering the token for the wrong account.
        while (app.getDeviceToken() == null) {
            //等待deviceToken生成
            LoginUser user = app.getLoginUser();
            if (user == null || !builder.userId.equals(user.UserId)) {
                throw new Exception("用户状态错误");
            } else {
                Thread.sleep(1000);
            }
        }
    }

    @Override
    protected void onHandle() {
        super.onHandle();
        // The registration task runs only after a successful wait, and its outcome is only logged.
        if (success()) {
            $.task().builder()
                    .working(() -> $.requireBody(
                            $.service3.postPushRegister(
                                    App.app().getDeviceToken(),
                                    SystemUtil.getSystem().ordinal()
                            ).execute()
                    ).parser())
                    .exception((error) -> Logger.e(error, "UmengPushRegisterTask.postPushRegister.error"))
                    .success(() -> Logger.i("UmengPushRegisterTask.postPushRegister.success"))
                    .post();
        } else {
            Logger.e("UmengPushRegisterTask.error" + mErrors);
        }
    }

    public static class UmengPushTaskBuilder extends LoadTaskBuilder<String> {

        String userId;

        UmengPushTaskBuilder(String userId) {
            super(new TaskBuilder(true));
            this.userId = userId;
        }

        @Override
        public Task build() {
            // Marks the builder as built before returning the new task.
            built = true;
            return new UmengPushRegisterTask(this);
        }
    }
}
