/*
 * Shows the explanation page for a group subject: the inherited choice binding runs first, then
 * this adds the exercise title, a "current/total" indicator and the group's shared passage.
 * onViewCreated switches off JavaScript, caching, storage and geolocation on the passage WebView
 * and makes the plain-text passage view scrollable. bindSubject then shows exactly one of those
 * two views, depending on whether the passage matches mPatternSubject.
 */
package cn.renvalor.study.fragment.exercise.explain;

import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;

import java.util.regex.Matcher;

@BindLayout(R.layout.fragment_exercise_explain_group)
public class ExplainPagerGroup extends ExplainPagerChoice {

    @BindView(R.id.explain_group_abstract)
    private WebView mWebViewAbstract;

    @BindView
    private SmartDrawerLayout mDrawerLayout;

    public ExplainPagerGroup(Result result) {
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
        $(R.id.explain_group_abstract_text).movementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void bindSubject(ResultSubject subject, int position) {
        super.bindSubject(subject, position);
        $(R.id.explain_group_title).text(mResult.getTitle());
        // SortNo is shown large, then "/count" in the assistant colour, so subject 3 of 10 reads
        // "3/10".
        $(R.id.explain_group_indicator).html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mResult.getCount());
        mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
        // Both passage views get this value from measuring the title layout as their bottom
        // margin, so it must be read before either is made visible.
        int top = $(R.id.explain_group_title_lyt).measure().y;
        String content = subject.GroupContent;
        Matcher match = matcherHtmlText(mPatternSubject, content);
        // On a match, captured group 1 goes into the TextView with each newline turned into
        // "<br/>". Otherwise the whole content is loaded as HTML into the transparent WebView.
        if (match.find()) {
            $(mWebViewAbstract).gone();
            $(R.id.explain_group_abstract_text).visible().marginBottom(top)
                    .html(match.group(1).replace("\n", "<br/>"));
        } else {
            $(mWebViewAbstract).visible().backgroundColor(Color.TRANSPARENT).marginBottom(top).html(content);
            $(R.id.explain_group_abstract_text).gone();
        }
    }
}
