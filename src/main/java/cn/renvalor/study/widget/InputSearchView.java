/*
 * A text field for search input that reports each text change and the keyboard's search action
 * through Action callbacks, and clears itself when the right-hand drawable is tapped. The touch is
 * handled on finger-up and is still passed to the base class, so normal cursor handling goes on.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class InputSearchView extends AppCompatEditText {

    /**
     * Index of the right drawable in the array from getCompoundDrawables, which holds left, top,
     * right and bottom.
     */
    private static final int DRAWABLE_RIGHT = 2;
    private Action inputlistener = null;
    private Action actionListener = null;

    public InputSearchView(Context context) {
        this(context, null);
    }

    public InputSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (actionListener != null) actionListener.onAction(getText().toString());
                // Returning true consumes the search key whether or not a listener is set.
                return true;
            }
            return false;
        });
    }


    public void setInputlistener(Action inputlistener) {
        this.inputlistener = inputlistener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (inputlistener != null) {
            // Fires for every change, including the clear done in onTouchEvent.
            inputlistener.onAction(text.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
            // The tap area is 1.5 times the drawable's width from the right edge: with a width of
            // 600 and a drawable 40 wide, any x from 540 clears the text.
            if (drawable != null && event.getX() >= getWidth() - drawable.getBounds().width() * 1.5) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public interface Action {
        void onAction(String word);
    }
}
