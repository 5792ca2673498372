/*
 * Finds the Pager that hosts a view. It first reads a Pager weakly cached on the view's tag, then
 * searches breadth-first for visible Pager fragments whose root view is an ancestor of the view. A
 * fragment found this way is cached on the tag; otherwise $.pager().currentPager() is returned.
 */
package cn.renvalor.study.util;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.$;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.kongzue.dialog.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title: 工具类
 */

public class ViewUtil {

    public static Pager getPager(View view) {
        Object tag = view.getTag(R.id.pin);
        // The WeakReference keeps the tag from holding the fragment alive; once it is cleared, the
        // search runs again.
        if (tag instanceof WeakReference) {
            WeakReference reference = (WeakReference) tag;
            Object obj = reference.get();
            if (obj instanceof Pager) {
                return (Pager) obj;
            }
        }

        Pager pager;
        Context context = view.getContext();
        // A ContextThemeWrapper that is not an Activity is unwrapped one level to reach the
        // context behind it.
        if ((context instanceof ContextThemeWrapper) && !(context instanceof Activity)){
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        if (context instanceof AfFragmentActivity) {
            List<FragmentManager> managers = new ArrayList<>(Collections.singletonList(
                    ((AfFragmentActivity) context).getSupportFragmentManager()));
            // managers grows while the loop runs, so an index loop is used. Child managers of
            // visible Pager fragments are searched after the current level.
            for (int i = 0; i < managers.size(); i++) {
                List<Fragment> children = managers.get(i).getFragments();
                for (Fragment fragment : children) {
                    if (fragment.getUserVisibleHint() && (fragment instanceof Pager)) {
                        // The ancestor walk starts at the view's parent, so a view that is itself
                        // the fragment's root view is not matched.
                        for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
                            if (parent == fragment.getView()) {
                                pager = (Pager) fragment;
                                view.setTag(R.id.pin, new WeakReference<>(pager));
                                return pager;
                            }
                        }
                        managers.add(fragment.getChildFragmentManager());
                    }
                }
            }
        }
        return $.pager().currentPager();
    }

}
