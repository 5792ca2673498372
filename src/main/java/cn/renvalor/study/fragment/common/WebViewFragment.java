/*
 * Shows the URL from the EXTRA_DATA extra in a WebView and uses the status views as a page-load
 * indicator. onViewCreated starts the load, sets up the settings, and installs a WebViewClient.
 * That client shows progress on navigation, marks main-frame errors, and switches to content in
 * onPageFinished only when no error was marked. When no title extra is given, a WebChromeClient
 * copies short page titles into the toolbar. A toolbar button offers to open the URL in an
 * external app.
 */
package cn.renvalor.study.fragment.common;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_webview)
@StatusBarPaddingType(Toolbar.class)
public class WebViewFragment extends ApStatusFragment {

    @InjectExtra(value = "EXTRA_DATA", remark = "链接地址")
    protected String mUrl;

    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    protected String mTitle;

    @BindView
    protected Toolbar mToolbar;

    @BindView
    protected WebView mWebView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mTitle);
        // The load is started before the settings and clients below are applied.
        mWebView.loadUrl(mUrl);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, which is why the version check
            // is needed.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        mWebView.setWebViewClient(new WebViewClient() {

            // Set by either error callback, then read and reset by onPageFinished, so one failed
            // load does not keep the content view hidden for the next page.
            private boolean mPageError;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Any scheme containing http, such as http or https, is loaded in this WebView
                // behind a progress view; other schemes are dropped, since true is returned either
                // way and nothing else here handles them.
                if (scheme != null && scheme.contains("http")) {
                    showProgress();
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This request-based variant only shows progress and leaves the decision to the
                // default WebViewClient.
                showProgress();
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mPageError = true;
                showError(description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the request, so a page with a certificate problem is not
                // loaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored, so only a
                // main-frame failure switches the page to the error view.
                if (!request.isForMainFrame()) {
                    return;
                }
                mPageError = true;
                // getDescription exists only from API 23, so older versions fall back to the
                // error's toString.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showError(error.getDescription().toString());
                } else {
                    showError(error.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page switches the status view to content unless its load failed.
                if (!mPageError) {
                    showContent();
                }
                mPageError = false;
            }
        } );

        if (TextUtils.isEmpty(mTitle)) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Only titles of 1 to 8 characters replace the toolbar title; a 12-character
                    // title, for instance, leaves the toolbar as it was.
                    if (title != null && title.length() > 0 && title.length() < 9) {
                        mToolbar.setTitle(title);
                    }
                }
            });
        }
    }

    @BindClick(R.id.toolbar_add)
    private void onAddClick(View view){
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // A single popup item offers to hand the URL to whatever app handles ACTION_VIEW.
        popup.getMenu().add(0, R.id.menu_group_exit, 0, "在浏览器中打开")
                .setIcon(R.drawable.ic_menu_group_exit_white_24dp);
        popup.setOnMenuItemClickListener(item -> {
            try {
                Uri uri = Uri.parse(mUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Throwable e) {
                toast("未安装浏览器");
            }
            return false;
        });
        popup.show();
    }

    @Override
    public void onTaskFinish(Task task, Object data) {
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View refreshView) {
        // Returns null, so no refresh layout manager is set up for the page.
        return null;
    }
}
