// Stand-in for com.andframe (not served): fluent query over a set of views.
package com.andframe.api.query;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import java.util.Date;
import java.util.function.Predicate;

/**
 * Setters act on every selected view, getters read the first one. In size setters int = px, float = dp.
 */
public interface ViewQuery<T extends ViewQuery<T>> {

    interface ViewIterator<V extends View> {
        void each(V view);
    }

    // selection
    T query(int... ids);
    T query(Class<? extends View> type);
    T with(View... views);
    T toParent();
    T toPrev();
    T toNext();
    T toChild(int index);
    T toChildren();
    T mixPrev();
    T mixNext();
    T mixNextWith(Predicate<View> filter);
    T foreach(ViewIterator<View> iterator);
    <V extends View> T foreach(Class<V> type, ViewIterator<V> iterator);
    T clearIdCache();

    // getters
    <V extends View> V view();
    <V extends View> V[] views(Class<V> type, V[] array);
    String text();
    boolean isVisible();
    boolean isChecked();
    float rating();
    int height();
    int right();
    Point measure();
    View childAt(int index);
    View breakView();
    View[] breakChildren();

    // text
    T text(CharSequence text);
    T text(String format, Object... args);
    T text(int resId);
    T text(int resId, Object... args);
    T textFormat(String format);
    T html(String html);
    T html(String format, Object... args);
    T textGoneIfEmpty(CharSequence text);
    T hint(CharSequence hint);
    T selection(int index);
    T textColor(int color);
    T textColorId(int colorId);
    T textSizeId(int dimenId);
    T maxLines(int lines);
    T gravity(int gravity);
    T movementMethod(MovementMethod method);
    T time(Date date);

    // images and backgrounds
    T image(String url);
    T image(int resId);
    T image(Bitmap bitmap);
    T image(String url, int width, int height);
    T image(String url, int placeholder, int width, int height);
    T avatar(String url);
    T imageTintColorId(int colorId);
    T scaleType(ImageView.ScaleType type);
    T background(int resId);
    T background(Drawable drawable);
    T backgroundColor(int color);
    T drawableLeft(int resId);
    T drawableLeft(Drawable drawable);
    T drawableTop(int resId);
    T drawableTop(Drawable drawable);
    T drawablePadding(float dp);

    // state
    T visible();
    T visible(boolean visible);
    T gone();
    T gone(boolean gone);
    T invisible();
    T invisible(boolean invisible);
    T visibility(int visibility);
    T enabled(boolean enabled);
    T clickable(boolean clickable);
    T checked(boolean checked);
    T tag(Object tag);
    T alpha(float alpha);
    T rotation(float rotation);
    T scale(float scale);
    T translationY(float y);
    T rating(float rating);
    T animation(Animation animation);

    // layout
    T width(int px);
    T width(float dp);
    T height(int px);
    T height(float dp);
    T size(int width, int height);
    T size(float width, float height);
    T margin(int left, int top, int right, int bottom);
    T margin(float left, float top, float right, float bottom);
    T marginLeft(int px);
    T marginLeft(float dp);
    T marginTop(int px);
    T marginTop(float dp);
    T marginRight(int px);
    T marginRight(float dp);
    T marginBottom(int px);
    T marginBottom(float dp);
    T padding(int all);
    T padding(float all);
    T padding(int left, int top, int right, int bottom);
    T padding(float left, float top, float right, float bottom);
    T paddingRight(int px);
    T paddingRight(float dp);
    T layoutGravity(int gravity);
    T layoutParams(ViewGroup.LayoutParams params);

    // structure
    T adapter(ListAdapter adapter);
    T addView(View view);
    T replace(View view);
    T requestFocus();
    T requestLayout();

    // listeners
    T clicked(View.OnClickListener listener);
    T clicked(View.OnClickListener listener, int intervalMillis);
    T longClicked(View.OnLongClickListener listener);
    T radioChanged(RadioGroup.OnCheckedChangeListener listener);
    T textChanged(TextWatcher watcher);
}
