/*
 * Base for document detail pages: after a subclass loads a DetailResource, the PDF at its Url is
 * opened from the document disk cache or else downloaded to a temp file and then cached. The
 * opened PDF is shown in a page pager that has a page indicator in the toolbar. Collapsing the app
 * bar fades the toolbar background and switches between the title and the indicator. Tapping a
 * page toggles full screen, and full screen also starts two seconds after a load. The PDF's
 * bookmarks feed a picker fragment, and onDestroy closes the pager adapter and deletes the temp
 * download.
 */
package cn.renvalor.study.fragment.resource.document;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.nekocode.toolbarindicator.ToolbarIndicator;
import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.widget.AppBarExpandedLayout;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.task.Downloader;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.google.android.material.appbar.AppBarLayout;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.shockwave.pdfium.PdfDocument;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

@BindLayout(R.layout.fragment_detail_document_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
public abstract class DetailDocumentBaseFragment<T extends DetailResource> extends DetailResourceBaseFragment<T>
        implements AppBarLayout.OnOffsetChangedListener, PopupMenu.OnMenuItemClickListener {

    @BindView
    protected PDFViewPager mPdfViewPager;
    @BindView
    protected ToolbarIndicator mToolbarIndicator;
    @BindView(R.id.fdd_toolbar)
    protected Toolbar mToolbar;

    @BindView
    protected AppBarExpandedLayout mAppBarLayout;

    /**
     * Cache keyed by document URL: get finds a stored file, and save copies a stream into it.
     */
    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();

    protected PDFPagerAdapter mPdfPagerAdapter;

    /**
     * Outline read from the opened PDF; a null or empty list shows the share button in place of
     * the more menu.
     */
    protected List<PdfDocument.Bookmark> mBookmarks;

    /**
     * Temp download target deleted in onDestroy; the cached copy is written separately, so it
     * stays.
     */
    private File mDownloadFile;

    public void onDirectoryClick(Directory item, int index) {
        // Entries with StartPos and EndPos both 0 jump to the page matching their list index.
        // Otherwise StartPos counts from 1: StartPos 3 opens page index 2 if the adapter has at
        // least 3 pages. Out-of-range entries, or a call before any PDF is loaded, do nothing.
        if (item.EndPos == 0 && item.StartPos == 0 && mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > index) {
            mPdfViewPager.setCurrentItem(index);
            mAppBarLayout.setExpanded(true, true);
        } else if (item.StartPos > 0 && mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > (item.StartPos - 1)) {
            mPdfViewPager.setCurrentItem(item.StartPos - 1);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Hidden until loadPdfFile attaches a pager to it.
        mToolbarIndicator.setVisibility(View.INVISIBLE);
        $(R.id.fdd_title, R.id.toolbar_fake).text(mResName);
        // Both buttons start gone; loadPdfFile shows the more button only when bookmarks exist.
        $(R.id.toolbar_bookmark)
                .gone()
                .clicked(v -> doShowBookmarks());
        $(R.id.toolbar_more)
                .gone()
                .clicked(v -> doShowMoreAction(v));
        // Makes each page as tall as the screen under the collapsing app bar.
        $(mPdfViewPager).height(AfDensity.getHeightPixels());
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures during cleanup are only printed, so they can't interrupt destruction.
        try {
            if (mPdfPagerAdapter != null) {
                mPdfPagerAdapter.close();
                System.gc();
            }
            if (mDownloadFile != null) {
                mDownloadFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar covers the progress, empty and error states and is hidden once the real
        // document shows.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Left untouched while a refresh layout is refreshing; initRefreshLayoutManager here
        // returns null.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String msg) {
        super.showProgress(msg);
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        $(R.id.toolbar_fake).visible();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.fdd_touch)
    public boolean onTouch(View view, MotionEvent event) {
        // The mask keeps only the action code. A release less than 50dp from the left edge closes
        // the page, and returning true consumes every touch on this overlay.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (AfDensity.px2dp(event.getX()) < 50) {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int totalScroll = appBarLayout.getTotalScrollRange();
        // Example: a scroll range of 300 and offset -150 give 0.5; the accelerate curve squares it
        // to 0.25, so alpha is (int) 25.5 = 25 on a black background. Fully expanded gives 1.0 and
        // alpha 102.
        float percent = (totalScroll + offset) * 1.0f / totalScroll;
        percent = new AccelerateInterpolator().getInterpolation(percent);
        mToolbar.setBackgroundColor((((int)(255 * 0.4f * percent) << 24)));
        // Near full collapse, full screen ends and the main title returns; near full expansion,
        // the page indicator replaces it.
        if (percent < 0.1 && isFullScreen()) {
            unFlagFullScreen();
        }
        if (percent < 0.1 && !isMainTitle()) {
            showMainTitle();
        }
        if (percent > 0.9 && isMainTitle()) {
            showPageTitle();
        }
    }

    protected boolean isMainTitle() {
        // The title's visibility is the only record of which title mode is active.
        return $(R.id.fdd_title).isVisible();
    }

    protected void showMainTitle() {
        if (!$(R.id.fdd_title).isVisible()) {
            // Indicator and title slide in opposite directions; each show method returns early if
            // its mode is already active.
            $(mToolbarIndicator).animation(AnimationUtils.makeOutAnimation(getContext(), true)).gone();
            $(R.id.fdd_title).animation(AnimationUtils.makeInAnimation(getContext(), true)).visible();
        }
    }

    protected void showPageTitle() {
        if ($(R.id.fdd_title).isVisible()) {
            $(R.id.fdd_title).animation(AnimationUtils.makeOutAnimation(getContext(), false)).gone();
            $(mToolbarIndicator).animation(AnimationUtils.makeInAnimation(getContext(), false)).visible();
        }
    }

    private void doShowBookmarks() {
        // Bookmark page indices are long, and the pager takes an int.
        DetailDocumentBookmarksFragment.select(this, mBookmarks, bookmark ->
                mPdfViewPager.setCurrentItem((int) bookmark.getPageIdx()));
    }

    private void doShowMoreAction(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // Reuses the toolbar button ids so onMenuItemClick can tell the two entries apart.
        popup.getMenu().add(Menu.NONE, R.id.toolbar_share, Menu.NONE, R.string.share).setIcon(R.mipmap.ic_toolbar_share);
        popup.getMenu().add(Menu.NONE, R.id.toolbar_bookmark, Menu.NONE, "目录").setIcon(R.drawable.ic_toolbar_bookmark_white_24dp);
        // Appcompat hides icons in popup menus by default, and this switches them on when the menu
        // is its MenuBuilder.
        if (popup.getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onTaskLoaded(T data) {
        this.mResData = data;
        // Both the real title and the fake one get the loaded name, because the fake one is
        // visible during download.
        $(R.id.fdd_title, R.id.toolbar_fake).text(data.Name);
        $(R.id.fdd_collect).gone();
        prepareDocument(data.Url);
        postEvent(data);
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);
    }

    private void prepareDocument(String url) {
        // A cache hit opens at once; a miss downloads first.
        File file = mDocumentCache.get(url);
        if (file != null) {
            loadPdfFile(file.getAbsolutePath());
        } else {
            downloadPdfFile(url);
        }
    }

    /**
     * Downloads into a temp file of its own in the cache directory, then copies it into the cache
     * under the URL.
     */
    protected void downloadPdfFile(final String url) {
        showProgress();
        // nanoTime gives each download its own temp file in the cache directory.
        File target = new File(mDocumentCache.getDirectory(), "download-" + System.nanoTime() + ".tmp");
        mDownloadFile = target;
        Downloader.download(url, target.getAbsolutePath(), new Downloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(Downloader.DownloadEntity item, float percent, long count, long total) {
                // Whole-number percent: 512 of 2048 bytes gives 25.
                long progress = count * 100 / total;
                showProgress("已加载" + progress + "%");
            }

            @Override
            public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                // If the fragment is no longer attached, nothing is opened or cached and false is
                // returned.
                if (getContext() == null) {
                    return false;
                }
                // The page opens straight from the temp file while a background task copies it
                // into the cache; the stream is closed even if save throws.
                loadPdfFile(entity.DownloadPath);
                $.task().builder(this).working(() -> {
                    InputStream is = new FileInputStream(new File(entity.DownloadPath));
                    try {
                        mDocumentCache.save(url, is, null);
                    } finally {
                        is.close();
                    }
                }).post();
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(Downloader.DownloadEntity entity, String e, Throwable throwable) {
                showError($.error().message(throwable, "文档加载失败"));
                return super.onDownloadFail(entity, e, throwable);
            }
        });
    }

    protected void loadPdfFile(String cacheFile) {
        // Uses mResData.Name, so mResData must be set first, as onTaskLoaded does.
        mPdfPagerAdapter = new PDFPagerAdapter.Builder(getContext())
                .setPdfPath(cacheFile)
                .setTitle(mResData.Name)
                .setOnPageClickListener(v -> onPageTapClick())
                .create();

        // A non-empty error message means the PDF could not be opened, so it is shown as an error
        // and no pager is attached.
        if (!TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            showError(mPdfPagerAdapter.getErrorMessage());
        } else {

            mPdfViewPager.setAdapter(mPdfPagerAdapter);

            postEvent(mPdfViewPager);

            mToolbarIndicator.setViewPager(mPdfViewPager);
            mToolbarIndicator.setVisibility(View.VISIBLE);

            // Enters full screen two seconds later unless the toolbar is already hidden by then.
            flagFullScreenTimer();
            showContent();
            // Expands at once, with no animation, so the first page is shown in full.
            mAppBarLayout.setExpanded(true, false);
            mBookmarks = mPdfPagerAdapter.getBookmarks();
            $(R.id.toolbar_more).visible(mBookmarks != null && mBookmarks.size() > 0);
            // Exactly one of the more and share buttons is shown.
            $(R.id.toolbar_share).visible(mBookmarks == null || mBookmarks.size() == 0);
        }
    }

    protected void onPageTapClick() {
        if (isFullScreen()) {
            unFlagFullScreen();
        } else {
            flagFullScreen();
        }
    }

    protected boolean isFullScreen() {
        // Full screen is inferred from the toolbar's visibility alone.
        return !$(mToolbar).isVisible();
    }

    protected void unFlagFullScreen() {
        if (!$(mToolbar).isVisible()) {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
            mToolbar.setVisibility(View.VISIBLE);
            $(R.id.fdd_page_bottom)
                    .animation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in))
                    .visible();
        }
    }

    protected void flagFullScreen() {
        if ($(mToolbar).isVisible()) {
            Context context = getContext();
            // A delayed call from flagFullScreenTimer can arrive after detach, when there is no
            // context to load animations.
            if (context == null) {
                return;
            }
            mToolbar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.top_out));
            mToolbar.setVisibility(View.GONE);
            $(R.id.fdd_page_bottom)
                    .animation(AnimationUtils.loadAnimation(context, R.anim.bottom_out))
                    .visibility(View.INVISIBLE);
        }
    }

    protected void flagFullScreenTimer() {
        $.dispatch(this::flagFullScreen, 2000);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_share) {
            doShareResource();
        } else if (item.getItemId() == R.id.toolbar_bookmark) {
            doShowBookmarks();
        }
        return false;
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View pager) {
        // 不需要
        return null;
    }
}
