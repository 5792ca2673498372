/*
 * Adapts a bottom-sheet DialogFragment to the framework's Pager interface, so subclasses can use
 * annotation injection and view binding along with the app-wide toaster and pager navigation. When
 * the sheet's layout is inflated, bindView runs injection against the view's context and then
 * binds fields and callbacks against the inflated view. Opening pagers is delegated to whichever
 * pager the global $ helper reports as current, and finishing dismisses the fragment's dialog.
 */
package cn.renvalor.study.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.renvalor.study.$;

import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.feature.AfIntent;
import com.andframe.impl.viewer.AfView;

import me.shaohui.bottomdialog.BottomDialog;

public class BottomDialogPager extends BottomDialog implements Pager, BottomDialog.ViewListener {

    public BottomDialogPager() {
    }

    @Override
    public void finish() {
        // getDialog() is dereferenced directly, so this relies on the fragment currently holding a
        // dialog.
        getDialog().dismiss();
    }

    @Override
    public boolean isFinishing() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isRecycled() {
        // Recycled is taken to mean detached from its activity.
        return isDetached();
    }

    @Override
    public void bindView(View view) {
        Injecter.doInject(this, view.getContext());
        ViewBinder.doBind(this, new AfView(view));
    }

    @Override
    public void startActivity(Class<? extends Activity> activity, Object... datas) {

    }

    @Override
    public void startActivityForResult(Class<? extends Activity> activity, int requestCode, Object... datas) {
        // Packs the extras into an AfIntent aimed at the target activity, built from the hosting
        // activity. Because the fragment's own startActivityForResult is used, the result returns
        // to this fragment.
        startActivityForResult(new AfIntent(getActivity(), activity, datas), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> serviceClass, Object... params) {

    }

    @Override
    public void startFragment(Class<? extends Fragment> fragmentClass, Object... datas) {

    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragmentClass, int requestCode, Object... datas) {

    }

    @Override
    public boolean startPager(Class<?> page, Object... params) {
        // The page is opened by the current pager rather than by this sheet, so the return value
        // is that pager's answer.
        return $.pager().currentPager().startPager(page, params);
    }

    @Override
    public void setResultOk(Object... datas) {

    }

    @Override
    public void toast(CharSequence message) {
        $.toaster().toast(message);
    }

    @Override
    public void toast(CharSequence message, Throwable error) {
        $.toaster().error(message, error);
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        return null;
    }

    @Override
    public boolean isProgressDialogShowing() {
        return false;
    }

    @Override
    public void setProgressDialogText(CharSequence text) {

    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public <T extends Task> T postTask(T task) {
        return null;
    }

    @Override
    public <T extends View> T findViewById(int resId) {
        return null;
    }

    @Override
    public <T extends View> T findViewById(int resId, Class<T> type) {
        return null;
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery<?>> viewQuery) {

    }

    @Override
    public ViewQuery<? extends ViewQuery<?>> getViewQuery() {
        return null;
    }
}
