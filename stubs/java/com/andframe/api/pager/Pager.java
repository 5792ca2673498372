// Stand-in for com.andframe (not served): a page (activity, fragment or dialog) as the framework sees it.
package com.andframe.api.pager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;

public interface Pager {
    String EXTRA_DATA = "EXTRA_DATA";
    String EXTRA_DEPUTY = "EXTRA_DEPUTY";
    String EXTRA_MAIN = "EXTRA_MAIN";
    String EXTRA_INDEX = "EXTRA_INDEX";
    String EXTRA_RESULT = "EXTRA_RESULT";
    String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";

    Context getContext();
    Activity getActivity();

    void finish();
    boolean isFinishing();
    /** true while the pager is visible */
    boolean isShowing();
    /** true once the pager is destroyed or detached */
    boolean isRecycled();

    void startActivity(Class<? extends Activity> activity, Object... datas);
    void startActivityForResult(Class<? extends Activity> activity, int requestCode, Object... datas);
    void startService(Class<? extends Service> serviceClass, Object... params);
    void startFragment(Class<? extends Fragment> fragmentClass, Object... datas);
    void startFragmentForResult(Class<? extends Fragment> fragmentClass, int requestCode, Object... datas);
    boolean startPager(Class<?> page, Object... params);
    void setResultOk(Object... datas);

    void toast(CharSequence message);
    void toast(CharSequence message, Throwable error);

    Dialog showProgressDialog(CharSequence message);
    boolean isProgressDialogShowing();
    void setProgressDialogText(CharSequence text);
    void hideProgressDialog();

    <T extends Task> T postTask(T task);

    <T extends View> T findViewById(int resId);
    <T extends View> T findViewById(int resId, Class<T> type);

    void setViewQuery(ViewQuery<? extends ViewQuery<?>> viewQuery);
    ViewQuery<? extends ViewQuery<?>> getViewQuery();
}
