// Stand-in for sj.keyboard.widget.EmoticonsEditText (XhsEmoticonsKeyboard, not served): the input box
// the emoticon panel types into; a plain EditText here (emoticon spans are added by the app).
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmoticonsEditText extends EditText {
    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
