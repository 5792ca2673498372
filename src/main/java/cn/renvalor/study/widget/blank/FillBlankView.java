/*
 * Shows a fill-in-the-blank subject as text whose blanks become underlined, tappable slots, and
 * keeps one answer per slot. setDataSmart finds the blank ranges in mContent and resets the
 * answers; setAnswer, setEditable and the input dialog change state and then call render, which
 * rebuilds the shown text from mContent each time. The blank ranges index into mContent, so they
 * stay valid because render always edits a fresh copy. mChanged is set only by an edit in the
 * dialog and is cleared only by the caller.
 */
package cn.renvalor.study.widget.blank;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fill-in-the-blank subject: the text with each blank ("___" or an empty pair of brackets)
 * shown as an underlined slot. Tapping a slot asks for its answer. Answers travel as one string
 * joined with commas.
 */
public class FillBlankView extends AppCompatTextView {

    /** Asked before a slot takes input; false blocks it. */
    public interface OnInputHook {
        boolean onInput(View view);
    }

    /**
     * Three or more underscores, or an ASCII or full-width bracket pair with only whitespace
     * inside, such as "( )" or "（）"; a mixed pair such as "(）" matches too.
     */
    private static final Pattern BLANK = Pattern.compile("_{3,}|[（(]\\s*[)）]");

    private CharSequence mContent = "";
    /**
     * Start and end offsets of each blank in mContent, in text order; mAnswers has the same size
     * and index.
     */
    private final List<int[]> mBlanks = new ArrayList<>();
    private final List<String> mAnswers = new ArrayList<>();
    /**
     * Null means answers are shown without marking.
     */
    private List<String> mCorrect;
    private boolean mEditable = true;
    private boolean mChanged;
    private OnInputHook mHook;

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Takes the subject as HTML or plain text. A text without any blank gets one at its end. */
    public void setDataSmart(String html) {
        // Any "<" sends the text through Html.fromHtml; null becomes empty text.
        CharSequence content = html == null ? "" : html.contains("<") ? Html.fromHtml(html) : html;
        mBlanks.clear();
        Matcher matcher = BLANK.matcher(content);
        while (matcher.find()) {
            mBlanks.add(new int[]{matcher.start(), matcher.end()});
        }
        if (mBlanks.isEmpty()) {
            // "2+2=?" becomes "2+2=? ___", and the blank covers its last three characters.
            content = TextUtils.concat(content, " ___");
            mBlanks.add(new int[]{content.length() - 3, content.length()});
        }
        mContent = content;
        mAnswers.clear();
        for (int i = 0; i < mBlanks.size(); i++) {
            mAnswers.add("");
        }
        mCorrect = null;
        render();
    }

    public void setAnswer(String answer) {
        setAnswer(answer, null);
    }

    /** Fills the slots from the answer and, when given, marks each against the correct one. */
    public void setAnswer(String answer, String correct) {
        // Extra answers are dropped and missing ones stay empty: "a,b" over three slots gives "a",
        // "b", "".
        List<String> answers = split(answer);
        for (int i = 0; i < mAnswers.size(); i++) {
            mAnswers.set(i, i < answers.size() ? answers.get(i) : "");
        }
        mCorrect = correct == null ? null : split(correct);
        render();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        render();
    }

    public void hookInput(OnInputHook hook) {
        mHook = hook;
    }

    public boolean isEmptyAnswer() {
        for (String answer : mAnswers) {
            if (!answer.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isComplete() {
        return !mAnswers.contains("");
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public List<String> getAnswerList() {
        // A copy, so callers cannot change the slots without render.
        return new ArrayList<>(mAnswers);
    }

    private static List<String> split(String text) {
        // The limit -1 keeps trailing empty answers, so "a," gives "a" and ""; null or empty text
        // gives no answers.
        return TextUtils.isEmpty(text) ? new ArrayList<>() : Arrays.asList(text.split(",", -1));
    }

    private void render() {
        SpannableStringBuilder text = new SpannableStringBuilder(mContent);
        // From the last blank back, so the earlier ranges stay valid while replacing.
        for (int i = mBlanks.size() - 1; i >= 0; i--) {
            // A final copy of the index for the click handler.
            int index = i;
            String answer = mAnswers.get(i);
            // An empty slot keeps a visible width with three ideographic spaces; an answer is
            // padded with a space on each side.
            String slot = answer.isEmpty() ? "\u3000\u3000\u3000" : " " + answer + " ";
            int start = mBlanks.get(i)[0];
            text.replace(start, mBlanks.get(i)[1], slot);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap opens the editor only while editable and when the hook, if any,
                    // returns true.
                    if (mEditable && (mHook == null || mHook.onInput(FillBlankView.this))) {
                        input(index);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(true);
                }
            }, start, start + slot.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (mCorrect != null) {
                String correct = i < mCorrect.size() ? mCorrect.get(i) : "";
                // Answers are compared trimmed; a slot with no correct answer is compared with "".
                boolean right = TextUtils.equals(answer.trim(), correct.trim());
                text.setSpan(new ForegroundColorSpan(right ? Color.rgb(0x43, 0xA0, 0x47) : Color.RED),
                        start, start + slot.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!right) {
                    // The correct answer follows a wrong slot in full-width brackets; inserting
                    // after this slot leaves the earlier, still-pending ranges in place.
                    text.insert(start + slot.length(), "（" + correct + "）");
                }
            }
        }
        setText(text);
    }

    private void input(int index) {
        EditText editor = new EditText(getContext());
        editor.setSingleLine();
        editor.setText(mAnswers.get(index));
        new AlertDialog.Builder(getContext())
                .setTitle(String.format("第%d空", index + 1))
                .setView(editor)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Commas separate the answers of the slots, so one typed inside an answer
                    // becomes a full-width comma.
                    String answer = editor.getText().toString().trim().replace(",", "，");
                    // Retyping the same text neither sets mChanged nor redraws.
                    if (!answer.equals(mAnswers.get(index))) {
                        mAnswers.set(index, answer);
                        mChanged = true;
                        render();
                    }
                })
                .show();
    }
}
