/*
 * Shows one choice question as a page. The stem appears either as native text, when the subject
 * pattern matches, or as HTML in a WebView. The options sit in a non-scrolling list whose
 * selection is restored from the letters in the card's stored answer. An answer is a string of
 * option letters joined by commas. A tap on a single-choice option submits that letter at once.
 * For multi-choice, taps only set mIsAnswerChanged, and the selection is sent by the next button
 * or by performLeave. onTimer refreshes the indicator with the remaining time or a lock message.
 */
package cn.renvalor.study.fragment.exercise.pager;

import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.query.ViewQuery;
import com.andframe.util.java.AfDateFormat;
import com.andframe.widget.select.SelectListItemAdapter;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.flyco.roundview.RoundTextView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_pager_choice)
public class ExercisePagerChoice extends ExercisePager {

    @BindView(R.id.pager_choice_subject)
    private WebView mWebSubjectView;
    @BindView
    private RecyclerView mRecyclerItems;

    /**
     * Built anew on every bindSubject call and null before the first one, which is why updateItem
     * checks it.
     */
    private SelectListItemAdapter<Item> mAdapter;

    public ExercisePagerChoice(Exercise exercise, int position) {
        super(exercise, position);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The stem WebView only displays static HTML, so script, app cache, database, DOM storage
        // and geolocation are all switched off.
        WebSettings ws = mWebSubjectView.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setAppCacheEnabled(false);
        ws.setDatabaseEnabled(false);
        ws.setDomStorageEnabled(false);
        ws.setGeolocationEnabled(false);

        // Vertical scrolling is refused so the list lays out every option at full height and the
        // enclosing page does the scrolling.
        mRecyclerItems.setHasFixedSize(true);
        mRecyclerItems.setNestedScrollingEnabled(false);
        mRecyclerItems.setLayoutManager( new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public void onTimer() {
        super.onTimer();
        // When the limit is zero or less and the subject is not locked, neither branch runs and
        // the indicator keeps the text set by bindSubject.
        int st = mSubject.getSingleAnswerTime(mExercise);
        if (mSubject.IsLocked) {
            String txt = String.format(Locale.CHINA, "%s已用尽，不能再答题", AfDateFormat.formatDuration(st));
            $(R.id.pager_choice_indicator)
                    .html("<font color='#%s'><small>%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                            com.valnora.R.color.colorRed, txt, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
        else if (st > 0) {
            // Remaining time is the limit minus the time stored on the card minus the time used in
            // this visit, e.g. limit 60, card 20 and current 15 leave 25.
            String txt = AfDateFormat.formatDuration(st - mSubject.Card.UseTime - mSubject.getUsedTime());
            $(R.id.pager_choice_indicator)
                    .html("<font color='#%s'><small>本题剩余:%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                            com.valnora.R.color.colorTextTitle, txt, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
    }

    @Override
    public void performLeave() {
        super.performLeave();
        // TypeCode 2 为多选题
        if (mSubject.TypeCode == 2 && mIsAnswerChanged && mAdapter.selectCount() > 0) {
            // Each letter comes from the item's SortNo plus 65, so SortNo 0 gives "A", and
            // selected SortNos 0 and 2 give "A,C".
            String answer = $.query(mAdapter.peekSelectedItems())
                    .map(i -> "" + (char)(i.SortNo + 65))
                    .join(",");
            submit(answer, -1);
        }
    }

    @Override
    protected void bindSubject(Subject subject, int examIndex) {
        $(R.id.pager_choice_title).text(mExercise.getTitle());
        $(R.id.pager_choice_chapter).textGoneIfEmpty(subject.ChapterName);

        $(R.id.pager_choice_indicator)
                .html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());

        // Multiple selection is allowed only for TypeCode 2; every other type behaves as single
        // choice.
        mAdapter = new ItemAdapter(mSubject.getItems(), examIndex);
        mAdapter.setSingle(mSubject.TypeCode != 2);
        mRecyclerItems.setAdapter(mAdapter);


        // Restores the saved answer by clicking every index whose letter occurs in it, e.g. "A,C"
        // selects indexes 0 and 2. Letters are matched with contains, so the commas have no
        // effect, and a null answer selects nothing.
        String skey = subject.Card.Answer;
        for (int i = 0; i < mAdapter.size(); i ++) {
            String s = "" + (char)(i + 65);
            if (skey != null && skey.contains(s)) {
                mAdapter.onItemClick(i);
            }
        }

        String html = subject.Content;
        // On a match, only the captured group is shown, with newlines turned into <br/> and the
        // tag split off by bindTag. Otherwise the whole content goes to the WebView with images
        // limited in width, and the text and tag views are hidden.
        Matcher matcher = matcherHtmlText(mPatternSubject, html);
        if (matcher.find()) {
            $(mWebSubjectView).gone();
            html = matcher.group(1).replace("\n", "<br/>");
            html = bindTag(R.id.pager_choice_tag, html);
            $(R.id.pager_choice_subject_text).visible().text(Html.fromHtml(html));
        }
        else {
            html = wrapHtmlForImgMaxWidth(html);
            $(mWebSubjectView).visible().html(html);
            $(R.id.pager_choice_subject_text,R.id.pager_choice_tag).gone();
        }

        // Only multi-choice pages show this button, labelled "提交" on the last page and "下一题"
        // otherwise. Pressing it with nothing selected submits a null answer.
        $(R.id.pager_choice_next)
                .visible(subject.TypeCode == 2)
                .text(examIndex == mSubjectCount - 1 ? "提交" : "下一题")
                .clicked(v -> {
                    String answer = mAdapter.selectCount() == 0 ? null : $.query(mAdapter.peekSelectedItems())
                            .map(i -> "" + (char)(i.SortNo + 65))
                            .join(",");
                    submit(answer, examIndex);
                })
                .view();

        // Cleared at the end so a freshly bound subject starts with no pending change for
        // performLeave to send.
        mIsAnswerChanged = false;
    }

    protected void submit(String answer, int examIndex) {
        // Cleared before sending so a later performLeave does not submit the same selection again.
        mIsAnswerChanged = false;
        // Once the submission completes, updateItem(true) rebuilds the selection from the card.
        super.submit(answer, examIndex, () -> updateItem(true));
    }

    /**
     * With refresh true, it clears the selection and reselects the items whose index letter
     * appears in the card's Answer. With false, it only redraws the rows.
     */
    protected void updateItem(boolean refresh) {
        if (mAdapter != null) {
            if (refresh) {
                mAdapter.selectNone();
                Card card = mExercise.getCardFromSubject(mSubject);
                if (card != null && card.Answer != null) {
                    // map(i -> i) turns the query's element type into Item so the result fits
                    // List<Item>.
                    List<Item> selectlist = $.query(mSubject.getItems())
                            .whereIndexed((i, it) -> card.Answer.contains("" + (char)(i + 65)))
                            .map(i->i)
                            .toList();
                    mAdapter.setSelectedItems(selectlist);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set only by option taps on multi-choice subjects, and cleared by bindSubject and submit.
     */
    private boolean mIsAnswerChanged;


    /**
     * Copies the incoming list into a List<Item> and keeps the page index that single-choice taps
     * submit with.
     */
    private class ItemAdapter extends SelectNormalityListItemAdapter<Item>{

        private final int mExamIndex;

        public ItemAdapter(List<? extends Item> data, int examIndex) {
            super($.query(data).map(i->i).toList());
            mExamIndex = examIndex;
        }

        @Override
        protected SelectListItemViewer<Item> newSelectItem(int viewType) {
            return new SelectListItemViewer<Item>(R.layout.fragment_example_choice_item){

                private GestureDetectorCompat mDetector;
                @BindView
                private RoundTextView mTextView;
                @BindView
                private WebView mWebView;

                @Override
                public void onViewCreated() {
                    super.onViewCreated();

                    // When locked, a tap only shows a toast. Otherwise it toggles the item and
                    // redraws. Single choice then submits the letter shown in the index view,
                    // while multi-choice only records that the answer changed.
                    View.OnClickListener listener = v -> {
                        if (mSubject.IsLocked) {
                            $.toaster().toast("时间已用尽，不能再答题");
                            return;
                        }
                        mAdapter.onItemClick(mIndex);
                        ExercisePagerChoice.this.updateItem(false);
                        if (mSubject.TypeCode != 2) {
                            String answer = $(R.id.choice_item_index).text();
                            submit(answer, mExamIndex);
                        }
                        else {
                            mIsAnswerChanged = true;
                        }

                    };
                    // -2 is the Android WRAP_CONTENT size; the whole row becomes the click target.
                    $().height(-2).clicked(listener);
                    // Lets a single tap on the option's HTML count as a row click.
                    mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener(){
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // 单击网页区域等同于点击选项
                            listener.onClick(null);
                            return true;
                        }
                    });
                    // Returning true consumes every touch on the option WebView, so the WebView
                    // itself neither scrolls nor follows links, and only the detector's single tap
                    // acts.
                    mWebView.setOnTouchListener((v, event) -> {
                        mDetector.onTouchEvent(event);
                        return true;
                    });

                    WebSettings ws = mWebView.getSettings();
                    ws.setJavaScriptEnabled(false);
                    ws.setAppCacheEnabled(false);
                    ws.setDatabaseEnabled(false);
                    ws.setDomStorageEnabled(false);
                    ws.setGeolocationEnabled(false);

                    mWebView.setSaveEnabled(false);
                    mWebView.setScrollbarFadingEnabled(false);
                    mWebView.setSoundEffectsEnabled(false);
                    mWebView.setHorizontalScrollBarEnabled(false);
                    mWebView.setScrollbarFadingEnabled(false);
                    mWebView.setVerticalScrollBarEnabled(false);
                }

                @Override
                protected boolean onBinding(Item item, int position, SelectStatus status) {
                    // Content, letter and answer colouring are bound only while the index label is
                    // still empty. A view that already shows a letter skips this block and only
                    // gets the colours below.
                    if ($(R.id.choice_item_index).text().isEmpty()) {
                        String html = item.Content;
                        Matcher matcher = matcherHtmlText(mPatternItem, html);
                        if (matcher.find()) {
                            $(mWebView).gone();
                            $(R.id.choice_item_text).visible().html(matcher.group(1).replace("\n", "<br/>"));
                        }
                        else {
                            html = wrapHtmlForImgMaxWidth(html);
                            $(mWebView).visible().html(html);
                            $(R.id.choice_item_text).gone();
                        }
                        // The position becomes the letter, so 0 gives "A" and 2 gives "C".
                        $(R.id.choice_item_index).text("" + (char) (position + 65));

                        String answer = mSubject.Card.Answer;
                        String s = "" + (char) (position + 65);
                        if (answer != null && answer.contains(s)) {
                            $(mTextView).textColorId(com.andframe.R.color.white);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                        }
                        else {
                            $(mTextView).textColorId(com.valnora.R.color.gray_light);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                        }
                    }
                    // Selection state sets the final colours: white on the primary colour when
                    // selected, light gray on transparent otherwise.
                    if (status == SelectStatus.SELECTED) {
                        $(mTextView).textColorId(com.andframe.R.color.white);
                        mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                    }
                    else {
                        $(mTextView).textColorId(com.valnora.R.color.gray_light);
                        mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                    }
                    return true;
                }
            };
        }
    }
}
