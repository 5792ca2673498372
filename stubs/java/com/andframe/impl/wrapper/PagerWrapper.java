// Stand-in for com.andframe (not served): a plain Activity seen as a Pager.
package com.andframe.impl.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.feature.AfIntent;
import com.andframe.impl.helper.ViewQueryHelper;
import com.andframe.impl.viewer.AfView;

public class PagerWrapper implements Pager {

    protected final Activity mActivity;
    protected ProgressDialog mProgressDialog;
    protected ViewQuery<? extends ViewQuery<?>> mViewQuery;

    public PagerWrapper(Activity activity) {
        mActivity = activity;
    }

    @Override public Context getContext() { return mActivity; }
    @Override public Activity getActivity() { return mActivity; }
    public View getView() { return mActivity.getWindow().getDecorView(); }
    @Override public void finish() { mActivity.finish(); }
    @Override public boolean isFinishing() { return mActivity.isFinishing(); }
    @Override public boolean isShowing() { return !mActivity.isFinishing() && mActivity.hasWindowFocus(); }
    @Override public boolean isRecycled() { return mActivity.isDestroyed(); }

    @Override
    public void startActivity(Class<? extends Activity> activity, Object... datas) {
        mActivity.startActivity(new AfIntent(mActivity, activity, datas));
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> activity, int requestCode, Object... datas) {
        mActivity.startActivityForResult(new AfIntent(mActivity, activity, datas), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> service, Object... params) {
        mActivity.startService(new AfIntent(mActivity, service).putKeyVaules(params));
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Object... datas) {
        mActivity.startActivity(AfFragmentActivity.newIntent(mActivity, fragment, datas));
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode, Object... datas) {
        mActivity.startActivityForResult(AfFragmentActivity.newIntent(mActivity, fragment, datas), requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean startPager(Class<?> page, Object... params) {
        if (Activity.class.isAssignableFrom(page)) {
            startActivity((Class<? extends Activity>) page, params);
        } else if (Fragment.class.isAssignableFrom(page)) {
            startFragment((Class<? extends Fragment>) page, params);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setResultOk(Object... datas) {
        mActivity.setResult(Activity.RESULT_OK, new AfIntent().putKeyVaules(datas));
    }

    @Override public void toast(CharSequence message) { $.toaster(this).toast(message); }
    @Override public void toast(CharSequence message, Throwable error) { $.toaster(this).error(message, error); }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog showProgressDialog(CharSequence message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setProgressDialogText(CharSequence text) {
        if (mProgressDialog != null) mProgressDialog.setMessage(text);
    }

    @Override
    public void hideProgressDialog() {
        if (isProgressDialogShowing()) mProgressDialog.dismiss();
    }

    @Override
    public <T extends Task> T postTask(T task) {
        return $.task().postTask(task);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int resId) {
        return (T) mActivity.findViewById(resId);
    }

    @Override
    public <T extends View> T findViewById(int resId, Class<T> type) {
        View view = findViewById(resId);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery<?>> viewQuery) {
        mViewQuery = viewQuery;
    }

    @Override
    public ViewQuery<? extends ViewQuery<?>> getViewQuery() {
        if (mViewQuery == null) mViewQuery = ViewQueryHelper.newHelper(new AfView(mActivity.getWindow().getDecorView()));
        return mViewQuery;
    }
}
