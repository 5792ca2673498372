// Stand-in for com.andframe (not served): base activity (a Pager) with layout binding, injection and $(...).
package com.andframe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.andframe.$;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.Lifecycles;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;
import com.andframe.fragment.AfFragment;
import com.andframe.impl.viewer.AfView;

public class AfActivity extends AppCompatActivity implements Pager {

    /** the content view set from @BindLayout */
    protected View mRootView;
    public ViewQuery<? extends ViewQuery<?>> $$;
    protected boolean mIsRecycled = false;
    protected boolean mIsResumed = false;
    protected boolean mFirstResumed = false;
    protected ProgressDialog mProgressDialog;

    //<editor-fold desc="lifecycle">
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        $.pager().onActivityCreated(this);
        Injecter.doInject(this, this);
        Lifecycles.register(this);
        onCreated(savedInstanceState);
    }

    /** hook: sets the @BindLayout content, binds the views, then calls onViewCreated() */
    protected void onCreated(Bundle savedState) {
        int layoutId = LayoutBinder.getBindLayoutId(this, this);
        if (layoutId > 0) {
            setContentView(layoutId);
            mRootView = ((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            bindAndNotify(mRootView);
        }
    }

    /** binds the views of root and calls onViewCreated() */
    protected void bindAndNotify(View root) {
        ViewBinder.doBind(this, new AfView(root));
        $$ = AfApp.get().newViewQuery(new AfView(root));
        onViewCreated();
    }

    /** hook: after the content view is set and bound */
    public void onViewCreated() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        $.pager().onActivityResume(this);
        if (!mFirstResumed) {
            mFirstResumed = true;
            Lifecycles.onFirstResume(this);
        }
        Lifecycles.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        $.pager().onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        mIsRecycled = true;
        hideProgressDialog();
        Lifecycles.unregister(this);
        $.pager().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActivityResult(new AfIntent(data), requestCode, resultCode);
        } catch (Throwable e) {
            $.error().handle(e, getClass().getName() + ".onActivityResult");
        }
    }

    /** hook: an activity result with its extras wrapped */
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) throws Exception {
    }

    @Override
    public void onBackPressed() {
        if (!onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    /** true consumes the back press; by default a visible AfFragment may consume it */
    protected boolean onBackKeyPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AfFragment && fragment.isVisible() && ((AfFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Pager">
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isShowing() {
        return mIsResumed;
    }

    @Override
    public boolean isRecycled() {
        return mIsRecycled || isDestroyed();
    }

    @Override
    public void startActivity(Class<? extends Activity> activity, Object... datas) {
        startActivity(new AfIntent(this, activity, datas));
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> activity, int requestCode, Object... datas) {
        startActivityForResult(new AfIntent(this, activity, datas), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> service, Object... params) {
        startService(new AfIntent(this, service).putKeyVaules(params));
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Object... datas) {
        startActivity(AfFragmentActivity.newIntent(this, fragment, datas));
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode, Object... datas) {
        startActivityForResult(AfFragmentActivity.newIntent(this, fragment, datas), requestCode);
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
        setResult(RESULT_OK, new AfIntent().putKeyVaules(datas));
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
            mProgressDialog = new ProgressDialog(this);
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
        View root = mRootView != null ? mRootView : getWindow().getDecorView();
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
    //</editor-fold>
}
