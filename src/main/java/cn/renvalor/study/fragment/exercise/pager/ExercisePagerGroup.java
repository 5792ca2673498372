/*
 * Shows a question that belongs to a group, reusing the choice page's options, stem, timer and
 * submission, and adding the group's shared passage. bindSubject runs the parent binding first,
 * then fills this layout's title and indicator and the passage, shown as scrollable text or in a
 * WebView. onTimer runs the parent's update, then writes the same remaining-time or lock message
 * to the group indicator.
 */
package cn.renvalor.study.fragment.exercise.pager;

import android.text.method.ScrollingMovementMethod;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.util.java.AfDateFormat;

import java.util.Locale;
import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_pager_group)
public class ExercisePagerGroup extends ExercisePagerChoice {

    @BindView(R.id.pager_group_abstract)
    private WebView mWebViewAbstract;

    @BindView
    private SmartDrawerLayout mDrawerLayout;

    public ExercisePagerGroup(Exercise exercise, int position) {
        super(exercise, position);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The passage WebView is locked down the same way as the stem view, with script, caches,
        // storage and geolocation off.
        WebSettings ws = mWebViewAbstract.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setAppCacheEnabled(false);
        ws.setDatabaseEnabled(false);
        ws.setDomStorageEnabled(false);
        ws.setGeolocationEnabled(false);

        // Lets a long passage scroll inside its TextView.
        $(R.id.pager_group_abstract_text).movementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onTimer() {
        super.onTimer();
        int st = mSubject.getSingleAnswerTime(mExercise);
        if (mSubject.IsLocked) {
            String txt = String.format(Locale.CHINA, "%s已用尽，不能再答题", AfDateFormat.formatDuration(st));
            $(R.id.pager_group_indicator)
                    .html("<font color='#%s'><small>%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                            com.valnora.R.color.colorRed, txt, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
        else if (st > 0) {
            // Same arithmetic as the choice page, e.g. limit 90, card 30 and current 10 leave 50.
            String txt = AfDateFormat.formatDuration(st - mSubject.Card.UseTime - mSubject.getUsedTime());
            $(R.id.pager_group_indicator)
                    .html("<font color='#%s'><small>本题剩余:%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                            com.valnora.R.color.colorTextTitle, txt, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
    }

    @Override
    protected void bindSubject(Subject subject, int examIndex) {
        // Options, stem and next button are bound by the parent before the group-specific views.
        super.bindSubject(subject, examIndex);
        $(R.id.pager_group_title).text(mExercise.getTitle());

        $(R.id.pager_group_indicator)
                .html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());

        mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
        // The title layout's measured y is applied as the passage's bottom margin in both
        // branches.
        int top = $(R.id.pager_group_title_lyt).measure().y;

        String groupContent = subject.GroupContent;
        // The same pattern as the stem decides the display. A match puts the captured group, with
        // <br/> line breaks, in the TextView. Otherwise the raw passage goes to the WebView with
        // background colour 0, which is fully transparent.
        Matcher matcher = matcherHtmlText(mPatternSubject, groupContent);
        if (matcher.find()) {
            $(mWebViewAbstract).gone();
            groupContent = matcher.group(1).replace("\n", "<br/>");
            $(R.id.pager_group_abstract_text).visible().marginBottom(top).html(groupContent);
        }
        else {
            $(mWebViewAbstract).visible().backgroundColor(0).marginBottom(top).html(groupContent);
            $(R.id.pager_group_abstract_text).gone();
        }
    }
}
