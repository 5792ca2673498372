/*
 * An emoticon keyboard that lists the QQ set and then the second set in one grid, each cell
 * showing its emoji. A tap replaces the selection in the attached EmoticonsEditText with the
 * emoticon's "[name]" key and covers that key with a span that draws its emoji, so the text keeps
 * the key. Without an attached input a tap does nothing.
 */
package cn.renvalor.study.widget.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import sj.keyboard.widget.EmoticonsEditText;

/**
 * An emoticon keyboard: a grid of both emoticon sets. A tap inserts the emoticon's key at the
 * cursor of the attached input, shown as its emoticon.
 */
public class EmojiPanel extends GridView {

    private EmoticonsEditText mEditText;

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new EmoticonAdapter());
        // Each item is a key and emoji pair from one of the two sets.
        setOnItemClickListener((parent, view, position, id) -> insert((String[]) getAdapter().getItem(position)));
    }

    public void setEditText(EmoticonsEditText editText) {
        mEditText = editText;
    }

    private void insert(String[] emoticon) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // With no cursor the selection is -1, so the insert goes to the start; end is kept at or
        // after start.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), start);
        text.replace(start, end, emoticon[0]);
        // The emoji's code point is the id QqFilter turns back into the drawn emoji, sized to the
        // input's text size.
        QqFilter.emoticonDisplay(getContext(), text, emoticon[1].codePointAt(0),
                (int) mEditText.getTextSize(), start, start + emoticon[0].length());
    }

    private class EmoticonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Positions run through the QQ set first, then the second set.
            return DefQqEmoticons.EMOTICONS.length + DefTtEmoticons.EMOTICONS.length;
        }

        @Override
        public Object getItem(int position) {
            int qq = DefQqEmoticons.EMOTICONS.length;
            // With 20 QQ entries, position 22 is the second set's third entry.
            return position < qq ? DefQqEmoticons.EMOTICONS[position] : DefTtEmoticons.EMOTICONS[position - qq];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // 8dp of top and bottom padding, turned into pixels by the screen density.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                view.setPadding(0, padding, 0, padding);
            }
            view.setText(((String[]) getItem(position))[1]);
            return view;
        }
    }
}
