// Stand-in for com.andframe (not served): a ViewPager adapter of fragments given by class, one instance per page.
package com.andframe.adapter.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    protected final Class<? extends Fragment>[] mClasses;
    protected final Fragment[] mFragments;

    @SafeVarargs
    @SuppressWarnings("deprecation")
    public PagerFragmentAdapter(FragmentManager manager, Class<? extends Fragment>... classes) {
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mClasses = classes;
        mFragments = new Fragment[classes.length];
    }

    /** the fragment of the page (the same instance the ViewPager shows) */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            try {
                mFragments[position] = mClasses[position].getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + mClasses[position], e);
            }
        }
        return mFragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // a fragment restored by the FragmentManager replaces the one made here
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mClasses.length;
    }
}
