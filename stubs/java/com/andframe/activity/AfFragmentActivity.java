// Stand-in for com.andframe (not served): activity hosting one fragment named by the extra EXTRA_FRAGMENT.
package com.andframe.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.andframe.annotation.inject.InjectExtraInvalid;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.exception.AfException;
import com.andframe.feature.AfIntent;
import com.andframe.fragment.AfFragment;
import com.andframe.util.java.AfReflecter;

import java.util.Arrays;

public class AfFragmentActivity extends AfActivity {

    protected static final int CONTAINER_ID = android.view.View.generateViewId();
    protected Fragment mFragment;

    /** intent that starts an AfFragmentActivity hosting the fragment; the key/values become its arguments */
    public static AfIntent newIntent(Context context, Class<? extends Fragment> fragment, Object... keyValues) {
        AfIntent intent = new AfIntent(context, AfFragmentActivity.class);
        intent.putKeyVaules(EXTRA_FRAGMENT, fragment.getName()).putKeyVaules(keyValues);
        if (!(context instanceof Activity)) {
            intent.newTask();
        }
        return intent;
    }

    @Override
    protected void onCreated(Bundle savedState) {
        if (LayoutBinder.getBindLayoutId(this, this) > 0) {
            super.onCreated(savedState);
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        mRootView = container;
        if (savedState == null) {
            try {
                mFragment = (Fragment) getFragmentClazz().newInstance();
            } catch (Exception e) {
                throw new AfException("无法创建页面：" + getFragmentClazz(), e);
            }
            mFragment.setArguments(fragmentArguments());
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, mFragment).commitNow();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        }
        bindAndNotify(container);
    }

    /** the intent extras without EXTRA_FRAGMENT and the keys named by @InjectExtraInvalid */
    protected Bundle fragmentArguments() {
        Bundle extras = getIntent().getExtras();
        Bundle arguments = extras == null ? new Bundle() : new Bundle(extras);
        arguments.remove(EXTRA_FRAGMENT);
        InjectExtraInvalid invalid = AfReflecter.getAnnotation(getClass(), InjectExtraInvalid.class);
        if (invalid != null) {
            for (String key : Arrays.asList(invalid.value())) {
                arguments.remove(key);
            }
        }
        return arguments;
    }

    public Class<?> getFragmentClazz() {
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        try {
            return Class.forName(name);
        } catch (Exception e) {
            throw new AfException("无效的页面：" + name, e);
        }
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onBackKeyPressed() {
        if (mFragment instanceof AfFragment && ((AfFragment) mFragment).onBackPressed()) {
            return true;
        }
        return super.onBackKeyPressed();
    }
}
