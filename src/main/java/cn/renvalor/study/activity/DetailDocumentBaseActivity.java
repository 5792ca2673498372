/*
 * Abstract base page that displays a resource as a PDF. When onTaskLoaded receives the resource,
 * prepareDocument either opens the copy cached under its URL or downloads it to a temporary file,
 * stores that file in the document cache in the background and renders it in a PDFViewPager. The
 * app bar's collapse offset controls the toolbar's translucency and swaps between the main title
 * and the page indicator. Tapping a page toggles a "full screen" state, which only hides the
 * toolbar and the bottom bar. Wide documents switch the page to landscape, and back first returns
 * to portrait.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.document.DetailDocumentBookmarksFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.widget.AppBarExpandedLayout;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.task.Downloader;
import com.andframe.util.android.AfDensity;
import com.valnora.activity.ApStatusActivity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.google.android.material.appbar.AppBarLayout;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.shockwave.pdfium.PdfDocument;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PdfRendererParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@BindLayout(R.layout.fragment_detail_document_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
public abstract class DetailDocumentBaseActivity<T extends DetailResource> extends ApStatusActivity<T>
        implements AppBarLayout.OnOffsetChangedListener, PopupMenu.OnMenuItemClickListener {

    @InjectExtra("EXTRA_DATA")
    protected String mResId;
    /**
     * Shown as the title right away. onTaskLoaded uses the resource's own name only when this is
     * empty.
     */
    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;

    @BindView
    protected AppBarExpandedLayout mAppBarLayout;

    @BindView(R.id.fdd_toolbar)
    protected Toolbar mToolbar;
    @BindView
    protected ToolbarIndicator mToolbarIndicator;

    @BindView
    protected PDFViewPager mPdfViewPager;
    protected PDFPagerAdapter mPdfPagerAdapter;

    /**
     * Stays null until loadPdfFile reads the bookmarks from the adapter. doShowBookmarks passes it
     * on as it is.
     */
    protected List<PdfDocument.Bookmark> mBookmarks;
    protected Downloader.DownloadViewerListener mDownloadListener;

    /**
     * This is the temporary download target, and it is deleted in onDestroy. The cached copy is a
     * separate file written by the document cache.
     */
    private File mDownloadFile;

    protected T mResData;
    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();

    /**
     * Set to true only when loadPdfFile switches to landscape automatically.
     */
    protected boolean isShowDialog = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Detail button listeners are wired first, then the toolbar, title and viewer setup.
        onViewCreatedDetail();
        onViewCreatedBase();
    }

    public void onViewCreatedDetail() {
        $(R.id.toolbar_share).clicked(v -> doShareResource());
        $(R.id.toolbar_collect).clicked(v -> doCollectResource());
    }

    public T getResource() {
        return mResData;
    }

    protected void doShareResource() {
        AppShareCenter.doShareResource(this, mResData);
    }

    protected void doCollectResource() {
        // With no resource loaded yet, the page reloads and reports the failure instead of sending
        // a request it has no Id for.
        if (mResData == null) {
            onRefresh();
            toast("数据加载失败...");
            return;
        }
        // Sends 1 to collect when the resource is not yet collected, and 0 to uncollect. The local
        // flag flips only on success, so a failed call leaves the state and the check mark
        // unchanged.
        $.task().builder(this).working(() ->
                $.requireBody($.service3.unOrCollectRes(mResData.Id, !mResData.IsCollect ? 1 : 0).execute()).parser()
        ).success(() -> {
            mResData.IsCollect = !mResData.IsCollect;
            if (mResData.IsCollect) {
                toast("收藏成功");
            } else {
                toast("取消收藏成功");
            }
            $(R.id.fdd_collect).checked(mResData.IsCollect);
        }).exception((e) -> {
            toast("收藏操作失败", e);
        }).post();
    }

    public void onDirectoryClick(Directory directory, int position) {
        // When both positions are 0, the list position is used as the page index. Otherwise
        // StartPos is a 1-based page number, so StartPos 5 opens item 4. Entries with StartPos of
        // 0 or less and a nonzero EndPos are ignored. Nothing happens before the adapter exists or
        // when the page is past its count.
        if (directory.EndPos == 0 && directory.StartPos == 0) {
            if (mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > position) {
                mPdfViewPager.setCurrentItem(position);
                mAppBarLayout.setExpanded(true, true);
            }
        } else if (directory.StartPos > 0) {
            int page = directory.StartPos - 1;
            if (mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > page) {
                mPdfViewPager.setCurrentItem(page);
                mAppBarLayout.setExpanded(true, true);
            }
        }
    }

    public void onViewCreatedBase() {
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbarIndicator.setVisibility(View.INVISIBLE);
        $(R.id.fdd_title, R.id.toolbar_fake).text(mResName);

        // Both buttons stay hidden until loadPdfFile decides which of the more and share buttons
        // to show.
        $(R.id.toolbar_bookmark).gone().clicked(v -> doShowBookmarks());
        $(R.id.toolbar_more).gone().clicked(v -> doShowMoreAction(v));

        mAppBarLayout.addOnOffsetChangedListener(this);

        // The viewer is pinned to the screen height. onConfigurationChanged repeats this because
        // rotation changes that height.
        $(mPdfViewPager).height(AfDensity.getHeightPixels());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The PDF adapter is closed to release the rendered document, and the temporary file is
        // deleted. Any exception is only printed, so destruction still completes.
        mDownloadListener = null;
        try {
            if (mPdfPagerAdapter != null) {
                mPdfPagerAdapter.close();
                System.gc();
            }
            if (mDownloadFile != null) {
                mDownloadFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        $(mPdfViewPager).height(AfDensity.getHeightPixels());
    }

    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar covers the loading, empty and error states. Once content is shown, the
        // real toolbar inside the layout takes over.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Left alone while a refresh layout is refreshing, so a pull-to-refresh does not bring the
        // fake toolbar back.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String message) {
        super.showProgress(message);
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

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View root) {
        // No refresh layout manager is created for this page.
        return null;
    }

    @BindTouch(R.id.fdd_main)
    public boolean onTouch(View v, MotionEvent event) {
        // A tap released near the left edge closes the page
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (AfDensity.px2dp(event.getX()) < 50) {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // verticalOffset is 0 when the bar is fully expanded and -range when it is collapsed. With
        // range 300, offset 0 gives 1 and then 1 after the quadratic AccelerateInterpolator, for
        // alpha 102. Offset -150 gives 0.5 and then 0.25, for alpha 25. Offset -300 gives 0, which
        // is transparent.
        float translation = new AccelerateInterpolator().getInterpolation((range + verticalOffset) * 1f / range);
        // The value is shifted into the alpha byte with zero RGB, so the toolbar becomes
        // translucent black.
        mToolbar.setBackgroundColor(((int) (translation * 102)) << 24);
        // Near collapse, a hidden toolbar comes back and the main title returns. Near full
        // expansion, the page indicator replaces the title.
        if (translation < 0.1 && isFullScreen()) {
            unFlagFullScreen();
        }
        if (translation < 0.1 && !isMainTitle()) {
            showMainTitle();
        }
        if (translation > 0.9 && isMainTitle()) {
            showPageTitle();
        }
    }

    protected boolean isMainTitle() {
        return $(R.id.fdd_title).isVisible();
    }

    protected void showMainTitle() {
        // The visibility check stops the slide animations from restarting on every offset
        // callback.
        if (!$(R.id.fdd_title).isVisible()) {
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

    protected void doShowBookmarks() {
        // Picking a bookmark jumps to its page index, which is cast from long to an int item
        // position.
        DetailDocumentBookmarksFragment.select(this, mBookmarks, (v) ->
                mPdfViewPager.setCurrentItem((int) v.getPageIdx()));
    }

    private void doShowMoreAction(View anchor) {
        DisplayMetrics displayMetrics = AfDensity.getDisplayMetrics();
        // The screen counts as portrait when it is at least as tall as it is wide. The rotation
        // item reuses the toolbar_fake id, and its label offers the opposite orientation.
        boolean isPortrait = displayMetrics.widthPixels <= displayMetrics.heightPixels;

        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.getMenu().add(Menu.NONE, R.id.toolbar_share, Menu.NONE, R.string.share)
                .setIcon(R.mipmap.ic_toolbar_share);
        popup.getMenu().add(Menu.NONE, R.id.toolbar_bookmark, Menu.NONE, "目录")
                .setIcon(R.drawable.ic_toolbar_bookmark_white_24dp);

        if (isPortrait) {
            popup.getMenu().add(Menu.NONE, R.id.toolbar_fake, Menu.NONE, "横屏")
                    .setIcon(R.drawable.ic_toolbar_rotation_white_24dp);
        } else {
            popup.getMenu().add(Menu.NONE, R.id.toolbar_fake, Menu.NONE, "竖屏")
                    .setIcon(R.drawable.ic_toolbar_rotation_white_24dp);
        }
        // Popup menus hide item icons by default. This support-library MenuBuilder call makes them
        // show.
        if (popup.getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onTaskLoaded(T result) {
        mResData = result;
        if (TextUtils.isEmpty(mResName)) {
            // Both the collapsing title and the fake toolbar get the resource's name, but only
            // when no name came with the intent.
            $(R.id.fdd_title, R.id.toolbar_fake).text(result.Name);
        }
        $(R.id.fdd_collect).gone();
        prepareDocument(result.Url);
        // The loaded resource is posted as an event after the document starts loading.
        postEvent(result);
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);
    }

    private void prepareDocument(String url) {
        // The cache is keyed by URL, the same key that onDownloadFinish saves under, so a document
        // downloaded once opens from disk on later visits.
        File file = mDocumentCache.get(url);
        if (file != null) {
            loadPdfFile(file.getAbsolutePath());
        } else {
            downloadPdfFile(url);
        }
    }

    protected void downloadPdfFile(final String url) {
        showProgress();
        // Each download writes to a file of its own inside the cache directory.
        File downloadFile = new File(mDocumentCache.getDirectory(), "download-" + System.nanoTime() + ".tmp");
        mDownloadFile = downloadFile;
        mDownloadListener = new Downloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(Downloader.DownloadEntity entity, float percent, long current, long total) {
                // Integer percentage: 512 of 2048 bytes shows 25%.
                DetailDocumentBaseActivity.this.showProgress("已加载" + (current * 100 / total) + "%");
            }

            @Override
            public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                // Store the downloaded file in the document cache in the background
                $.task().builder(this).working(() -> {
                    File file = new File(entity.DownloadPath);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        mDocumentCache.save(url, fis, null);
                    } finally {
                        fis.close();
                    }
                }).post();
                // The cache save above still runs after the page is gone. Only the rendering is
                // skipped.
                if (!DetailDocumentBaseActivity.this.isRecycled()) {
                    DetailDocumentBaseActivity.this.loadPdfFile(entity.DownloadPath);
                }
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(Downloader.DownloadEntity entity, String message, Throwable e) {
                // The exception is turned into an error message, with "文档加载失败" as the fallback
                // text.
                DetailDocumentBaseActivity.this.showError($.error().message(e, "文档加载失败"));
                return super.onDownloadFail(entity, message, e);
            }
        };
        Downloader.download(url, downloadFile.getAbsolutePath(), mDownloadListener);
    }

    /**
     * Reads mResData.Name, so it must run after onTaskLoaded has stored the resource.
     */
    protected void loadPdfFile(String filePath) {
        mPdfPagerAdapter = new PDFPagerAdapter.Builder(getContext())
                .setPdfPath(filePath)
                .setTitle(mResData.Name)
                .setOnPageClickListener(v -> onPageTapClick())
                .create();
        // A non-empty error message from the adapter means the file could not be opened. In that
        // case only the error state is shown.
        if (!TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            showError(mPdfPagerAdapter.getErrorMessage());
        } else {
            // A 1200×800 page gives 800*4/3 = 1066, and 1200 is at least 1066, so the page
            // switches to landscape. This happens only while the requested orientation is exactly
            // portrait. The explanation dialog follows after 2 s and can be turned off through its
            // do-not-ask key.
            PdfRendererParams params = mPdfPagerAdapter.getParams();
            // Wide pages are switched to landscape automatically
            if (params != null && params.getWidth() >= (params.getHeight() * 4 / 3)
                    && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.isShowDialog = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                $.dispatch(2000L, () -> {
                    if (!isRecycled()) {
                        $.dialog(this).builder().title("横屏提示")
                                .doNotAskKey("DocumentBaseActivity.SCREEN_ORIENTATION_LANDSCAPE")
                                .message("文档的尺寸比较适合横屏阅读，\n我们已经为您切换横屏，\r\n如果想切换会竖屏可以\r\n1.点击屏幕中的文档\r\n2.在弹出的标题右侧点击菜单\r\n3.在弹出的菜单中点击竖屏")
                                .show();
                    }
                });
            }
            // The pager is posted as an event once its adapter is set.
            mPdfViewPager.setAdapter(mPdfPagerAdapter);
            postEvent(mPdfViewPager);
            mToolbarIndicator.setViewPager(mPdfViewPager);
            mToolbarIndicator.setVisibility(View.VISIBLE);
            // The toolbar and bottom bar hide by themselves 2 s after the document appears.
            flagFullScreenTimer();
            showContent();

            mAppBarLayout.setExpanded(true, false);
            mBookmarks = mPdfPagerAdapter.getBookmarks();
            // Exactly one of the two buttons is shown. The more menu, which holds the share and
            // bookmark entries, appears only when the document has bookmarks. Otherwise share is
            // shown directly.
            $(R.id.toolbar_more).visible(mBookmarks != null && mBookmarks.size() > 0);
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

    /**
     * Full screen is inferred from the toolbar's visibility. No separate flag is kept.
     */
    protected boolean isFullScreen() {
        return !$(mToolbar).isVisible();
    }

    protected void unFlagFullScreen() {
        if (!$(mToolbar).isVisible()) {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
            mToolbar.setVisibility(View.VISIBLE);
            $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in)).visible();
        }
    }

    protected void flagFullScreen() {
        if ($(mToolbar).isVisible()) {
            Context context = getContext();
            // This can run 2 s after loading through flagFullScreenTimer, so a missing context
            // skips the animation. The bottom bar becomes INVISIBLE rather than GONE, so it keeps
            // its space.
            if (context != null) {
                mToolbar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.top_out));
                mToolbar.setVisibility(View.GONE);
                $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(context, R.anim.bottom_out)).visibility(View.INVISIBLE);
            }
        }
    }

    protected void flagFullScreenTimer() {
        $.dispatch(this::flagFullScreen, 2000L);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_share) {
            doShareResource();
        } else if (item.getItemId() == R.id.toolbar_bookmark) {
            doShowBookmarks();
        } else if (item.getItemId() == R.id.toolbar_fake) {
            // Toggles between the two explicit orientations. Any other requested orientation, such
            // as unspecified, goes to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Returning false reports the click as unhandled to the menu.
        return false;
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait, and a second back leaves the page.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }
}
