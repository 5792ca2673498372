/*
 * Shows an attachment as a paged PDF inside a status-managed page. onTaskLoading hands back the
 * injected attachment, and onTaskLoaded starts a download of its Url into a temporary file under
 * the document disk cache directory. When the download finishes, the listener copies the file into
 * that cache under the URL key and builds a PDFPagerAdapter from the same path. The status view
 * moves from progress to content or error along this chain, and onDestroy deletes the temporary
 * file that was last tracked.
 */
package cn.renvalor.study.fragment.common;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.common.Attach;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.task.Downloader;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@BindLayout(R.layout.fragment_attach_view)
@StatusContentViewType(PDFViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public class AttachViewFragment  extends ApStatusFragment<Attach> {

    @InjectExtra("EXTRA_DATA")
    private Attach mAttach;

    @BindView
    protected Toolbar mToolbar;

    @BindView
    protected PDFViewPager mPdfViewPager;

    protected PDFPagerAdapter mPdfPagerAdapter;

    /**
     * Read from the application when the fragment is constructed; it supplies the directory for
     * temporary downloads and also stores finished downloads under their URL key.
     */
    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();

    protected Downloader.DownloadViewerListener mDownloadListener;

    private File mDownloadFile;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // A null or empty Name falls back to the fixed title.
        mToolbar.setTitle(TextUtils.isEmpty(mAttach.Name) ? "附件预览" : mAttach.Name);

        $(R.id.toolbar_action).clicked(v ->{
            // The attachment's own download is passed to doStorageWithPermissionCheck as a
            // callback rather than being called directly.
            doStorageWithPermissionCheck(() -> {
                mAttach.download();
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the file from the latest downloadPdfFile call is tracked, and it is deleted here;
        // the null check covers a page destroyed before onTaskLoaded ran.
        if (mDownloadFile != null) {
            mDownloadFile.delete();
        }
    }

    @Override
    public Attach onTaskLoading() throws Exception {
        // No network work happens here, since the attachment already came in as the EXTRA_DATA
        // extra; the download starts in onTaskLoaded.
        return mAttach;
    }

    @Override
    public void onTaskLoaded(Attach data) {
        super.onTaskLoaded(data);
        downloadPdfFile(data.Url);
    }

    protected void downloadPdfFile(final String url){
        showProgress();
        // Each download writes to a file of its own, removed when the page is destroyed.
        mDownloadFile = new File(mDocumentCache.getDirectory(), "download-" + System.nanoTime() + ".tmp");
        String path = mDownloadFile.getAbsolutePath();
        // The listener is kept in mDownloadListener as well as being passed to the downloader.
        Downloader.download(url, path, mDownloadListener = new Downloader.DownloadViewerListener(){
            @Override
            public void onDownloadProgress(Downloader.DownloadEntity entity, float progress, long finish, long length) {
                // Multiplying before dividing keeps the integer percentage accurate: 512 of 2048
                // bytes gives 51200 / 2048 = 25, shown as 25%.
                showProgress("已加载" + finish * 100 / length + "%");
            }

            @Override
            public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                // The copy into the disk cache runs as its own task, while the PDF is opened from
                // the same downloaded path straight away without waiting for that copy.
                $.task().builder(this).working(() ->{
                    InputStream input = new FileInputStream(new File(entity.DownloadPath));
                    try {
                        mDocumentCache.save(url, input, null);
                    } finally {
                        input.close();
                    }
                }).post();
                // The adapter is built only while isRecycled() reports false.
                if (!isRecycled()) {
                    loadPdfFile(entity.DownloadPath);
                }
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(Downloader.DownloadEntity entity, String type, Throwable e) {
                showError($.error().message(e, "文档加载失败"));
                return super.onDownloadFail(entity, type, e);
            }
        });
    }

    protected void loadPdfFile(final String path){
        mPdfPagerAdapter = new PDFPagerAdapter
                .Builder(getContext())
                .setPdfPath(path)
                .setTitle(mAttach.Name)
                .setOnPageClickListener(view -> onPageTapClick())
                .create();
        // The adapter reports a problem with the file through getErrorMessage, so an empty message
        // selects the content view and a non-empty one becomes the error shown.
        if (TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            mPdfViewPager.setAdapter(mPdfPagerAdapter);
            postEvent(mPdfViewPager);
            showContent();
        }
        else {
            showError(mPdfPagerAdapter.getErrorMessage());
        }
    }

    private void onPageTapClick(){

    }
}
