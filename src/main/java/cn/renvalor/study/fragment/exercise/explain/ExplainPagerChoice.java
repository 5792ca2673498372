/*
 * Explanation page for choice subjects. When mPatternSubject matches, the subject content is shown
 * as plain text; otherwise it is shown as HTML in a WebView. The options are listed in a
 * RecyclerView that cannot scroll vertically, with rows lettered from A and coloured by comparing
 * the card's answer with the standard answer. The shared analysis block is bound last.
 */
package cn.renvalor.study.fragment.exercise.explain;

import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;

import java.util.List;
import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_explain_choice)
public class ExplainPagerChoice extends ExplainPager {

    @BindView
    private RecyclerView mRecyclerItems;

    @BindView(R.id.explain_choice_subject)
    private WebView mWebSubjectView;

    public ExplainPagerChoice(Result result) {
        super(result);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The subject WebView has scripting, app cache, database, DOM storage and geolocation
        // turned off before any HTML is loaded.
        WebSettings settings = mWebSubjectView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(false);

        // The option list never scrolls vertically itself; its layout manager refuses vertical
        // scrolling and nested scrolling is turned off.
        mRecyclerItems.setHasFixedSize(true);
        mRecyclerItems.setNestedScrollingEnabled(false);
        mRecyclerItems.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    protected void bindSubject(ResultSubject subject, int index) {
        $(R.id.explain_choice_title).text(mResult.getTitle());
        $(R.id.explain_choice_chapter).textGoneIfEmpty(subject.ChapterName);
        $(R.id.explain_choice_indicator).html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mResult.getCount());

        // A new option adapter is set each time a subject is bound.
        mRecyclerItems.setAdapter(new ItemAdapter(mSubject.getItems()));

        String html = subject.Content;
        // On a match, group 1 has its newlines turned into <br/>, passes through bindTag, and is
        // shown as text. Otherwise the raw HTML goes to the WebView, and both the text view and
        // the tag view are hidden.
        Matcher matcher = matcherHtmlText(mPatternSubject, html);
        if (matcher.find()) {
            $(mWebSubjectView).gone();
            String content = matcher.group(1).replace("\n", "<br/>");
            $(R.id.explain_choice_subject_text).visible().text(Html.fromHtml(bindTag(R.id.explain_choice_tag, content)));
        } else {
            $(mWebSubjectView).visible().html(wrapHtmlForImgMaxWidth(html));
            $(R.id.explain_choice_subject_text, R.id.explain_choice_tag).gone();
        }
        bindAnalysis(subject);
    }

    /**
     * Option rows read mSubject of the enclosing page to decide their colours.
     */
    private class ItemAdapter extends ListItemAdapter<Item> {

        public ItemAdapter(List<? extends Item> list) {
            super($.query(list).map(v -> v).toList());
        }

        @Override
        public ItemViewer<Item> newItemViewer(int type) {
            return new ListItemViewer<Item>(R.layout.fragment_example_choice_item) {

                @BindView
                private WebView mWebView;
                @BindView
                private RoundTextView mTextView;

                @Override
                public void onViewCreated() {
                    super.onViewCreated();

                    // Each option WebView gets the same settings as the subject view, with its
                    // scrollbars, saved state and sound effects turned off.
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
                }

                @Override
                public void onBinding(Item item, int index) {

                    // A row is filled only while its index label is still empty; once a letter is
                    // set, later bind calls leave the row as it is.
                    if ($(R.id.choice_item_index).text().isEmpty()) {

                        String html = item.Content;
                        Matcher matcher = matcherHtmlText(mPatternItem, html);
                        if (matcher.find()) {
                            $(mWebView).gone();
                            $(R.id.choice_item_text).visible().html(matcher.group(1).replace("\n", "<br/>"));
                        } else {
                            $(mWebView).visible().html(wrapHtmlForImgMaxWidth(html));
                            $(R.id.choice_item_text).gone();
                        }

                        // Letters come from 65 + index, so index 0 gives 'A' and index 2 gives
                        // 'C'.
                        char chIndex = (char) (65 + index);
                        $(R.id.choice_item_index).text(chIndex + "");

                        // A letter the user chose becomes white on green when the standard answer
                        // also contains it, and white on red when it does not. Letters the user
                        // did not choose are light gray on transparent. With answer 'AC' and
                        // standard answer 'AB', A is green, C is red, and B and D are gray.
                        if (mSubject.Card.Answer != null
                                && mSubject.Card.Answer.contains(chIndex + "")) {

                            $(mTextView).textColorId(com.andframe.R.color.white);
                            if (mSubject.StandardAnswer != null
                                    && mSubject.StandardAnswer.contains(chIndex + "")) {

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
