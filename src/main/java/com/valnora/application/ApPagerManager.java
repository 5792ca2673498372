/*
 * Sends page starts for Fragment classes into an activity: startPager passes any Fragment subclass
 * to startFragment and leaves other classes to the framework. startFragment uses the current
 * activity when it is an AfActivity; otherwise it launches the fragment host activity with no
 * context.
 */
package com.valnora.application;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.andframe.activity.AfActivity;
import com.andframe.impl.pager.AfPagerManager;
import com.valnora.activity.ApFragmentActivity;

public class ApPagerManager extends AfPagerManager {

    @Override
    public boolean startPager(Class<?> cls, Object... args) {
        Class<? extends Fragment> fcls;
        if (Fragment.class.isAssignableFrom(cls)) {
            fcls = (Class<? extends Fragment>) cls;
            this.startFragment(fcls, args);
            return true;
        }
        return super.startPager(cls, args);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... args) {
        Activity activity = this.currentActivity();
        if (activity instanceof AfActivity) {
            ((AfActivity) activity).startFragment(cls, args);
        } else {
            ApFragmentActivity.start(null, cls, args);
        }
    }
}
