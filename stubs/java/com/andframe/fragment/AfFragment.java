// Stand-in for com.andframe (not served): base fragment (a Pager) with layout binding, injection and $(...).
package com.andframe.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.Lifecycles;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;
import com.andframe.impl.viewer.AfView;

public class AfFragment extends Fragment implements Pager {

    /** the inflated @BindLayout layout (before any status/refresh wrapping) */
    protected View mRootView;
    /** the pager's own query object */
    public ViewQuery<? extends ViewQuery<?>> $$;
    protected boolean mIsRecycled = false;
    protected boolean mFirstResumed = false;
    protected ProgressDialog mProgressDialog;

    //<editor-fold desc="lifecycle">
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injecter.doInject(this, getContext());
        Lifecycles.register(this);
        onCreated();
    }

    /** hook: after the fragment is created and its extras are injected */
    protected void onCreated() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = LayoutBinder.getBindLayoutId(this, inflater.getContext());
        if (layoutId <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mRootView = inflater.inflate(layoutId, container, false);
        ViewBinder.doBind(this, new AfView(mRootView));
        return onCreateRootView(mRootView);
    }

    /** hook: the view returned to the fragment manager; status pagers wrap the content here */
    protected View onCreateRootView(View contentView) {
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mRootView == null) {
            mRootView = view;
            ViewBinder.doBind(this, new AfView(view));
        }
        $$ = AfApp.get().newViewQuery(new AfView(view));
        onViewCreated();
    }

    /** hook: after the layout is inflated, the extras injected and the views bound */
    public void onViewCreated() {
    }

    private int mSwitchCount = 0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onSwitchOver(mSwitchCount++);
        }
    }

    /** hook: the page is shown again in its host; index counts the earlier showings (0 the first time) */
    protected void onSwitchOver(int index) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mFirstResumed) {
            mFirstResumed = true;
            Lifecycles.onFirstResume(this);
        }
        Lifecycles.onResume(this);
    }

    @Override
    public void onDestroy() {
        mIsRecycled = true;
        hideProgressDialog();
        Lifecycles.unregister(this);
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(new AfIntent(data), requestCode, resultCode);
    }

    /** hook: an activity result with its extras wrapped */
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
    }

    /** hook from the host activity: true consumes the back press */
    public boolean onBackPressed() {
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Pager">
    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    @Override
    public boolean isShowing() {
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    @Override
    public boolean isRecycled() {
        return mIsRecycled || isDetached();
    }

    @Override
    public void startActivity(Class<? extends Activity> activity, Object... datas) {
        startActivity(new AfIntent(getContext(), activity, datas));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void startActivityForResult(Class<? extends Activity> activity, int requestCode, Object... datas) {
        startActivityForResult(new AfIntent(getContext(), activity, datas), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> service, Object... params) {
        Context context = getContext();
        if (context != null) {
            context.startService(new AfIntent(context, service).putKeyVaules(params));
        }
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Object... datas) {
        startActivity(AfFragmentActivity.newIntent(getContext(), fragment, datas));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode, Object... datas) {
        startActivityForResult(AfFragmentActivity.newIntent(getContext(), fragment, datas), requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean startPager(Class<?> page, Object... params) {
        if (Activity.class.isAssignableFrom(page)) {
            startActivity((Class<? extends Activity>) page, params);
            return true;
        } else if (Fragment.class.isAssignableFrom(page)) {
            startFragment((Class<? extends Fragment>) page, params);
            return true;
        }
        return false;
    }

    @Override
    public void setResultOk(Object... datas) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new AfIntent().putKeyVaules(datas));
        }
    }

    @Override
    public void toast(CharSequence message) {
        $.toaster(this).toast(message);
    }

    @Override
    public void toast(CharSequence message, Throwable error) {
        $.toaster(this).error(message, error);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog showProgressDialog(CharSequence message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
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
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(text);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public <T extends Task> T postTask(T task) {
        return $.task().postTask(task);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int resId) {
        View root = getView() != null ? getView() : mRootView;
        return root == null ? null : (T) root.findViewById(resId);
    }

    @Override
    public <T extends View> T findViewById(int resId, Class<T> type) {
        View view = findViewById(resId);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery<?>> viewQuery) {
        $$ = viewQuery;
    }

    @Override
    public ViewQuery<? extends ViewQuery<?>> getViewQuery() {
        return $$;
    }

    public void postEvent(Object event) {
        $.event().post(event);
    }
    //</editor-fold>

    //<editor-fold desc="ViewQuery">
    protected ViewQuery<? extends ViewQuery<?>> newQuery() {
        View root = getView() != null ? getView() : mRootView;
        return AfApp.get().newViewQuery(new AfView(root));
    }

    public ViewQuery<? extends ViewQuery<?>> $() {
        return newQuery();
    }

    public ViewQuery<? extends ViewQuery<?>> $(int... ids) {
        return newQuery().query(ids);
    }

    public ViewQuery<? extends ViewQuery<?>> $(Class<? extends View> type) {
        return newQuery().query(type);
    }

    public ViewQuery<? extends ViewQuery<?>> $(View... views) {
        return newQuery().with(views);
    }

    public ViewQuery<? extends ViewQuery<?>> with(View view) {
        return newQuery().with(view);
    }
    //</editor-fold>
}
