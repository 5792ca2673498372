/*
 * Routes a resource pack to its role page. It hosts NavigateFragment, which loads ResourcePackInfo
 * and, once loaded, picks a target page. For fragment targets it stores the info in that fragment
 * class's static EXTRA_MODEL before calling to(). to() starts the target with the same id, name
 * and group extras and finishes this activity. showContent is empty, so the loaded list layout is
 * never filled; the screen exists only to decide where to go.
 */
package cn.renvalor.study.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackPreviewFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackStudyFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackTeacherFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.inject.InjectExtraInvalid;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfIntent;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.lib.umeng.R;

@InjectExtraInvalid("EXTRA_FRAGMENT")
public class DetailResourcePackNavigateActivity extends ApFragmentActivity {

    @InjectExtra("EXTRA_DATA")
    protected String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    protected String mGroupId;

    /**
     * Always NavigateFragment; the shown code never reassigns it.
     */
    private Class<?> mFragmentClazz = NavigateFragment.class;

    @Override
    public Class<?> getFragmentClazz() {
        return mFragmentClazz;
    }

    /**
     * Forwards exactly the three injected extras; any other extra of the incoming intent is not
     * passed to startPager.
     */
    private void to(Class<?> clazz) {
        new AfIntent(getIntent()).setClass(this, clazz);
        startPager(clazz, "EXTRA_DATA", mResId, "EXTRA_DEPUTY",
                mResName, "EXTRA_GROUP", mGroupId);
        // Finishing removes this router from the back stack, so Back from the target does not land
        // here again.
        finish();
    }

    @BindLayout(R.layout.ap_common_listview)
    @StatusBarPaddingType(Toolbar.class)
    public static class NavigateFragment extends ApStatusFragment<ResourcePackInfo> {

        @InjectExtra("EXTRA_DATA")
        protected String mResId;
        @InjectExtra("EXTRA_DEPUTY")
        protected String mResName;
        @InjectExtra(necessary = false, value = "EXTRA_GROUP")
        protected String mGroupId;

        @BindView
        protected Toolbar mToolbar;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            mToolbar.setTitle(mResName);
            // Empties the separate toolbar_title view; the resource name goes on the Toolbar
            // itself.
            $(R.id.toolbar_title).text("");
        }

        @Override
        public ResourcePackInfo onTaskLoading() throws Exception {
            // Runs as the fragment's load task; mGroupId is optional and may be null here.
            return $.service3.getResourcePackInfo(mResId, mGroupId);
        }

        /**
         * Deliberately empty so nothing is displayed for the loaded data; onTaskLoaded routes away
         * instead.
         */
        @Override
        public void showContent() {

        }

        @Override
        public void onTaskLoaded(ResourcePackInfo resourcePackInfo) {
            super.onTaskLoaded(resourcePackInfo);
            FragmentActivity activity = getActivity();
            // Routes only when hosted by this activity; any other host gets no navigation.
            if(activity instanceof DetailResourcePackNavigateActivity) {
                LoginUser loginUser = App.app().getLoginUser();
                // Observers go to the preview router, which opens the observer page. Buyers who are
                // logged in get a role page. A missing login user or an unbought pack falls back to
                // preview.
                if (resourcePackInfo.isObserver()) {
                    ((DetailResourcePackNavigateActivity) activity).to(DetailResourcePackPreviewActivity.class);
                } else if (resourcePackInfo.IsBuyed && loginUser != null) {
                    // Teacher or manager role selects the teacher fragment, any other buyer the
                    // study fragment. The observer branch above sets no EXTRA_MODEL, since its
                    // target is an activity that loads the info itself.
                    if (loginUser.HasTeacherRole || loginUser.HasManagerRole) {
                        // Static hand-off, set before to() starts the target.
                        DetailResourcePackTeacherFragment.EXTRA_MODEL = resourcePackInfo;
                        ((DetailResourcePackNavigateActivity) activity).to(DetailResourcePackTeacherFragment.class);
                    } else {
                        DetailResourcePackStudyFragment.EXTRA_MODEL = resourcePackInfo;
                        ((DetailResourcePackNavigateActivity) activity).to(DetailResourcePackStudyFragment.class);
                    }
                } else {
                    DetailResourcePackPreviewFragment.EXTRA_MODEL = resourcePackInfo;
                    ((DetailResourcePackNavigateActivity) activity).to(DetailResourcePackPreviewFragment.class);
                }
            }
        }
    }
}
