/*
 * Every task run through this executor is wrapped so that, after it runs, a failed task carrying a
 * server error is handled in one place through $.dispatch. Server code 101 starts a silent
 * re-login with cached credentials, at most once per 10 seconds, and on success resets and reposts
 * the original task. Codes 103, 104 and 105, and 102 while a user id is set, clear the user id and
 * show a dialog that logs the user out. A static weak reference to the activity holding such a
 * dialog is shared by all wrappers, so a second dialog is refused while that activity is alive.
 */
package cn.renvalor.study.app;

import android.app.Activity;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.network.exception.ServerException;

import com.andframe.$;
import com.andframe.activity.AfActivity;
import com.andframe.api.task.Task;
import com.andframe.task.DefaultTaskExecutor;

import java.lang.ref.WeakReference;

public class AppTaskExecutor extends DefaultTaskExecutor {

    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static DefaultTaskExecutor instance;
    /**
     * Activity that currently owns the failure dialog. It is weak so a finished activity is not
     * held, and it is reset to null when the dialog is clicked or dismissed.
     */
    private static WeakReference<AfActivity> dialogActivity = null;

    public static DefaultTaskExecutor getInstance() {
        if(instance == null){
            instance = new AppTaskExecutor();
        }
        return instance;
    }

    @Override
    public void execute(Task task) {
        // Wrapping happens before the default executor sees the task, so the failure handling in
        // TaskWrapper.run covers every task posted here.
        super.execute(new TaskWrapper(task));
    }

    /**
     * Decorator whose Task methods all forward to the wrapped task, except run, which adds the
     * failure handling after the task finishes.
     */
    static class TaskWrapper implements Task{

        Task wrappedTask;
        /**
         * Time in ms of the last automatic re-login. It is static, so the 10-second throttle spans
         * every wrapper and every task.
         */
        private static long lastTime = 0;

        public TaskWrapper(Task task) {
            wrappedTask = task;
        }

        @Override
        public boolean prepare() {
            return wrappedTask.prepare();
        }

        @Override
        public void cancel() {
            wrappedTask.cancel();
        }

        @Override
        public Status status() {
            return wrappedTask.status();
        }

        @Override
        public Task reset() {
            return wrappedTask.reset();
        }

        @Override
        public Throwable exception() {
            return wrappedTask.exception();
        }

        @Override
        public boolean success() {
            return wrappedTask.success();
        }

        @Override
        public String errorToast(String defaultErrorToast) {
            return wrappedTask.errorToast(defaultErrorToast);
        }

        @Override
        public void run() {
            wrappedTask.run();
            //统一处理服务器异常
            if (Status.failed == wrappedTask.status()) {
                $.dispatch(() -> {
                    Throwable e = wrappedTask.exception();
                    if ((e instanceof ServerException)) {
                        ServerException error = (ServerException) e;
                        // A server exception without a result carries no code to act on, so it is
                        // ignored.
                        if (error.result == null) {
                            return;
                        }

                        int code = error.result.code;
                        if (101 == code) {
                            long time = System.currentTimeMillis();
                            // Throttle example: failures at 0 s and 4 s give one re-login, because
                            // 4000 - 0 < 10000. A failure at 12 s starts another, because 12000 -
                            // 0 >= 10000.
                            if (time - lastTime < 10000) {
                                return;
                            }
                            lastTime = time;
                            // The listener-only constructor loads username, password and the
                            // LoginUser from the login cache.
                            UserLoginTask userLoginTask = new UserLoginTask(new UserLoginTask.OnUserLoginListener() {
                                // The activity is captured once, when the listener is created, and
                                // all three callbacks use it. Each callback does nothing if that
                                // activity is not an AfActivity or has been recycled.
                                private final Activity activity = $.pager().currentActivity();

                                @Override
                                public void onPrepare() {
                                    if (activity instanceof AfActivity) {
                                        if (!((AfActivity) activity).isRecycled()) {
                                            ((AfActivity) activity).showProgressDialog("正在重新登录...");
                                        }
                                    }
                                }

                                @Override
                                public void onUserLogin(LoginUser user) {
                                    if (activity instanceof AfActivity) {
                                        if (!((AfActivity) activity).isRecycled()) {
                                            ((AfActivity) activity).hideProgressDialog();
                                            // Resetting and reposting the wrapped task retries the
                                            // request that failed with code 101, but only while
                                            // the captured activity is still usable.
                                            $.task().postTask(wrappedTask.reset());
                                        }
                                    }
                                }

                                @Override
                                public void onException(UserLoginTask task) {
                                    if (activity instanceof AfActivity) {
                                        if (!((AfActivity) activity).isRecycled()) {
                                            ((AfActivity) activity).hideProgressDialog();
                                            ((AfActivity) activity).toast(task.errorToast("重新登录失败..."));
                                        }
                                    }
                                }
                            });
                            // UserLoginTask.onPrepare returns false when the cached username or
                            // password is empty. In that case the user is asked to log in manually
                            // instead.
                            if (!$.task().postTask(userLoginTask).prepare()) {
                                needLogin();
                            }
                        } else if (((Network.USER_ID != null) && (102 == code))
                                || (103 == code)
                                || (104 == code)
                                || (105 == code)) {
                            // The user id is cleared right away, even when no dialog can be shown.
                            Network.USER_ID = null;
                            Activity activity = $.pager().currentActivity();
                            if (activity instanceof AfActivity) {
                                if (!((AfActivity) activity).isRecycled()) {
                                    // The dialog is skipped if another live, unrecycled activity
                                    // already shows one.
                                    if (checkDialogActivity((AfActivity) activity)) {
                                        $.dialog(activity).showDialog("请求失败", e.getMessage(), "确定", (dialog, which) -> {
                                            dialogActivity = null;
                                            // The entry activity is looked up before all
                                            // activities are finished. The login fragment is
                                            // started only when no IndexMainActivity existed.
                                            Activity entranceActivity = $.pager().getActivity(IndexMainActivity.class);
                                            App.app().logout();

                                            $.pager().finishAllActivity();
                                            if (entranceActivity == null) {
                                                $.pager().startFragment(UserLoginFragment.class);
                                            }
                                        }).setOnDismissListener(dialog -> dialogActivity = null);
                                    }
                                }

                            }
                        }
                    }
                });
            }
        }

        /**
         * Called when the silent re-login cannot prepare. Confirming the dialog always finishes
         * every activity and opens the login fragment.
         */
        private void needLogin() {
            Activity activity = $.pager().currentActivity();
            if (activity instanceof AfActivity) {
                if (!((AfActivity) activity).isRecycled()) {
                    if (checkDialogActivity((AfActivity) activity)) {
                        $.dialog(activity).showDialog("请求失败", "您需要重新登录才能继续", "确定", (dialog, which) -> {
                            dialogActivity = null;
                            $.pager().finishAllActivity();
                            $.pager().startFragment(UserLoginFragment.class);
                        }).setOnDismissListener(dialog -> dialogActivity = null);
                    }
                }
            }
        }

        /**
         * Returns false while a previous owner is still alive and not recycled. Otherwise it
         * records this activity as the new owner and returns true, which also replaces a collected
         * or recycled owner.
         */
        private boolean checkDialogActivity(AfActivity activity) {
            if (dialogActivity != null) {
                AfActivity dialogAfActivity = dialogActivity.get();
                if (dialogAfActivity != null) {
                    if (!dialogAfActivity.isRecycled()) {
                        return false;
                    }
                }
            }
            dialogActivity = new WeakReference<>(activity);
            return true;
        }
    }
}
