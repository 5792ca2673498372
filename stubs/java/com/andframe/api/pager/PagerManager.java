// Stand-in for com.andframe (not served): keeps the stack of live pagers and starts new ones.
package com.andframe.api.pager;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface PagerManager {
    /** the topmost pager, or null */
    Pager currentPager();
    /** the topmost activity, or null */
    Activity currentActivity();
    /** the topmost pager of that type, or null */
    <T> T getPager(Class<T> type);
    Activity getActivity(Class<? extends Activity> type);

    boolean startPager(Class<?> pager, Object... params);
    void startFragment(Class<? extends Fragment> fragment, Object... params);
    /** brings the app to the front */
    void startForeground();
    void startForeground(Class<? extends Activity> activity);

    void finishAllActivity();
    /** finishes the pagers above the given pager class; false when there is none of that class */
    boolean finishBatchUntil(Class<?> pagerClass);

    void onActivityCreated(Activity activity);
    void onActivityResume(Activity activity);
    void onActivityPause(Activity activity);
    void onActivityDestroy(Activity activity);
}
