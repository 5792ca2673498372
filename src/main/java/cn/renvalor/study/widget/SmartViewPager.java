/*
 * Turns the views declared inside it in XML into pages. Once inflation finishes, the children are
 * copied into an inner Adapter, that adapter is installed, and the children are removed so the
 * adapter adds each page back as needed. findViewById is rerouted through the adapter's list so
 * views on pages that are not attached can still be found. Per-child layout params carry an
 * optional title that becomes the page title. Fragments placed in a page can be looked up by the
 * page view's id, and a flag can turn swiping off.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class SmartViewPager extends ViewPager {

    private int mInitialIndex = 0;
    private Adapter mAdapter;
    //用于控制滑动
    private boolean isDisableGesture;

    public SmartViewPager(Context context) {
        this(context, null);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartViewPager);
        mInitialIndex = ta.getInt(0, mInitialIndex);
        ta.recycle();
    }

    //用于控制滑动
    public void setDisableGesture(boolean disableGesture) {
        this.isDisableGesture = disableGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //如果禁用手势访问则不拦截事件
        if (isDisableGesture) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //如果禁用手势访问则不处理事件
        if (isDisableGesture) {
            // Returning true consumes the touch without passing it to ViewPager, so no paging
            // takes place.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewTraversal(@IdRes int id) {
        // The adapter's list is searched first because it also holds pages that are not currently
        // attached; attached children and then this view itself come next.
        if (mAdapter != null && mAdapter.views != null) {
            for (View view : mAdapter.views) {
                view = view.findViewById(id);
                if (view != null) {
                    return (T) view;
                }
            }
        }
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View view = getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }

        if (getId() == id) {
            return (T) this;
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // The Adapter constructor copies the current children, so it must be created before
        // removeAllViews. When an adapter was already supplied, the XML children are simply
        // discarded.
        if (getAdapter() == null) {
            if (count > 0) {
                mAdapter = new Adapter();
                setAdapter(mAdapter);
                // Selects the index from the initial-index attribute, which defaults to 0.
                setCurrentItem(mInitialIndex);
                removeAllViews();
            }
        } else if (count > 0) {
            removeAllViews();
        }
    }

    public Fragment getFragment(int position) {
        if (mAdapter != null) {
            return mAdapter.getFragment(position);
        }
        return null;
    }

    public Fragment getFragment(Fragment fragment, int position) {
        if (mAdapter != null) {
            return mAdapter.getFragment(fragment, position);
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter and puts the page views back as direct children.
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            setAdapter(null);
            for (View view : mAdapter.views) {
                addView(view);
            }
            mAdapter = null;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SmartViewPager.LayoutParams(getContext(), attrs);
    }

    // Pages are the view snapshot taken in the constructor, in XML order; each view serves as its
    // own page key, as instantiateItem and isViewFromObject show.
    public class Adapter extends PagerAdapter {
        List<View> views;

        Adapter() {
            int count = getChildCount();
            views = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                views.add(getChildAt(i));
            }
        }

        /**
         * Unwraps ContextWrapper layers until a FragmentActivity is reached, then finds the
         * fragment whose container id matches the page view's id. It returns null if no activity
         * is found, and an out-of-range position throws from List.get.
         */
        public Fragment getFragment(int position) {
            View view = views.get(position);
            Context context = getContext();
            while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(view.getId());
            }
            return null;
        }

        /**
         * For fragments nested in another fragment, the lookup goes through that fragment's child
         * FragmentManager instead.
         */
        public Fragment getFragment(Fragment fragment, int position) {
            View view = views.get(position);
            return fragment.getChildFragmentManager().findFragmentById(view.getId());
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            android.view.ViewGroup.LayoutParams params = views.get(position).getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lps = (LayoutParams) params;
                if (lps.title != null) {
                    return lps.title;
                }
            }
            // Pages without a title attribute fall back to the base implementation.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public static class LayoutParams extends ViewPager.LayoutParams {
        String title;

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartViewPager_Layout);
            title = ta.getString(0);
            ta.recycle();
        }
    }
}
