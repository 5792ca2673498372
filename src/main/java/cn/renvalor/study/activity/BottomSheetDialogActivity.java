/*
 * Shows a fragment page inside a Material bottom sheet dialog instead of as a full-screen page.
 * start and startFixation choose a context from the pager and build the intent through newIntent,
 * which puts the fragment class name under "EXTRA_FRAGMENT" along with the caller's key-value
 * pairs. onStart moves the already-built root view into the dialog once, and any dismissal of the
 * dialog finishes the activity. The fixation flag is passed under Intent.EXTRA_BCC and makes the
 * sheet non-cancelable.
 */
package cn.renvalor.study.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.renvalor.study.app.App;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.api.pager.Pager;
import com.andframe.feature.AfIntent;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

@StatusBarTranslucent
public class BottomSheetDialogActivity extends ApFragmentActivity implements DialogInterface.OnDismissListener {
    /**
     * Only startFixation puts this key. When it is absent the flag stays false, so the sheet can
     * be cancelled.
     */
    @InjectExtra(value = Intent.EXTRA_BCC, necessary = false)
    private boolean mFixation = false;

    private BottomSheetDialog mDialog;

    /**
     * An Activity pager is used as the context directly. A null pager falls back to the
     * application context, which needs the new-task flag because a non-Activity context cannot
     * start an activity without it.
     */
    public static void start(Pager pager, Class<? extends Fragment> clazz, Object... values) {
        Context context;
        if (pager instanceof Activity) {
            context = (Activity) pager;
        } else if (pager == null) {
            context = App.app();
        } else {
            context = pager.getContext();
        }
        AfIntent intent = newIntent(clazz, context, values);
        if (pager == null) {
            intent.newTask();
        }
        context.startActivity(intent);
    }

    public static void startFixation(Pager pager, Class<? extends Fragment> clazz, Object... values) {
        Context context;
        if (pager instanceof Activity) {
            context = (Activity) pager;
        } else if (pager == null) {
            context = App.app();
        } else {
            context = pager.getContext();
        }
        AfIntent intent = newIntent(clazz, context, values);
        if (pager == null) {
            intent.newTask();
        }
        // This is the only difference from start. It makes onStart create a sheet that cannot be
        // cancelled.
        intent.put(Intent.EXTRA_BCC, true);
        context.startActivity(intent);
    }

    public static AfIntent newIntent(Class<? extends Fragment> clazz, Context context, Object... values) {
        return new AfIntent(context, BottomSheetDialogActivity.class).putKeyVaules("EXTRA_FRAGMENT", clazz.getName()).putKeyVaules(values);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground. Without this guard, a
        // second dialog would be built and the root view would be pulled out of the first dialog.
        if (mDialog != null) {
            return;
        }
        // Move the page content into a bottom sheet dialog
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        mDialog = dialog;
        dialog.setOnDismissListener(this);
        dialog.setContentView(mRootView);
        dialog.setCancelable(!mFixation);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            // The listener is cleared first so that dismissing during destruction does not call
            // finish() again through onDismiss.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }
}
