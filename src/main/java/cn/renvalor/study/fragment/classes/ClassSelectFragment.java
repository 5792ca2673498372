/*
 * Lists the user's existing classes ranked by how closely their names match a search box, and
 * reports a tapped class through ClassSelectedEvent. A load fetches all classes into classes;
 * computeSimilarity then builds ClassRepeat rows from that cache, so typing reranks without a new
 * request. A caller may first set a static toolbar action through startWithAction, which
 * onViewCreated shows once and clears, together with a one-time guide overlay remembered in the
 * cache. A ClassAddedEvent closes the page.
 */
package cn.renvalor.study.fragment.classes;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListRepeatClassAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassAddedEvent;
import cn.renvalor.study.event.classes.ClassSelectedEvent;
import cn.renvalor.study.model.service4.classes.ClassExisting;
import cn.renvalor.study.model.service4.classes.ClassRepeat;
import cn.renvalor.study.util.Levenshtein;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Cacher;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.qw.curtain.lib.Curtain;
import com.qw.curtain.lib.IGuide;
import com.qw.curtain.lib.shape.CircleShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_class_select)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class ClassSelectFragment extends ApItemsFragment<ClassRepeat> {

    /**
     * Optional preset search text placed in the box when the page opens.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String defKey;

    /**
     * The listener is stored in a static field before the page starts and is read and cleared by
     * the next onViewCreated; the icon travels as EXTRA_INDEX.
     */
    public static void startWithAction(Pager pager, @DrawableRes int icon, View.OnClickListener listener){
        mAction = listener;
        pager.startPager(ClassSelectFragment.class, "EXTRA_INDEX", icon);
    }
    /**
     * Shared by all instances and cleared after use, so a page opened without startWithAction
     * keeps the add button hidden.
     */
    private static View.OnClickListener mAction;
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mActionIcon;

    @BindView
    private EditText mTextKey;
    /**
     * Key last ranked; computeSimilarity skips work when the key is unchanged.
     */
    private String mLastKey = null;
    /**
     * Null until the first load finishes, so searches before then do nothing.
     */
    private List<ClassExisting> classes = null;

    private final Cacher cacher = $.cache("ClassSelectFragment");

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.class_select_search_box).text(defKey);
        $(R.id.class_select_search_btn).clicked(this::onSearchClick);
        // Hidden by default and shown only when an action was handed over.
        $(R.id.toolbar_add).gone();
        if(mAction != null){
            $(R.id.toolbar_add).visible().image(mActionIcon).clicked(mAction);
            showGuideApply();
            mAction= null;
        }
        mTextKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Passes null so the click-only early return in onSearchClick is bypassed; an
                // unchanged key is still skipped by computeSimilarity.
                onSearchClick(null);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassAddedEvent event){
        finish();
    }

    private void showGuideApply() {
        // The flag is stored only from the confirm view's click, so the guide keeps appearing
        // until that view is tapped.
        if(!cacher.getBoolean("showGuideApply",false)){
            Curtain curtain = new Curtain(this);
            // Throws if the layout has no add button, since the overlay needs that view as its
            // target.
            curtain.withShape(Objects.requireNonNull(findViewById(R.id.toolbar_add)),new CircleShape())
                    .setTopView(R.layout.curtain_toolbar_top_right)
                    .setCallBack(new Curtain.CallBack() {
                        @Override
                        public void onShow(IGuide iGuide) {
                            iGuide.findViewByIdInTopView(R.id.curtain_i_know).setOnClickListener(div->{
                                iGuide.dismissGuide();
                                cacher.put("showGuideApply",true);
                            });
                        }
                        @Override
                        public void onDismiss(IGuide iGuide) {
                        }
                    }).show();
        }
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return manager;
    }

    @Override
    public ItemsViewerAdapter<ClassRepeat> newAdapter(Context context, List<ClassRepeat> items) {
        return new ListRepeatClassAdapter();
    }

    private void onSearchClick(View v) {
        String text = $(R.id.class_select_search_box).text();
        // A button click with an unchanged key returns early.
        if(TextUtils.equals(text,mLastKey) && v != null){
            return;
        }
        computeSimilarity(text);
    }

    private void computeSimilarity(String key) {
        // An empty or not yet loaded cache leaves the current rows untouched.
        if(classes == null || classes.size() == 0){
            return;
        }
        if(TextUtils.equals(mLastKey,key)){
            return;
        }
        mLastKey = key;
        List<ClassRepeat> list = new ArrayList<>();
        if(!TextUtils.isEmpty(key)){
            for(ClassExisting clas:classes){
                // The ratio is scaled and truncated, for example 0.756 becomes 75; anything below
                // 0.01 becomes 0 and the class is dropped.
                int percent = (int) (Levenshtein.percent(clas.Name, key)*100);
                if(percent > 0){
                    list.add(new ClassRepeat(clas, percent));
                }
            }
            // Highest similarity first, because comparing r to l reverses the natural order.
            Collections.sort(list, (l,r)-> Integer.compare(r.Similarity,l.Similarity));
        }else {
            // With an empty key every class is listed with similarity 0, in the order the service
            // returned them.
            for(ClassExisting clas:classes){
                list.add(new ClassRepeat(clas, 0));
            }
        }
        showContent(list);
    }

    @Override
    public void showEmpty() {
        // Separates an empty class list from a search that matched nothing.
        if(TextUtils.isEmpty(mLastKey)){
            super.showEmpty();
        }else {
            super.showEmpty("没有符合条件的");
        }
    }

    @Override
    public List<ClassRepeat> onTaskLoadList(Paging paging) throws Exception {
        // Fills the cache for computeSimilarity; the returned list is the adapter itself, and the
        // shown rows are rebuilt afterwards in onTaskLoadedRefresh.
        classes = $.service31.getClassList().ClassList;
        return mAdapter;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<ClassRepeat> items) {
        // mLastKey is cleared after the base handling so the unchanged-key check in
        // computeSimilarity does not skip ranking the new data.
        super.onTaskLoadedRefresh(paging, items);
        // Ranks the freshly loaded classes against the box text.
        mLastKey = null;
        computeSimilarity($(R.id.class_select_search_box).text());
    }

    @Override
    public void onItemClick(ClassRepeat mo, int index) {
        // The receiving fragment confirms, posts the pick and closes this page through the
        // fragment reference carried in the event.
        $.event().post(new ClassSelectedEvent(this, mo));
    }
}
