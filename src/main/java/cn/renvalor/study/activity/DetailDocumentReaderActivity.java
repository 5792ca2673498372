/*
 * Shows a PDF document with a tabbed pager of child fragments below it, and reports how long each
 * PDF page stayed on screen. Every PDF page change, the file load and onDestroy go through
 * pdfPageChanged. That method closes the timing of the previous page, sends it to the service in a
 * background task, and starts timing the new page. The radio group and the child ViewPager are
 * kept in step in both directions. mIsShowChildren, set by showMainTitle and showPageTitle,
 * decides whether the bottom input bar may appear for the current child fragment.
 */
package cn.renvalor.study.activity;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.$;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LoadDocumentDirsEvent;
import cn.renvalor.study.fragment.bottom.BottomAttachmentFragment;
import cn.renvalor.study.fragment.example.ExampleSkeletonFragment;
import cn.renvalor.study.fragment.resource.DetailChildCommentFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildDirectoryFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildNotesFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildQuestionFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.adapter.pager.PagerFragmentAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.model.Page;
import com.orhanobut.logger.Logger;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.util.Locale;

@BindLayout(R.layout.activity_detail_document_reader)
public class DetailDocumentReaderActivity extends DetailDocumentBaseActivity<ResourceStudy> {

    private static final String TAG = "DocumentRead";

    @BindView
    private ViewPager mViewPager;
    /**
     * Built from DetailTab.fragments(), so page i holds the fragment of DetailTab.values()[i];
     * updateInputBar and both tab listeners rely on this index match.
     */
    private PagerFragmentAdapter mAdapter;

    public PDFPagerAdapter getPagerAdapter() {
        return mPdfPagerAdapter;
    }

    /**
     * Index of the selected child tab, kept so updateInputBar can be re-run for it when the title
     * mode switches.
     */
    private int mCurrentChild = 0;
    /**
     * True after showMainTitle and false after showPageTitle; it gates the bottom input bar and
     * suppresses the app bar collapse on tab change.
     */
    private boolean mIsShowChildren = false;
    /**
     * Both extras are optional and may be null; they are passed to the detail request and to each
     * reading report.
     */
    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    private String mPackId;
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    private String mGroupId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mViewPager.setAdapter(
                mAdapter = new PagerFragmentAdapter(
                        getSupportFragmentManager(),
                        DetailTab.fragments()
                )
        );
        // A swipe checks the matching radio button; onCheckedChanged then calls setCurrentItem
        // with the index that is already current.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onBindResourceDetailPager(position);
                // Guards the enum lookup in case the adapter ever holds more pages than there are
                // tabs.
                if(position < DetailTab.values().length){
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });
        // Each PDF page change ends the timing of the page before it.
        mPdfViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pdfPageChanged(position);
            }
        });
        // The page listener only fires on later changes, so the initial page is bound by hand
        // here.
        onBindResourceDetailPager(mCurrentChild = mViewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes the page on screen when leaving, so the last page read is also reported.
        pdfPageChanged(mPdfViewPager.getCurrentItem());
    }

    // 1-based number of the page being read, and when it was opened
    private int lastPage = -1;
    /**
     * Wall-clock millis at which lastPage was opened.
     */
    private long lastPageTime = 0;

    /**
     * Reports the reading time of the previous page (only if it was shown longer than two seconds)
     * and starts timing the new page.
     */
    private void pdfPageChanged(int page) {
        // lastPage is -1 before the first call, so that call only starts timing.
        if (lastPage > 0) {
            // Integer division floors to whole seconds, so 2999 ms gives 2 and is not reported,
            // while 3000 ms gives 3 and is; the real threshold is three full seconds.
            long time = (System.currentTimeMillis() - lastPageTime) / 1000;
            if (time > 2) {
                // Local copy: the lambdas need an effectively final value, and this.lastPage is
                // overwritten below before the task runs.
                int lastPage = this.lastPage;
                $.task().builder(this)
                        .load(() -> $.service3.updateDocumentPaging(mResId, lastPage, mPackId, time))
                        .exception(error -> {
                            Logger.t(TAG).d(String.format(Locale.CHINA,"更新文档阅读记录失败[page=%d time=%d]:%s", lastPage, time,error.getMessage()));
                            // On failure the same record, with seconds cast to int, is put into
                            // $.queue.
                            $.queue.putDocument(mResId,mPackId,lastPage,(int)time);
                        })
                        .loadSuccess(dirs -> {
                            Logger.t(TAG).d(String.format(Locale.CHINA,"更新文档阅读记录成功[page=%d time=%d]", lastPage, time));
                            // On success the returned directory data is broadcast as a
                            // LoadDocumentDirsEvent.
                            postEvent(new LoadDocumentDirsEvent(dirs));
                        })
                        .post();
            }
        }
        // Pager positions are 0-based and are stored 1-based; position 0 becomes page 1, which
        // also satisfies the lastPage > 0 check on the next call.
        this.lastPage = page + 1;
        lastPageTime = System.currentTimeMillis();
    }

    @Override
    protected void loadPdfFile(String filename) {
        super.loadPdfFile(filename);
        // Starts timing page 1 once the file is in place; a page already being timed, as on a
        // reload, is reported first.
        pdfPageChanged(0);
        // The reading notice is shown only while isShowDialog is false, and the flag is set here,
        // so later loads skip it.
        if (!isShowDialog) {
            isShowDialog = true;
            $.dialog(this)
                    .showKeyDialog("DetailDocumentBaseFragment.dialog", "阅读说明", "每一页需要停留两秒以上的时间才能标记为已读哦~");
        }
    }

    @BindCheckedChangeGroup(R.id.fdd_group)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Linear search maps the checked radio id back to its tab index.
        for (int i = 0; i < DetailTab.values().length; i++) {
            DetailTab detailTab = DetailTab.values()[i];
            if (detailTab.radioId == checkedId) {
                mViewPager.setCurrentItem(i, true);
                // The directory tab with an empty dir list falls through to doShowBookmarks. Any
                // other case, outside children mode, collapses the app bar with animation, calling
                // allowOnce first.
                if (detailTab == DetailTab.directory && getResource().getDirs().size() == 0) {
                    doShowBookmarks();
                } else {
                    if (!mIsShowChildren) {
                        mAppBarLayout.allowOnce();
                        mAppBarLayout.setExpanded(false, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Records the selection, then refreshes the input bar for it.
     */
    private void onBindResourceDetailPager(int position) {
        this.mCurrentChild = position;
        updateInputBar(position);
    }

    /**
     * In children mode, the bar's visibility and click follow the fragment at position if it
     * implements ResourceDetailPager; other fragment types leave the bar unchanged. Outside
     * children mode the bar is always hidden.
     */
    private void updateInputBar(int position) {
        if (mIsShowChildren) {
            Fragment fragment = mAdapter.getItem(position);
            if (fragment instanceof ResourceDetailPager) {
                $(R.id.bottomInputBar).visible(((ResourceDetailPager) fragment).needInputBar());
                $(R.id.bottomInputBar).clicked(view -> ((ResourceDetailPager) fragment).showInputBar());
            }
        } else {
            $(R.id.bottomInputBar).gone();
        }
    }

    @Override
    protected void showMainTitle() {
        super.showMainTitle();
        mIsShowChildren = true;
        updateInputBar(mCurrentChild);
    }

    @Override
    protected void showPageTitle() {
        super.showPageTitle();
        mIsShowChildren = false;
        updateInputBar(mCurrentChild);
    }

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // The detail is requested with a fixed Page(50, 0); the executed call's result goes
        // through $.requireBody and parser() to become a ResourceStudy.
        ServicePage page = ServicePage.from(new Page(50,0));
        return $.requireBody($.service3.getResDetailDocument(mResId, mPackId,mGroupId, page).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudy study) {
        super.onTaskLoaded(study);
        $(R.id.fdd_author).gone();
        $(R.id.fdd_play_count).text("阅读\n%d", study.PlayCount);
        int colorPrimary = com.andframe.R.color.colorPrimary;
        // The exercise counter shows Count/ExerCount and opens ExampleSkeletonFragment only when
        // exercises exist; otherwise it shows plain text and its click listener is cleared with
        // null.
        if (study.ExerCount > 0) {
            $(R.id.fdd_exam_count).html("习题<br/><font color='#%s'>%d/%d</font>", colorPrimary, study.Count, study.ExerCount).clicked(view -> {
                startFragment(ExampleSkeletonFragment.class, "EXTRA_DATA", study.Id, "EXTRA_MAIN", 2);
            });
        } else {
            $(R.id.fdd_exam_count).text("习题\n%d", study.ExerCount).clicked(null);
        }
        // The attachment counter is clickable and opens the attachment bottom sheet only when
        // attachments exist; otherwise it shows the count and its click is cleared.
        if (study.hasAttaches()) {
            $(R.id.fdd_attach_count).html("附件<br/><font color='#%s'>%d</font>", colorPrimary, study.countAttach()).clicked(view -> {
                BottomSheetDialogActivity.start(this, BottomAttachmentFragment.class, "EXTRA_DATA", study.attaches());
            });
        } else {
            $(R.id.fdd_attach_count).text("附件\n%d", study.countAttach()).clicked(null);
        }
    }

    /**
     * Constant order sets both the pager page order and the radio-to-page mapping, so reordering
     * constants moves both together.
     */
    private enum DetailTab {
        question(R.id.fdd_question, DetailDocumentChildQuestionFragment.class),
        comment(R.id.fdd_comment, DetailChildCommentFragment.class),
        directory(R.id.fdd_directory, DetailDocumentChildDirectoryFragment.class),
        notes(R.id.fdd_notes, DetailDocumentChildNotesFragment.class);

        public final int radioId;
        public final Class<? extends Fragment> fragmentClass;

        DetailTab(int radioId, Class<? extends Fragment> fragmentClass) {
            this.radioId = radioId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Unchecked because Java forbids creating a generic array directly, so a raw Class[] is
         * filled instead.
         */
        @SuppressWarnings("unchecked")
        public static Class<? extends Fragment>[] fragments() {
            DetailTab[] values = DetailTab.values();
            Class<? extends Fragment>[] classes = new Class[values.length];
            for (int i = 0; i < values.length; i++) {
                classes[i] = values[i].fragmentClass;
            }
            return classes;
        }
    }
}
