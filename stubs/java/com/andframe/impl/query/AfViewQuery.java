// Stand-in for com.andframe (not served): the default ViewQuery (subclassed by the app's ApViewQuery).
package com.andframe.impl.query;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.andframe.$;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.exception.AfToastException;
import com.andframe.listener.SafeListener;
import com.andframe.util.android.AfDensity;
import com.andframe.util.android.AfMeasure;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class AfViewQuery<T extends AfViewQuery<T>> implements ViewQuery<T> {

    protected final Viewer mViewer;
    /** the selected views */
    protected List<View> mViews = new ArrayList<>();

    public AfViewQuery(Viewer viewer) {
        mViewer = viewer;
        if (viewer != null && viewer.getView() != null) {
            mViews.add(viewer.getView());
        }
    }

    @SuppressWarnings("unchecked")
    public T self() {
        return (T) this;
    }

    protected Context context() {
        if (!mViews.isEmpty()) {
            return mViews.get(0).getContext();
        }
        return mViewer != null && mViewer.getContext() != null ? mViewer.getContext() : AfApp.get();
    }

    protected <V> T each(Class<V> type, Consumer<V> action) {
        for (View view : new ArrayList<>(mViews)) {
            if (type.isInstance(view)) {
                action.accept(type.cast(view));
            }
        }
        return self();
    }

    protected T select(List<View> views) {
        List<View> list = new ArrayList<>();
        for (View view : views) {
            if (view != null && !list.contains(view)) {
                list.add(view);
            }
        }
        mViews = list;
        return self();
    }

    private static void collect(View view, Class<? extends View> type, List<View> out) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (type.isInstance(child)) {
                    out.add(child);
                }
                collect(child, type, out);
            }
        }
    }

    private static View sibling(View view, int offset) {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view) + offset;
            if (index >= 0 && index < parent.getChildCount()) {
                return parent.getChildAt(index);
            }
        }
        return null;
    }

    //<editor-fold desc="selection">
    @Override
    public T query(int... ids) {
        List<View> list = new ArrayList<>();
        for (View root : mViews) {
            for (int id : ids) {
                list.add(root.findViewById(id));
            }
        }
        return select(list);
    }

    @Override
    public T query(Class<? extends View> type) {
        List<View> list = new ArrayList<>();
        for (View root : mViews) {
            collect(root, type, list);
        }
        return select(list);
    }

    @Override
    public T with(View... views) {
        List<View> list = new ArrayList<>();
        if (views != null) {
            for (View view : views) {
                list.add(view);
            }
        }
        return select(list);
    }

    @Override
    public T toParent() {
        List<View> list = new ArrayList<>();
        for (View view : mViews) {
            if (view.getParent() instanceof View) {
                list.add((View) view.getParent());
            }
        }
        return select(list);
    }

    @Override
    public T toPrev() {
        List<View> list = new ArrayList<>();
        for (View view : mViews) {
            list.add(sibling(view, -1));
        }
        return select(list);
    }

    @Override
    public T toNext() {
        List<View> list = new ArrayList<>();
        for (View view : mViews) {
            list.add(sibling(view, 1));
        }
        return select(list);
    }

    @Override
    public T toChild(int index) {
        List<View> list = new ArrayList<>();
        for (View view : mViews) {
            if (view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount()) {
                list.add(((ViewGroup) view).getChildAt(index));
            }
        }
        return select(list);
    }

    @Override
    public T toChildren() {
        List<View> list = new ArrayList<>();
        for (View view : mViews) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    list.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return select(list);
    }

    @Override
    public T mixPrev() {
        List<View> list = new ArrayList<>(mViews);
        for (View view : mViews) {
            list.add(sibling(view, -1));
        }
        return select(list);
    }

    @Override
    public T mixNext() {
        List<View> list = new ArrayList<>(mViews);
        for (View view : mViews) {
            list.add(sibling(view, 1));
        }
        return select(list);
    }

    /** adds the following siblings that match */
    @Override
    public T mixNextWith(Predicate<View> filter) {
        List<View> list = new ArrayList<>(mViews);
        for (View view : mViews) {
            for (View next = sibling(view, 1); next != null; next = sibling(next, 1)) {
                if (filter.test(next)) {
                    list.add(next);
                }
            }
        }
        return select(list);
    }

    @Override
    public T foreach(ViewIterator<View> iterator) {
        return each(View.class, iterator::each);
    }

    @Override
    public <V extends View> T foreach(Class<V> type, ViewIterator<V> iterator) {
        return each(type, iterator::each);
    }

    @Override
    public T clearIdCache() {
        return self();
    }
    //</editor-fold>

    //<editor-fold desc="getters">
    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V view() {
        return mViews.isEmpty() ? null : (V) mViews.get(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V[] views(Class<V> type, V[] array) {
        List<V> list = new ArrayList<>();
        each(type, list::add);
        return list.toArray((V[]) Array.newInstance(type, 0));
    }

    @Override
    public String text() {
        View view = view();
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Override
    public boolean isVisible() {
        View view = view();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isChecked() {
        View view = view();
        return view instanceof Checkable && ((Checkable) view).isChecked();
    }

    @Override
    public float rating() {
        View view = view();
        return view instanceof RatingBar ? ((RatingBar) view).getRating() : 0;
    }

    @Override
    public int height() {
        View view = view();
        return view == null ? 0 : view.getHeight();
    }

    @Override
    public int right() {
        View view = view();
        return view == null ? 0 : view.getRight();
    }

    @Override
    public Point measure() {
        View view = view();
        return view == null ? new Point() : AfMeasure.measureView(view);
    }

    @Override
    public View childAt(int index) {
        View view = view();
        return view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(index) : null;
    }

    /** detaches the (first) view from its parent and returns it */
    @Override
    public View breakView() {
        View view = view();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public View[] breakChildren() {
        View view = view();
        if (!(view instanceof ViewGroup)) {
            return new View[0];
        }
        ViewGroup group = (ViewGroup) view;
        View[] children = new View[group.getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = group.getChildAt(i);
        }
        group.removeAllViews();
        return children;
    }
    //</editor-fold>

    //<editor-fold desc="text">
    @Override
    public T text(CharSequence text) {
        return each(TextView.class, v -> v.setText(text));
    }

    @Override
    public T text(String format, Object... args) {
        return text((CharSequence) String.format(format, args));
    }

    @Override
    public T text(int resId) {
        return each(TextView.class, v -> v.setText(resId));
    }

    @Override
    public T text(int resId, Object... args) {
        return text((CharSequence) context().getString(resId, args));
    }

    /** formats the current text into format ("%s" = the current text) */
    @Override
    public T textFormat(String format) {
        return each(TextView.class, v -> v.setText(String.format(format, v.getText())));
    }

    @Override
    @SuppressWarnings("deprecation")
    public T html(String html) {
        return text(Html.fromHtml(html));
    }

    /** int arguments that are colour resource ids become their RGB hex ("#%s") */
    @Override
    public T html(String format, Object... args) {
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer && ((Integer) values[i]) > 0xffff) {
                int id = (Integer) values[i];
                try {
                    if ("color".equals(context().getResources().getResourceTypeName(id))) {
                        values[i] = String.format("%06X", ContextCompat.getColor(context(), id) & 0xFFFFFF);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return html(String.format(format, values));
    }

    @Override
    public T textGoneIfEmpty(CharSequence text) {
        text(text);
        return visible(text != null && text.length() > 0);
    }

    @Override
    public T hint(CharSequence hint) {
        return each(TextView.class, v -> v.setHint(hint));
    }

    @Override
    public T selection(int index) {
        return each(EditText.class, v -> v.setSelection(Math.min(index, v.length())));
    }

    @Override
    public T textColor(int color) {
        return each(TextView.class, v -> v.setTextColor(color));
    }

    @Override
    public T textColorId(int colorId) {
        return textColor(ContextCompat.getColor(context(), colorId));
    }

    @Override
    public T textSizeId(int dimenId) {
        float size = context().getResources().getDimension(dimenId);
        return each(TextView.class, v -> v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size));
    }

    @Override
    public T maxLines(int lines) {
        return each(TextView.class, v -> v.setMaxLines(lines));
    }

    @Override
    public T gravity(int gravity) {
        each(TextView.class, v -> v.setGravity(gravity));
        return each(LinearLayout.class, v -> v.setGravity(gravity));
    }

    @Override
    public T movementMethod(MovementMethod method) {
        return each(TextView.class, v -> v.setMovementMethod(method));
    }

    /** the time of day, "HH:mm:ss" */
    @Override
    public T time(Date date) {
        return text((CharSequence) new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(date));
    }
    //</editor-fold>

    //<editor-fold desc="images and backgrounds">
    /** local files only; the app overrides this to load URLs */
    @Override
    public T image(String url) {
        if (url == null || url.isEmpty()) {
            return self();
        }
        Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        if (!"file".equals(uri.getScheme()) && !"content".equals(uri.getScheme())) {
            // web images through the image loader the application set up
            return each(ImageView.class, v -> ImageLoader.getInstance().displayImage(url, v));
        }
        return each(ImageView.class, v -> v.setImageURI(uri));
    }

    @Override
    public T image(int resId) {
        return each(ImageView.class, v -> v.setImageResource(resId));
    }

    @Override
    public T image(Bitmap bitmap) {
        return each(ImageView.class, v -> v.setImageBitmap(bitmap));
    }

    @Override
    public T image(String url, int width, int height) {
        return image(url);
    }

    @Override
    public T image(String url, int placeholder, int width, int height) {
        image(placeholder);
        return image(url, width, height);
    }

    @Override
    public T avatar(String url) {
        return image(url);
    }

    @Override
    public T imageTintColorId(int colorId) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context(), colorId));
        return each(ImageView.class, v -> ImageViewCompat.setImageTintList(v, tint));
    }

    @Override
    public T scaleType(ImageView.ScaleType type) {
        return each(ImageView.class, v -> v.setScaleType(type));
    }

    @Override
    public T background(int resId) {
        return each(View.class, v -> v.setBackgroundResource(resId));
    }

    @Override
    public T background(Drawable drawable) {
        return each(View.class, v -> v.setBackground(drawable));
    }

    @Override
    public T backgroundColor(int color) {
        return each(View.class, v -> v.setBackgroundColor(color));
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context(), resId);
    }

    @Override
    public T drawableLeft(int resId) {
        return drawableLeft(drawable(resId));
    }

    @Override
    public T drawableLeft(Drawable drawable) {
        return each(TextView.class, v -> {
            Drawable[] d = v.getCompoundDrawables();
            v.setCompoundDrawablesWithIntrinsicBounds(drawable, d[1], d[2], d[3]);
        });
    }

    @Override
    public T drawableTop(int resId) {
        return drawableTop(drawable(resId));
    }

    @Override
    public T drawableTop(Drawable drawable) {
        return each(TextView.class, v -> {
            Drawable[] d = v.getCompoundDrawables();
            v.setCompoundDrawablesWithIntrinsicBounds(d[0], drawable, d[2], d[3]);
        });
    }

    @Override
    public T drawablePadding(float dp) {
        return each(TextView.class, v -> v.setCompoundDrawablePadding(AfDensity.dp2px(dp)));
    }
    //</editor-fold>

    //<editor-fold desc="state">
    @Override
    public T visible() {
        return visibility(View.VISIBLE);
    }

    /** VISIBLE if true, otherwise GONE */
    @Override
    public T visible(boolean visible) {
        return visibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public T gone() {
        return visibility(View.GONE);
    }

    @Override
    public T gone(boolean gone) {
        return visibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    public T invisible() {
        return visibility(View.INVISIBLE);
    }

    @Override
    public T invisible(boolean invisible) {
        return visibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public T visibility(int visibility) {
        return each(View.class, v -> v.setVisibility(visibility));
    }

    @Override
    public T enabled(boolean enabled) {
        return each(View.class, v -> v.setEnabled(enabled));
    }

    @Override
    public T clickable(boolean clickable) {
        return each(View.class, v -> v.setClickable(clickable));
    }

    @Override
    public T checked(boolean checked) {
        return each(Checkable.class, v -> v.setChecked(checked));
    }

    @Override
    public T tag(Object tag) {
        return each(View.class, v -> v.setTag(tag));
    }

    @Override
    public T alpha(float alpha) {
        return each(View.class, v -> v.setAlpha(alpha));
    }

    @Override
    public T rotation(float rotation) {
        return each(View.class, v -> v.setRotation(rotation));
    }

    @Override
    public T scale(float scale) {
        return each(View.class, v -> {
            v.setScaleX(scale);
            v.setScaleY(scale);
        });
    }

    @Override
    public T translationY(float y) {
        return each(View.class, v -> v.setTranslationY(y));
    }

    @Override
    public T rating(float rating) {
        return each(RatingBar.class, v -> v.setRating(rating));
    }

    @Override
    public T animation(Animation animation) {
        return each(View.class, v -> v.startAnimation(animation));
    }
    //</editor-fold>

    //<editor-fold desc="layout">
    protected T params(Consumer<ViewGroup.LayoutParams> change) {
        return each(View.class, v -> {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            change.accept(params);
            v.setLayoutParams(params);
        });
    }

    protected T margins(Integer left, Integer top, Integer right, Integer bottom) {
        return params(p -> {
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
                m.setMargins(left == null ? m.leftMargin : left, top == null ? m.topMargin : top,
                        right == null ? m.rightMargin : right, bottom == null ? m.bottomMargin : bottom);
            }
        });
    }

    @Override
    public T width(int px) {
        return params(p -> p.width = px);
    }

    @Override
    public T width(float dp) {
        return width(AfDensity.dp2px(dp));
    }

    @Override
    public T height(int px) {
        return params(p -> p.height = px);
    }

    @Override
    public T height(float dp) {
        return height(AfDensity.dp2px(dp));
    }

    @Override
    public T size(int width, int height) {
        return params(p -> {
            p.width = width;
            p.height = height;
        });
    }

    @Override
    public T size(float width, float height) {
        return size(AfDensity.dp2px(width), AfDensity.dp2px(height));
    }

    @Override
    public T margin(int left, int top, int right, int bottom) {
        return margins(left, top, right, bottom);
    }

    @Override
    public T margin(float left, float top, float right, float bottom) {
        return margins(AfDensity.dp2px(left), AfDensity.dp2px(top), AfDensity.dp2px(right), AfDensity.dp2px(bottom));
    }

    @Override
    public T marginLeft(int px) {
        return margins(px, null, null, null);
    }

    @Override
    public T marginLeft(float dp) {
        return marginLeft(AfDensity.dp2px(dp));
    }

    @Override
    public T marginTop(int px) {
        return margins(null, px, null, null);
    }

    @Override
    public T marginTop(float dp) {
        return marginTop(AfDensity.dp2px(dp));
    }

    @Override
    public T marginRight(int px) {
        return margins(null, null, px, null);
    }

    @Override
    public T marginRight(float dp) {
        return marginRight(AfDensity.dp2px(dp));
    }

    @Override
    public T marginBottom(int px) {
        return margins(null, null, null, px);
    }

    @Override
    public T marginBottom(float dp) {
        return marginBottom(AfDensity.dp2px(dp));
    }

    @Override
    public T padding(int all) {
        return padding(all, all, all, all);
    }

    @Override
    public T padding(float all) {
        return padding(AfDensity.dp2px(all));
    }

    @Override
    public T padding(int left, int top, int right, int bottom) {
        return each(View.class, v -> v.setPadding(left, top, right, bottom));
    }

    @Override
    public T padding(float left, float top, float right, float bottom) {
        return padding(AfDensity.dp2px(left), AfDensity.dp2px(top), AfDensity.dp2px(right), AfDensity.dp2px(bottom));
    }

    @Override
    public T paddingRight(int px) {
        return each(View.class, v -> v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), px, v.getPaddingBottom()));
    }

    @Override
    public T paddingRight(float dp) {
        return paddingRight(AfDensity.dp2px(dp));
    }

    @Override
    public T layoutGravity(int gravity) {
        return params(p -> {
            if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = gravity;
            } else if (p instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) p).gravity = gravity;
            }
        });
    }

    @Override
    public T layoutParams(ViewGroup.LayoutParams params) {
        return each(View.class, v -> v.setLayoutParams(params));
    }
    //</editor-fold>

    //<editor-fold desc="structure">
    @Override
    @SuppressWarnings("unchecked")
    public T adapter(ListAdapter adapter) {
        return each(AdapterView.class, v -> ((AdapterView<ListAdapter>) v).setAdapter(adapter));
    }

    @Override
    public T addView(View view) {
        View group = view();
        if (group instanceof ViewGroup) {
            // a view still held by its former parent (e.g. a dismissed dialog's) moves over
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((ViewGroup) group).addView(view);
        }
        return self();
    }

    /** puts view in the place of the (first) selected view, which it then selects */
    @Override
    public T replace(View view) {
        View old = view();
        if (old != null && old.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) old.getParent();
            int index = parent.indexOfChild(old);
            ViewGroup.LayoutParams params = old.getLayoutParams();
            parent.removeView(old);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view, index, params);
        }
        return with(view);
    }

    @Override
    public T requestFocus() {
        return each(View.class, View::requestFocus);
    }

    @Override
    public T requestLayout() {
        return each(View.class, View::requestLayout);
    }
    //</editor-fold>

    //<editor-fold desc="listeners">
    @Override
    public T clicked(View.OnClickListener listener) {
        // an AfToastException of the listener is shown as a toast, as for @BindClick methods
        View.OnClickListener toasting = listener == null ? null : view -> {
            try {
                listener.onClick(view);
            } catch (AfToastException e) {
                $.error().handle(e, listener.getClass().getName());
            }
        };
        return each(View.class, v -> v.setOnClickListener(toasting));
    }

    /** intervalMillis > 0: clicks within that time of the last one are ignored */
    @Override
    public T clicked(View.OnClickListener listener, int intervalMillis) {
        View.OnClickListener wrapped = listener != null && intervalMillis > 0 ? new SafeListener(listener, intervalMillis) : listener;
        return clicked(wrapped);
    }

    @Override
    public T longClicked(View.OnLongClickListener listener) {
        return each(View.class, v -> v.setOnLongClickListener(listener));
    }

    @Override
    public T radioChanged(RadioGroup.OnCheckedChangeListener listener) {
        return each(RadioGroup.class, v -> v.setOnCheckedChangeListener(listener));
    }

    @Override
    public T textChanged(TextWatcher watcher) {
        return each(TextView.class, v -> v.addTextChangedListener(watcher));
    }
    //</editor-fold>
}
