/*
 * Shows one news article with its comment list below it: the first page load fetches the article
 * together with its first page of remarks, and later loads fetch remarks only. After each refresh,
 * onTaskLoadedRefresh renders the article as HTML into the header WebView and fills the keyword
 * row. Page script calls resize through the "App" bridge to fit the WebView's height to the page
 * content. New comments go through a bottom input dialog into submitTask, which refreshes the list
 * once the post succeeds.
 */
package cn.renvalor.study.fragment.index.news;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.dialog.BottomInputDialog;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsInfo;
import cn.renvalor.study.model.service3.resource.Remark;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_news_detail)
@ItemsHeader(R.id.news_detail_header)
@StatusContentViewId(R.id.news_detail_comments)
@StatusBarPaddingType(Toolbar.class)
public class NewsDetailFragment extends ApItemsFragment<Remark> {

    @BindView
    private Toolbar mToolbar;

    @BindView
    private WebView mWebView;

    @BindViewModule(R.id.news_detail_keys)
    private ItemsViewer<?> mItemsViewer;

    /**
     * Article id sent with every service call; NewsSearchResultFragment passes an item's Id under
     * this extra.
     */
    @InjectExtra("EXTRA_DATA")
    private String mMessageId;

    /**
     * Optional extra, so the default toolbar title stays when the caller passes none.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private String mTitle = "新闻资讯";

    /**
     * Null until the first load succeeds. It decides which endpoint onTaskLoadList calls and
     * whether there is an article to render. It is never cleared, so a later refresh keeps the
     * article loaded first.
     */
    private NewsInfo mNewsInfo;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mToolbar.setTitle(mTitle);
        // Stays hidden until onTaskLoadedRefresh knows how many remarks there are.
        $(R.id.news_detail_comment_count).gone();
        $(R.id.bottomInputBar).clicked(v -> {
            new BottomInputDialog.Builder()
                    .setTitle("输入评论")
                    .setHint("评论内容至少四个字")
                    .setListener((dialog, content) -> {
                        // Input is checked before any request is made: empty text or text under
                        // four characters (for example "abc", length 3) gets a toast and false.
                        // True is returned only after submitTask has been started.
                        if (TextUtils.isEmpty(content)) {
                            toast("请输入评论内容");
                            return false;
                        }
                        if (content.length() < 4) {
                            toast("评论内容至少四个字");
                            return false;
                        }
                        submitTask(content);
                        return true;
                    }).show(getChildFragmentManager());
        });

        // 自适应屏幕大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 屏蔽水平及垂直滚动
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        // Once the page finishes, the WebView is measured with unspecified width and height, so it
        // sizes to its content rather than to a parent limit.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mWebView.measure(w, h);
            }
        });

        // Lets page script call the @JavascriptInterface methods of this fragment, here resize, as
        // App.resize(height).
        mWebView.addJavascriptInterface(this, "App");
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<Remark> adapter) {
        // Animation is turned off for the remark list.
        adapter.setEnableAnimated(false);
    }

    /**
     * Called from page script, not on the main thread, so the layout change is posted with
     * runOnUiThread. The height arrives in CSS pixels and is scaled by screen density: 300 at
     * density 3.0 gives 900 px. Width is the full screen width. If the fragment has no activity
     * the call is ignored.
     */
    @JavascriptInterface
    public void resize(final float height) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            mWebView.setLayoutParams(new RecyclerView.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels,
                    (int) (height * activity.getResources().getDisplayMetrics().density)));
        });
    }

    /**
     * Posts the remark for mMessageId and calls onRefresh on success. Because mNewsInfo is already
     * set by then, that refresh reloads remarks through listNewsRemark.
     */
    private void submitTask(String content) {
        $.task().builder(this).wait(this,"评论").working(() -> {
            return $.requireBody($.service3.postNewsRemarkInfo(mMessageId, content).execute()).parser();
        }).success(this::onRefresh).post();
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        if (mNewsInfo == null) {
            mNewsInfo = $.requireBody($.service3.getNewsInfo(mMessageId, ServicePage.from(paging)).execute()).parser();
            return mNewsInfo.RemarkList;
        }
        return $.requireBody($.service3.listNewsRemark(mMessageId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public boolean isEmpty(List<Remark> data) {
        return super.isEmpty(data) && mNewsInfo == null;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Remark> data) {
        super.onTaskLoadedRefresh(task, data);
        // The count shows the adapter size, and the view is hidden when that size is 0.
        $(R.id.news_detail_comment_count).text("%d", mAdapter.size()).visible(mAdapter.size() > 0);
        if (mNewsInfo != null) {
            // The article HTML is rebuilt on every refresh, so a refresh after posting a comment
            // reloads the WebView too.
            $(mWebView).html(htmlContent(mNewsInfo));
            if (mNewsInfo.KeyList != null && mNewsInfo.KeyList.size() > 0) {
                mItemsViewer.setAdapter(new KeyAdapter(mNewsInfo.KeyList));
                mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                    // Tapping a keyword opens a news search with that keyword as its query.
                    startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", mNewsInfo.KeyList.get(position));
                });
                $(mItemsViewer.getItemsView()).visible();
            } else {
                $(mItemsViewer.getItemsView()).gone();
            }
        }
    }

    /**
     * Adapter for the article's keyword strings; every row uses a KeyItem.
     */
    class KeyAdapter extends ListItemAdapter<String> {

        KeyAdapter(List<String> data) {
            super(data);
        }

        @Override
        public ItemViewer<String> newItemViewer(int viewType) {
            return new KeyItem();
        }
    }

    class KeyItem extends ListItemViewer<String> {


        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // Builds a bordered, rounded chip in code instead of inflating a layout, with 5 of
            // margin on its left and right.
            RoundTextView textView = new RoundTextView(context);
            RoundViewDelegate delegate = textView.getDelegate();
            delegate.setStrokeWidth(AfDensity.dp2px(0.5f));
            delegate.setStrokeColor(0xffdddddd);
            delegate.setBackgroundColor(0xffeeeeee);
            RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            $.query(textView).padding(5f)
                    .layoutParams(param).margin(5, 0, 5, 0);
            return textView;
        }

        @Override
        public void onBinding(String data, int position) {
            $().text(data);
        }
    }

    /**
     * Title, source, publish time and read info are HTML-escaped into a heading and a grey line.
     * Content is inserted unescaped, so its own markup renders.
     */
    private String htmlContent(NewsInfo data) {
        return String.format("<h3>%s</h3>\n" +
                "<p style='color:#999999'> %s %s %s </p>\n" +
                "%s", htmlText(data.Title), htmlText(data.Source), htmlText(data.PubTime),
                htmlText(data.ReadInfo), data.Content);
    }

    private static String htmlText(Object value) {
        // String.valueOf turns a null field into the text "null" before escaping.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        // Reuses the shared comment item with type set to 3 and an empty callback, and hides its
        // grade view.
        return new ListResCommentAdapter.ResCommentItem(() -> {}) {
            {
                type = 3;
            }
            @Override
            public void onViewCreated() {
                super.onViewCreated();
                $(R.id.item_comment_comment_grade).gone();
            }
        };
    }
}
