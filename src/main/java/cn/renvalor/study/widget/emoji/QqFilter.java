package cn.renvalor.study.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ReplacementSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds emoticon keys ("[name]") in text and shows an emoticon in place of its key.
 */
public class QqFilter {

    private static final Pattern KEY = Pattern.compile("\\[[^\\[\\]\\s]{1,6}]");

    public static Matcher getMatcher(Spannable spannable) {
        return KEY.matcher(spannable);
    }

    /**
     * Covers start..end with the emoticon whose id (its emoji code point, from DefQqEmoticons or
     * DefTtEmoticons) is given, drawn at fontSize pixels. The text itself is left unchanged.
     */
    public static void emoticonDisplay(Context context, Spannable spannable, int emoticonId, int fontSize, int start, int end) {
        String emoji = new String(Character.toChars(emoticonId));
        spannable.setSpan(new EmoticonSpan(emoji, fontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class EmoticonSpan extends ReplacementSpan {
        private final String mEmoji;
        private final int mSize;

        EmoticonSpan(String emoji, int size) {
            mEmoji = emoji;
            mSize = size;
        }

        private Paint paint(Paint paint) {
            Paint result = new Paint(paint);
            if (mSize > 0) {
                result.setTextSize(mSize);
            }
            return result;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return (int) Math.ceil(paint(paint).measureText(mEmoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(mEmoji, x, y, paint(paint));
        }
    }
}
