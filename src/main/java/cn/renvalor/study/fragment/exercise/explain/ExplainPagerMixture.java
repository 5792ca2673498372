/*
 * Shows the explanation page for a mixture subject: one shared passage with several child subjects
 * that all use the same option list. The outer pager binds the title, chapter, a SortNo range
 * indicator and the passage. It also fills a non-scrolling list with one SubjectItem per child.
 * The option items are parsed once from the group content and handed through SubjectAdapter to
 * every SubjectItem. Each SubjectItem then shows its own stem, a row of option letters coloured by
 * the card answer against the standard answer, and the inherited analysis.
 */
package cn.renvalor.study.fragment.exercise.explain;

import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.flyco.roundview.RoundTextView;

import java.util.List;
import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_explain_mixture)
public class ExplainPagerMixture extends ExplainPager {


    @BindView
    private RecyclerView mRecyclerSubjects;

    @BindView
    private WebView mWebViewAbstract;

    @BindView
    private SmartDrawerLayout mDrawerLayout;

    public ExplainPagerMixture(Result result) {
        super(result);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        WebSettings settings = mWebViewAbstract.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(false);
        $(R.id.explain_mixture_abstract_text).movementMethod(ScrollingMovementMethod.getInstance());
        mRecyclerSubjects.setHasFixedSize(true);
        // The subject list never scrolls vertically by itself, so vertical drags are not consumed
        // by it.
        mRecyclerSubjects.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

    }

    @Override
    protected void bindSubject(ResultSubject subject, int position) {
        // The range runs from this subject's SortNo to the SortNo of its last child, e.g. "[5-8]"
        // for four children numbered 5 to 8. getSubjects() must not be empty, because get(size() -
        // 1) would then ask for index -1 and throw.
        int first = mSubject.SortNo;
        int last = mSubject.getSubjects()
                .get(mSubject.getSubjects().size() - 1).SortNo;
        $(R.id.explain_mixture_title).text(mResult.getTitle());
        $(R.id.explain_mixture_chapter).textGoneIfEmpty(subject.ChapterName);
        $(R.id.explain_mixture_indicator).html("<big>[%d-%d]</big><font color='#%s'>/%d</font>", first, last, com.valnora.R.color.colorTextAssistant, mResult.getCount());
        mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
        // A new adapter is created on every bind. The option list from itemsFromGroupContent is
        // built once here and shared by every child row.
        mRecyclerSubjects.setAdapter(new SubjectAdapter(mResult, subject.getSubjects(), itemsFromGroupContent(subject.GroupContent)));
        String content = subject.GroupContent;
        Matcher match = matcherHtmlText(mPatternSubject, content);
        int top = $(R.id.explain_mixture_title_lyt).measure().y;
        // Same choice as the group page: matched text goes to the scrollable TextView with
        // newlines as "<br/>", otherwise the raw HTML goes to the transparent WebView. Both get
        // the measured title height as their bottom margin.
        if (match.find()) {
            $(mWebViewAbstract).gone();
            $(R.id.explain_mixture_abstract_text).visible().marginBottom(top)
                    .html(match.group(1).replace("\n", "<br/>"));
        } else {
            $(mWebViewAbstract).visible().backgroundColor(Color.TRANSPARENT).marginBottom(top).html(content);
            $(R.id.explain_mixture_abstract_text).gone();
        }
    }

    /**
     * Makes every row a SubjectItem that shares the same Result and option list, whatever the row
     * position.
     */
    public static class SubjectAdapter extends ListItemAdapter<ResultSubject> {

        private List<Item> mItems;

        private Result mResult;

        public SubjectAdapter(Result result, List<ResultSubject> subjects, List<Item> items) {
            super(subjects);
            mItems = items;
            mResult = result;
        }

        @Override
        public ItemViewer<ResultSubject> newItemViewer(int position) {
            return new SubjectItem(mResult, mItems);
        }

    }

    /**
     * Row viewer for one child subject of a mixture. It reuses ExplainPager binding for its own
     * stem and analysis, and adds a one-row grid of option letters.
     */
    @BindLayout(R.layout.fragment_exercise_explain_mix_item)
    public static class SubjectItem extends ExplainPager {

        @BindView
        private WebView mWebView;

        private List<Item> mItems;

        @BindViewModule
        private ItemsViewer<RecyclerView> mItemsViewer;

        public SubjectItem(Result result, List<Item> items) {
            super(result);
            mItems = items;
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(false);
            settings.setAppCacheEnabled(false);
            settings.setDatabaseEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setGeolocationEnabled(false);
            mWebView.setSaveEnabled(false);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setSoundEffectsEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            // The span count equals the number of options, so every letter fits in a single row (4
            // options → 4 columns). GridLayoutManager rejects a span count below 1, so mItems must
            // not be empty. Both scroll directions are turned off so the grid stays fixed inside
            // the row.
            mItemsViewer.getItemsView().setLayoutManager(new GridLayoutManager(getContext(), mItems.size()) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }

        @Override
        protected void bindSubject(final ResultSubject subject, int position) {
            mItemsViewer.setAdapter(new ItemAdapter(mItems));
            String content = subject.Content;
            Matcher match = matcherHtmlText(mPatternSubject, content);
            // Matched text is tagged through bindTag and rendered with Html.fromHtml in the
            // TextView. Otherwise the content is wrapped so its images are width-limited, loaded
            // into the WebView, and both the text and tag views are hidden.
            if (match.find()) {
                $(mWebView).gone();
                String txt = bindTag(R.id.explain_mixture_tag, match.group(1).replace("\n", "<br/>"));
                $(R.id.explain_mixture_subject_text).visible().text(Html.fromHtml(txt));
            } else {
                $(mWebView).visible().html(wrapHtmlForImgMaxWidth(content));
                $(R.id.explain_mixture_subject_text, R.id.explain_mixture_tag).gone();
            }
            bindAnalysis(subject);
        }

        public class ItemAdapter extends ListItemAdapter<Item> {

            public ItemAdapter(List<? extends Item> list) {
                // The identity map copies the list into a new List<Item>, which is the type the
                // base adapter's constructor takes.
                super($.query(list).map(item -> item).toList());
            }

            @Override
            public ItemViewer<Item> newItemViewer(int position) {
                return new ListItemViewer<Item>(R.layout.fragment_exercise_pager_mix_item_item) {

                    @BindView
                    private RoundTextView mTextView;

                    @Override
                    public void onBinding(Item item, int position) {
                        // The letter and colours are set only while the text view is still empty.
                        // A viewer that already shows a letter keeps its earlier letter and
                        // colours.
                        if ($(mTextView).text().isEmpty()) {
                            // The letter comes from the position: 0 → "A", 2 → "C".
                            $(mTextView).text("" + (char) ('A' + position));
                            String code = mSubject.Card.Answer;
                            // mSubject here belongs to the enclosing SubjectItem. A letter found
                            // in Card.Answer counts as chosen: it is drawn white on green if
                            // StandardAnswer also contains it, and on red if not. An unchosen
                            // letter is light gray on a transparent background. For example, with
                            // Answer "AC" and StandardAnswer "AB", A is green, C is red and B is
                            // gray.
                            if (code != null && code.contains("" + (char) ('A' + position))) {
                                $(mTextView).textColorId(com.andframe.R.color.white);
                                code = mSubject.StandardAnswer;
                                if (code != null && code.contains("" + (char) ('A' + position))) {
                                    mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                                } else {
                                    mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                                }
                            } else {
                                $(mTextView).textColorId(com.valnora.R.color.gray_light);
                                mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                            }
                        }
                    }
                };
            }
        }

    }


}
