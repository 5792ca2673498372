/*
 * Base item viewer for a question page that turns server HTML into display text. onBinding stores
 * the subject and hands it to the subclass's bindSubject. The static helpers pull a coloured label
 * span out into its own view, count lettered options, expand short hex colours, strip common
 * inline styles and paragraph tags before matching, and cap image widths.
 */
package cn.renvalor.study.fragment.exercise;

import android.graphics.Color;
import android.text.TextUtils;

import cn.renvalor.study.app.App;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.adapter.item.ListItemViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExerciseRecyclerPager<T extends Subject> extends ListItemViewer<T> {

    /**
     * Matches a leading label span with a background color and a 2 to 4 character text, followed
     * by &nbsp;. Group 1 is the color and group 2 is the label.
     */
    protected static final Pattern mPatternTag = Pattern.compile(
            "^(?:<p>)?<span.+?background-color:([#\\d\\w]+).+?>(\\S{2,4}?)</span>\\s*&nbsp;");

    /**
     * Matches HTML that is a single run of plain text, optionally wrapped in one paragraph. Group
     * 1 is the text.
     */
    protected static final Pattern mPatternItem = Pattern.compile(
            "^(?:<p>)?([^<]+)(?:</p>)?$");

    /**
     * Like mPatternItem, but it allows one leading span and an &nbsp; before the text, and group 1
     * captures all of them.
     */
    protected static final Pattern mPatternSubject = Pattern.compile(
            "^(?:<p>)?((?:<span.+?>[^<]+</span>)?(?:&nbsp;)?[^<]+)(?:</p>)?$");

    protected T mSubject;

    @Override
    public void onBinding(T data, int index) {
        mSubject = data;
        // In debug builds, even-indexed subjects without a chapter get a placeholder chapter name.
        if (App.app().isDebug() && index % 2 == 0 && TextUtils.isEmpty(mSubject.ChapterName)) {
            mSubject.ChapterName = "第一章";
        }
        bindSubject(mSubject, index);
    }

    protected abstract void bindSubject(T data, int index);

    protected String bindTag(int viewId, String html) {
        Matcher matcher = mPatternTag.matcher(html);
        if (matcher.find()) {
            // Group 1 is the span's background-color. The lookbehind on the next regex skips
            // background-color, so only a plain color: sets the text colour, which is white when
            // absent or unparseable.
            int background = parseColor(matcher.group(1), 0xFFFF9900);
            String tag = matcher.group();
            Matcher color = Pattern.compile("(?<!-)color:([#\\d\\w]+)").matcher(tag);
            int foreground = color.find() ? parseColor(color.group(1), 0xFFFFFFFF) : 0xFFFFFFFF;
            $(viewId).visible().text(matcher.group(2)).backgroundColor(background).textColor(foreground);
            // The matched span is rewritten as a white font tag in the returned HTML, and this
            // check stops an already rewritten tag from being changed again. Without a label, the
            // label view is hidden and the HTML is returned unchanged.
            if (!tag.contains("<font color='#ffffff'")) {
                String target = tag.replace("<span", "<font color='#ffffff'")
                        .replace("</span>", "</font>");
                html = html.replace(tag, target);
            }
        } else {
            $(viewId).gone();
        }
        return html;
    }


    protected static List<Item> itemsFromGroupContent(String html) {
        List<Item> items = new ArrayList<>(10);
        Matcher matcher = Pattern.compile("([A-I])[.．、 ]").matcher(html);
        char current = 'A';
        while (matcher.find()) {
            if (("" + current).equals(matcher.group(1))) {
                Item item = new Item();
                item.SortNo = current - 'A';
                items.add(item);
                current++;
            }
        }
        return items;
    }

    protected static int parseColor(String value, int defaultColor) {
        // A three-digit shorthand has each digit doubled, so #f90 becomes #ff9900. Any value that
        // Color.parseColor rejects yields defaultColor.
        if (value.charAt(0) == '#' && value.length() == 4) {
            StringBuilder text = new StringBuilder();
            for (int index = 0; index < value.length(); index++) {
                text.append(value.charAt(index));
                if (index > 0) {
                    text.append(value.charAt(index));
                }
            }
            value = text.toString();
        }
        try {
            return Color.parseColor(value);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    protected static Matcher matcherHtmlText(Pattern pattern, String html) {
        html = html.replaceAll(" ?margin:\\s*8px\\s+0px;?" +
                "| ?padding:\\s*0px;?" +
                "| ?line-height:\\s*1.75em;?" +
                "| ?font-family:\\s*微软雅黑;?" +
                "| ?font-size:\\s*16px;?" +
                "|<br/>$", "");
        // The unwrapping runs twice so that tags exposed by the first pass are removed too. For
        // example, <span><p>a</p></span> becomes <span>a\n</span> after the paragraph step and a\n
        // after the second span step.
        html = html.replaceAll(" ?style=['\"]\\s*['\"] ?", "")
                .replaceAll("<span>([^<]*)</span>", "$1")
                .replaceAll("<br/></p>", "</p>")
                .replaceAll("<br/>", "\n")
                .replaceAll("<p>([^<]*)</p>$", "$1")
                .replaceAll("<p>([^<]*)</p>", "$1\n")
                .replaceAll("<span>([^<]*)</span>", "$1")
                .replaceAll("<p>([^<]*)</p>$", "$1")
                .replaceAll("<p>([^<]*)</p>", "$1\n");
        return pattern.matcher(html);
    }

    protected String wrapHtmlForImgMaxWidth(String html) {
        Matcher matcher = Pattern.compile("(<img)([^>]+>)").matcher(html);
        while (matcher.find()) {
            String before = matcher.group();
            // Only img tags without a style attribute get max-width:100%, so <img src='a.png'>
            // becomes <img style='max-width:100%' src='a.png'>.
            if (!before.contains("style=")) {
                String after = matcher.group(1) + " style='max-width:100%'" + matcher.group(2);
                html = html.replace(before, after);
            }
        }
        return html;
    }
}
