/*
 * Shows a group question: one shared passage plus several sub-questions, each with lettered
 * options. The outer pager renders the passage and a non-scrolling list of sub-questions; each row
 * is a nested pager, SubjectItem, that records the chosen letters in its Card's TempAnswer. submit
 * and performLeave collect the sub-questions with pending answers and pass them to submitTask.
 * submitTask posts each answer in a background task, then moves it from TempAnswer to Answer.
 * onTimer redraws the shared indicator with the remaining or exhausted answer time.
 */
package cn.renvalor.study.fragment.exercise.pager;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseNextEvent;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.java.AfDateFormat;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.flyco.roundview.RoundTextView;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_pager_mixture)
public class ExercisePagerMixture extends ExercisePager {


    @BindView
    private SmartDrawerLayout mDrawerLayout;
    @BindView
    private RecyclerView mRecyclerSubjects;
    @BindView
    private WebView mWebViewAbstract;

    public ExercisePagerMixture(Exercise exercise, int subjectno) {
        super(exercise, subjectno);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Script, app cache, database, DOM storage and geolocation are all turned off, because the
        // passage view is only used to display markup.
        WebSettings settings = mWebViewAbstract.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(false);
        // The plain-text passage scrolls by itself, since its height is bounded by the layout.
        $(R.id.pager_mixture_abstract_text).movementMethod(ScrollingMovementMethod.getInstance());
        mRecyclerSubjects.setHasFixedSize(true);
        // The sub-question list reports that it cannot scroll vertically, so any vertical
        // scrolling is left to its container.
        mRecyclerSubjects.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public void onTimer() {
        super.onTimer();
        // The per-question limit comes from the group subject. A value of zero or less with no
        // lock means no countdown, and the indicator is left as bindSubject drew it.
        int time = mSubject.getSingleAnswerTime(mExercise);
        if (mSubject.IsLocked) {
            String textImit = String.format(Locale.CHINA,"%s已用尽，不能再答题", AfDateFormat.formatDuration(time));
            $(R.id.pager_mixture_indicator).html("<font color='#%s'><small>%s</small></font>" +
                            "&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                    com.valnora.R.color.colorRed, textImit, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        } else if (time > 0) {
            // Remaining time is the limit minus the time stored on the card and the time used in
            // this session. For example, a limit of 600 with 100 stored and 50 used shows 450.
            String textImit = AfDateFormat.formatDuration(time - mSubject.Card.UseTime - mSubject.getUsedTime());
            $(R.id.pager_mixture_indicator).html("<font color='#%s'><small>本题剩余:%s</small></font>" +
                            "&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                    com.valnora.R.color.colorTextTitle, textImit, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
    }

    @Override
    public void performLeave() {
        super.performLeave();
        // On leaving, only unsent TempAnswers are posted. Index -1 marks the submit as not coming
        // from any page's button.
        List<? extends Subject> submits = $.query(mSubject.getSubjects())
                .where(x -> !TextUtils.isEmpty(x.Card.TempAnswer)).toList();
        if (submits.size() > 0) {
            submitTask(-1, submits);
        }
    }

    @Override
    protected void bindSubject(Subject subject, int index) {

        // The indicator shows the range of sub-question numbers. For example, group SortNo 5 with
        // its last child at SortNo 8 renders "[5-8]/total".
        int minIndex = mSubject.SortNo;
        int maxIndex = mSubject.getSubjects().get(mSubject.getSubjects().size() - 1).SortNo;
        $(R.id.pager_mixture_title).text(mExercise.getTitle());
        $(R.id.pager_mixture_chapter).textGoneIfEmpty(subject.ChapterName);
        $(R.id.pager_mixture_indicator).html("<big>[%d-%d]</big><font color='#%s'>/%d</font>",
                minIndex, maxIndex, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
        // Every sub-question row gets the same option list, built from the group content.
        mRecyclerSubjects.setAdapter(new SubjectAdapter(subject.getSubjects(),
                itemsFromGroupContent(subject.GroupContent)));

        String content = subject.GroupContent;
        Matcher matcher = matcherHtmlText(mPatternSubject, content);

        // The title bar's measured height becomes the passage's bottom margin, whichever of the
        // two passage views is shown.
        int height = $(R.id.pager_mixture_title_lyt).measure().y;
        // If the pattern extracts a text body, the passage goes into the TextView with newlines
        // turned into breaks. Otherwise the raw content is loaded into the WebView with a
        // transparent background.
        if (matcher.find()) {
            $(mWebViewAbstract).gone();
            $(R.id.pager_mixture_abstract_text).visible().marginBottom(height)
                    .html(matcher.group(1).replace("\n", "<br/>"));
        } else {
            $(mWebViewAbstract).visible().backgroundColor(0).marginBottom(height).html(content);
            $(R.id.pager_mixture_abstract_text).gone();
        }

        // On the last page the button reads "提交" (submit); on every other page it reads "下一题"
        // (next).
        $(R.id.pager_mixture_next).visible().text(index == mSubjectCount
                - 1 ? "提交" : "下一题").clicked(v -> {
            submit(index);
        }).view();

    }

    protected void submit(int index) {
        List<? extends Subject> subjects = mSubject.getSubjects();
        // A sub-question counts as answered if it has either a pending TempAnswer or an already
        // saved Answer.
        List<? extends Subject> submits = $.query(subjects)
                .where(x -> !TextUtils.isEmpty(x.Card.TempAnswer) || !TextUtils.isEmpty(x.Card.Answer)).toList();
        // With nothing answered, a page that is not the last simply advances to the next page,
        // while the last page asks for an answer.
        if (submits.size() == 0) {
            if (index < mSubjectCount - 1) {
                $.event().post(new ExerciseNextEvent(mExercise.getId()));
            } else {
                $.toaster().toast("请先选择答案！");
            }
        } else if (subjects.size() != submits.size()) {
            $.dialog(this).builder().title("答题完整度")
                    .message("您尚未全部答题完整，是否确定直接提交？")
                    .button("再等等").button("提交", (d, i) -> {
                submitTask(index, submits);
            }).show();

        } else {
            submitTask(index, submits);
        }
    }

    private void submitTask(int index, List<? extends Subject> submits) {
        // A waiting dialog is shown on the current pager while the loop runs off the UI thread.
        $.task().builder(this).wait($.pager().currentPager(), "提交").working(() -> {
            for (Subject sub : submits) {
                Card card = sub.Card;
                String answer = card.TempAnswer;
                // Sub-questions whose answer was already saved are skipped here, so they are not
                // posted again.
                if (!TextUtils.isEmpty(answer)) {
                    // The card's own start time takes priority. The subject's start time fills it
                    // only when the card has none.
                    if (card.StartTime == null) {
                        card.StartTime = sub.StartTime;
                    }
                    // Use time is recomputed up to now before posting, so the posted duration
                    // includes this session.
                    card.computeUseTime(new Date());
                    $.requireBody($.service3.postExamDataCache(mExercise.getId(), sub.Id, answer,
                            card.StartTime, card.UseTime).execute()).parser();
                    // The answer moves from TempAnswer to Answer only after its post and parse
                    // have returned. If one throws, the later subjects in the loop are not
                    // processed.
                    card.Answer = answer;
                    card.TempAnswer = null;
                }
            }
        }).success(() -> submit("null", index, () -> {})).post();
    }

    /**
     * Every row viewer shares the option list it was given.
     */
    public static class SubjectAdapter extends ListItemAdapter<Subject> {

        private List<Item> mItems;

        public SubjectAdapter(List<? extends Subject> subjects, List<Item> items) {
            // The identity map copies the wildcard list into a List<Subject>, which the parent
            // adapter needs.
            super($.query(subjects).map(x -> x).toList());
            mItems = items;
        }

        @Override
        public ItemViewer<Subject> newItemViewer(int type) {
            return new SubjectItem(mItems);
        }

    }

    /**
     * Each row is a nested ExercisePager with no exercise and index 0. Its subject and bindSubject
     * call come from the list binding.
     */
    @BindLayout(R.layout.fragment_exercise_pager_mix_item)
    public static class SubjectItem extends ExercisePager
            implements AdapterView.OnItemClickListener {

        @BindView
        private WebView mWebView;
        @BindViewModule
        private ItemsViewer<RecyclerView> mItemsViewer;

        private List<Item> mItems;

        private ItemAdapter mAdapter;

        public SubjectItem(List<Item> items) {
            super(null, 0);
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

            // The option WebView keeps no saved state, makes no click sound and hides its
            // scrollbars.
            mWebView.setSaveEnabled(false);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setSoundEffectsEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);

            mItemsViewer.setOnItemClickListener(this);
            // The span count equals the number of options, so all letters sit in a single grid row
            // that scrolls in neither direction.
            mItemsViewer.getItemsView().setLayoutManager(new GridLayoutManager(getContext(),
                    mItems.size()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            });
        }

        @Override
        protected void bindSubject(Subject subject, int index) {
            String content = subject.Content;
            Matcher matcher = matcherHtmlText(mPatternSubject, content);
            // This uses the same text/WebView choice as the passage. The text branch also fills
            // the tag view via bindTag before the HTML is rendered.
            if (matcher.find()) {
                $(mWebView).gone();
                content = matcher.group(1).replace("\n", "<br/>");
                content = bindTag(R.id.pager_mixture_tag, content);
                $(R.id.pager_mixture_subject_text).visible().text(Html.fromHtml(content));
            } else {
                $(mWebView).visible().html(wrapHtmlForImgMaxWidth(content));
                $(R.id.pager_mixture_subject_text, R.id.pager_mixture_tag).gone();
            }

            //item to adapter
            (mAdapter = new ItemAdapter(mItems)).setSingle(subject.TypeCode != 2);
            // The adapter is single-choice unless TypeCode is 2, which allows multiple selections.
            mItemsViewer.setAdapter(mAdapter);

            String answer = subject.Card.Answer;
            // The saved selection is restored by letter. For example, Answer "A,C" contains 'A'
            // (65+0) and 'C' (65+2), so positions 0 and 2 get clicked.
            for (int i = 0; i < mAdapter.size(); i++) {
                if (answer != null && answer.contains("" + (char) (65 + i))) {
                    mAdapter.onItemClick(i);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Once the subject is locked, taps are refused and the selection stays unchanged.
            if (mSubject.IsLocked) {
                $.toaster().toast("时间已用尽，不能再答题");
                return;
            }
            mAdapter.onItemClick(position);
            // Single choice stores the letter of the tapped position, so position 1 gives "B".
            if (mSubject.TypeCode != 2) {
                mSubject.Card.TempAnswer = "" + (char) (position + 65);
            } else {
                // Multiple choice stores the selected items' SortNo as letters joined by commas,
                // for example SortNo 0 and 2 give "A,C". Clearing every choice stores null, which
                // is then treated as unanswered.
                mSubject.Card.TempAnswer = mAdapter.selectCount() == 0 ? null : $.query(mAdapter.peekSelectedItems())
                        .map(item -> ("" + (char) (item.SortNo + 65))).join(",");
            }
        }

        //默认第一个是A
        public class ItemAdapter extends SelectNormalityListItemAdapter<Item> {

            public ItemAdapter(List<? extends Item> items) {
                super($.query(items).map(x -> x).toList());
            }

            @Override
            protected SelectListItemViewer<Item> newSelectItem(int type) {
                return new SelectListItemViewer<Item>(R.layout.fragment_exercise_pager_mix_item_item) {

                    @BindView
                    private RoundTextView mTextView;

                    @Override
                    protected boolean onBinding(Item select, int position, SelectStatus status) {
                        // The letter is written only when the view is fresh. A recycled view with
                        // its text already set keeps the letter it has.
                        if ($(mTextView).text().isEmpty()) {
                            $(mTextView).text("" + (char) (65 + position));

                            String answer = SubjectItem.this.mSubject.Card.Answer;

                            boolean isdo = (answer != null && answer.contains("" + (char) (65 + position)));
                            if (isdo) {
                                $(mTextView).textColorId(com.andframe.R.color.white);
                                mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                            } else {
                                $(mTextView).textColorId(com.valnora.R.color.gray_light);
                                mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                            }
                        }

                        // The final colours always follow the current selection status, which may
                        // differ from the saved Answer once the user taps.
                        if (status == SelectStatus.SELECTED) {
                            $(mTextView).textColorId(com.andframe.R.color.white);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                        } else {
                            $(mTextView).textColorId(com.valnora.R.color.gray_light);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                        }
                        return true;
                    }
                };
            }
        }
    }
}
