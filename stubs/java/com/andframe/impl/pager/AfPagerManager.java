// Stand-in for com.andframe (not served): the default pager manager.
package com.andframe.impl.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.andframe.activity.AfActivity;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.PagerManager;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;

import java.util.ArrayList;
import java.util.List;

public class AfPagerManager implements PagerManager {

    /** live activities, the current one last */
    protected final List<Activity> mStack = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity) {
        mStack.remove(activity);
        mStack.add(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        mStack.remove(activity);
        mStack.add(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        mStack.remove(activity);
    }

    @Override
    public Activity currentActivity() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    @Override
    public Pager currentPager() {
        Activity activity = currentActivity();
        if (activity instanceof AfFragmentActivity && ((AfFragmentActivity) activity).getFragment() instanceof Pager) {
            return (Pager) ((AfFragmentActivity) activity).getFragment();
        }
        return activity instanceof Pager ? (Pager) activity : null;
    }

    @Override
    public <T> T getPager(Class<T> type) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i);
            if (activity instanceof AfFragmentActivity && type.isInstance(((AfFragmentActivity) activity).getFragment())) {
                return type.cast(((AfFragmentActivity) activity).getFragment());
            }
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        return null;
    }

    @Override
    public Activity getActivity(Class<? extends Activity> type) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (type.isInstance(mStack.get(i))) {
                return mStack.get(i);
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean startPager(Class<?> pager, Object... params) {
        if (Fragment.class.isAssignableFrom(pager)) {
            startFragment((Class<? extends Fragment>) pager, params);
            return true;
        }
        if (Activity.class.isAssignableFrom(pager)) {
            Context context = context();
            AfIntent intent = new AfIntent(context, (Class<? extends Activity>) pager, params);
            if (!(context instanceof Activity)) {
                intent.newTask();
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Object... params) {
        Activity activity = currentActivity();
        if (activity instanceof AfActivity) {
            ((AfActivity) activity).startFragment(fragment, params);
        } else {
            Context context = context();
            context.startActivity(AfFragmentActivity.newIntent(context, fragment, params));
        }
    }

    @Override
    public void startForeground() {
        Activity activity = currentActivity();
        Class<? extends Activity> main = activity != null ? activity.getClass() : AfApp.get().mainActivityClass();
        if (main != null) {
            startForeground(main);
        } else {
            AfApp app = AfApp.get();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch != null) {
                app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void startForeground(Class<? extends Activity> activity) {
        AfApp app = AfApp.get();
        Intent intent = new Intent(app, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        app.startActivity(intent);
    }

    @Override
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mStack)) {
            activity.finish();
        }
    }

    @Override
    public boolean finishBatchUntil(Class<?> pagerClass) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i);
            boolean match = pagerClass.isInstance(activity) || (activity instanceof AfFragmentActivity
                    && pagerClass.isInstance(((AfFragmentActivity) activity).getFragment()));
            if (match) {
                for (Activity above : new ArrayList<>(mStack.subList(i + 1, mStack.size()))) {
                    above.finish();
                }
                return true;
            }
        }
        // none open: every page is finished and the pager starts anew
        finishAllActivity();
        startPager(pagerClass);
        return false;
    }

    protected Context context() {
        Activity activity = currentActivity();
        return activity != null ? activity : AfApp.get();
    }
}
