/*
 * Turns views of a form into editable bars. Each factory method builds a Binder that looks up its
 * value view, registers itself in mBinders and sets a click listener on the view or its row. A tap
 * opens an editor: an andframe dialog, an AlertDialog, the Matisse image picker or another page.
 * The chosen value is checked, written into the value view and passed to the bar's bind callback.
 * verify() then walks mBinders in creation order. The binder works through either a Pager or a
 * Viewer, and context() and find() choose whichever was given. mSmart is read when each bar is
 * built, so setSmart must come before the bars.
 */
package com.valnora.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andframe.$;
import com.andframe.api.pager.Pager;
import com.andframe.api.viewer.Viewer;
import com.andframe.feature.AfIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnora.api.ApPager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds the "bars" of a form (a row whose value view shows the current value): a tap on the row
 * opens the fitting editor (text input, item list, date, date-time, image picker, another page),
 * the chosen value is shown in the value view and handed to the bar's bind callback. Value checks
 * run when a value is entered and again in verify().
 */
public class ApCommonBarBinder {

    /**
     * The request code passed to Matisse.forResult; ImageBinder.onActivityResult ignores any other
     * code.
     */
    private static final int REQUEST_IMAGE = 0x7B01;

    /**
     * Exactly one of mPager and mViewer is non-null, depending on the constructor used.
     */
    protected final Pager mPager;
    protected final Viewer mViewer;
    /** smart: a tap anywhere on the value view's row (its parent) edits it; a bar given by its row (a page bar too) keeps the row */
    protected boolean mSmart = false;
    /** put before the hint to make the editor's title, e.g. "设置" */
    protected String mHintPrefix = "";
    /**
     * Every bar adds itself here in its constructor, even when its view was not found, so verify
     * checks it too; such a bar reads its text as "".
     */
    protected final List<Binder<?>> mBinders = new ArrayList<>();

    public ApCommonBarBinder(Pager pager) {
        mPager = pager;
        mViewer = null;
    }

    public ApCommonBarBinder(Viewer viewer) {
        mPager = null;
        mViewer = viewer;
    }

    public ApCommonBarBinder setSmart(boolean smart) {
        mSmart = smart;
        return this;
    }

    public ApCommonBarBinder setHintPrefix(String prefix) {
        // Null becomes "", so title() never prints the word null.
        mHintPrefix = prefix == null ? "" : prefix;
        return this;
    }

    protected Context context() {
        return mPager != null ? mPager.getContext() : mViewer.getContext();
    }

    protected View find(int id) {
        return mPager != null ? mPager.findViewById(id) : mViewer.findViewById(id);
    }

    protected void toast(String message) {
        $.toaster(mPager).toast(message);
    }

    //<editor-fold desc="bars">
    public TextBinder text(int id) {
        // A single-line text. When the value view is an EditText, the bar has no dialog: each
        // change of the text reaches the bind callback through the TextWatcher.
        return new TextBinder(id, InputType.TYPE_CLASS_TEXT);
    }

    /** a free text: typed into the value view when it is an EditText, else into a multi-line dialog */
    public TextBinder input(int id) {
        return new TextBinder(id, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public SelectBinder select(int id, CharSequence... items) {
        // The varargs array is captured once, so every tap offers the same items.
        return new SelectBinder(id, () -> items);
    }

    /** items are read at each tap (null: nothing to choose yet) */
    public SelectBinder select(int id, Items items) {
        return new SelectBinder(id, items);
    }

    public MultiSelectBinder multiSelect(int id, String[] items) {
        // The array length fixes the number of check flags when the bar is built, so items cannot
        // change later.
        return new MultiSelectBinder(id, items);
    }

    public DateBinder date(int id) {
        return new DateBinder(id, "yyyy-MM-dd");
    }

    public DateBinder month(int id) {
        return new DateBinder(id, "yyyy-MM");
    }

    public DateTimeBinder datetime(int id) {
        // The value is shown as yyyy-MM-dd HH:mm; the picker has no seconds.
        return new DateTimeBinder(id);
    }

    public CheckBinder check(int id) {
        return new CheckBinder(id);
    }

    public ImageBinder image(int id) {
        return new ImageBinder(id);
    }

    /** a tap opens the page */
    public FragmentBinder fragment(int id, Class<? extends Fragment> fragment) {
        // This bar is never widened to its row by smart mode; see the Binder constructor.
        return new FragmentBinder(id, fragment);
    }

    /** Checks the values of all bars. */
    public void verify() throws VerifyException {
        // Stops at the first bar whose check fails. For example, with an empty name bar and a
        // wrong date bar, only the name error is thrown.
        for (Binder<?> binder : mBinders) {
            String error = binder.check();
            if (error != null) {
                throw new VerifyException(error);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="callbacks">
    public interface CommonBind<V> {
        void onBind(Binder<?> binder, V value);
    }

    public interface SelectBind {
        void onBind(SelectBinder binder, String value, int index);
    }

    /** value: the checked items joined by ","; count: how many are checked */
    public interface MultiSelectBind {
        /**
         * checked is a copy, so changing it does not change the bar's state.
         */
        void onBind(MultiSelectBinder binder, String value, int count, boolean[] checked);
    }

    public interface Items {
        /**
         * Called on every tap of a SelectBinder; null or an empty array means no choice is
         * offered.
         */
        CharSequence[] items();
    }

    public static class VerifyException extends Exception {
        public VerifyException(String message) {
            super(message);
        }
    }
    //</editor-fold>

    /** One bar: its value view, the view whose tap edits it, its hint and name. */
    public abstract class Binder<B extends Binder<B>> {
        protected final View mView;
        protected String mHint;
        protected String mName;

        protected Binder(int id) {
            // A missing view leaves mView null. The bar then takes no taps and shows nothing, but
            // it is still registered.
            mView = find(id);
            mBinders.add(this);
            if (mView != null) {
                // In smart mode the tap area becomes the parent row. This applies only to a leaf
                // value view that has a View parent, and never to a FragmentBinder. The instanceof
                // test sees the runtime subclass even though it runs in this superclass
                // constructor.
                View row = mSmart && !(mView instanceof ViewGroup) && !(this instanceof FragmentBinder) && mView.getParent() instanceof View ? (View) mView.getParent() : mView;
                row.setOnClickListener(this::onClick);
            }
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        /** the view with this id edits the bar when tapped */
        public B click(int id) {
            View view = find(id);
            if (view != null) {
                view.setOnClickListener(this::onClick);
            }
            return self();
        }

        public B hint(String hint) {
            mHint = hint;
            // The hint is kept even when the view is not a TextView, because title() and the
            // select check read it.
            if (mView instanceof TextView) {
                ((TextView) mView).setHint(hint);
            }
            return self();
        }

        public B hintResId(int id) {
            return hint(context().getString(id));
        }

        /** what the bar is, for messages */
        public B name(int id) {
            mName = context().getString(id);
            return self();
        }

        protected String title() {
            // The hint comes before the name, and the prefix is added only when one of them
            // exists. For example, the prefix "设置" with the hint "昵称" gives "设置昵称", while neither
            // gives "".
            String title = mHint != null ? mHint : mName;
            return title == null ? "" : mHintPrefix + title;
        }

        protected String label() {
            // Messages prefer the name over the hint, which is the opposite of title().
            return mName != null ? mName : mHint != null ? mHint : "";
        }

        protected String text() {
            // Any non-TextView reads as "", which is what check() then tests.
            return mView instanceof TextView ? ((TextView) mView).getText().toString() : "";
        }

        protected void setText(CharSequence text) {
            if (mView instanceof TextView) {
                ((TextView) mView).setText(text);
            }
        }

        protected abstract void onClick(View view);

        /** the error of the current value, or null */
        protected String check() {
            // The base bar accepts any value; subclasses with checks override this.
            return null;
        }
    }

    /** A text typed by the user; value checks keep the input open until they pass. */
    public class TextBinder extends Binder<TextBinder> {
        private final int mInputType;
        private CommonBind<String> mBind;
        private Runnable mStart;
        private boolean mNoEmpty, mPersonName;
        /**
         * -1 turns the byte-length check off; 0 or more turns it on.
         */
        private int mMinByte = -1, mMaxByte = -1;

        protected TextBinder(int id, int inputType) {
            super(id);
            mInputType = inputType;
            if (mView instanceof EditText) {
                ((EditText) mView).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every keystroke is passed on, without the checks; the checks run only in
                        // verify().
                        if (mBind != null) {
                            mBind.onBind(TextBinder.this, s.toString());
                        }
                    }
                });
            }
        }

        public TextBinder value(String value) {
            setText(value);
            return this;
        }

        public TextBinder bind(CommonBind<String> bind) {
            mBind = bind;
            return this;
        }

        /** a tap runs task instead of opening the input */
        public TextBinder start(Runnable task) {
            mStart = task;
            return this;
        }

        public TextBinder verifyNoEmpty() {
            mNoEmpty = true;
            return this;
        }

        /** byte length as stored by the server: a Chinese character counts two */
        public TextBinder verifyMinByte(int min) {
            mMinByte = min;
            return this;
        }

        public TextBinder verifyMaxByte(int max) {
            mMaxByte = max;
            return this;
        }

        /** 2 to 20 Chinese or Latin letters (a "·" may join the parts) */
        public TextBinder verifyPersonName() {
            mPersonName = true;
            return this;
        }

        @Override
        protected void onClick(View view) {
            // start() takes precedence over every other tap behaviour, including the EditText
            // case.
            if (mStart != null) {
                mStart.run();
            } else if (!(mView instanceof EditText)) {
                // The dialog's listener returns false on a failed check, and the value is written
                // and bound only after it passes.
                $.dialog(context()).inputText(title(), text(), mInputType, (edit, value) -> {
                    String error = check(value);
                    if (error != null) {
                        toast(error);
                        return false;
                    }
                    setText(value);
                    if (mBind != null) {
                        mBind.onBind(this, value);
                    }
                    return true;
                });
            }
        }

        @Override
        protected String check() {
            return check(text());
        }

        private String check(String value) {
            // GBK counts a Chinese character as two bytes and an ASCII character as one. For
            // example, "张三ab" gives 6 bytes, which fails verifyMinByte(8).
            int bytes = value.getBytes(Charset.forName("GBK")).length;
            // The checks run in a fixed order and report only the first failure: empty, then
            // minimum bytes, then maximum bytes, then name pattern. A value of only spaces counts
            // as empty.
            if (mNoEmpty && TextUtils.isEmpty(value.trim())) {
                return "请输入" + label();
            } else if (mMinByte >= 0 && bytes < mMinByte) {
                return label() + "不能少于" + mMinByte + "个字节（一个汉字占两个）";
            } else if (mMaxByte >= 0 && bytes > mMaxByte) {
                return label() + "不能多于" + mMaxByte + "个字节（一个汉字占两个）";
            } else if (mPersonName && !value.matches("[\\u4e00-\\u9fa5A-Za-z·]{2,20}")) {
                return "请输入正确的姓名";
            }
            return null;
        }
    }

    /** One item of a list. */
    public class SelectBinder extends Binder<SelectBinder> {
        private final Items mItems;
        private SelectBind mBind;
        private boolean mNotEmpty;

        protected SelectBinder(int id, Items items) {
            super(id);
            mItems = items;
        }

        /** shows the value (the bind callback is not called) */
        public SelectBinder value(String value) {
            setText(value);
            return this;
        }

        public SelectBinder bind(SelectBind bind) {
            mBind = bind;
            return this;
        }

        public SelectBinder verifyNotEmpty() {
            mNotEmpty = true;
            return this;
        }

        @Override
        protected void onClick(View view) {
            // The items are read fresh at each tap, so a list loaded later shows up without
            // rebinding.
            CharSequence[] items = mItems.items();
            if (items == null || items.length == 0) {
                toast("暂无可选项");
                return;
            }
            String[] names = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                // Items are turned into strings, so the shown text and the bound value are the
                // same plain string.
                names[i] = String.valueOf(items[i]);
            }
            $.dialog(context()).selectItem(title(), names, (dialog, which) -> {
                setText(names[which]);
                if (mBind != null) {
                    mBind.onBind(this, names[which], which);
                }
            });
        }

        @Override
        protected String check() {
            if (mNotEmpty && TextUtils.isEmpty(text())) {
                // When a hint is set, the hint itself is the error message; otherwise a message is
                // built from the label.
                return mHint != null ? mHint : "请选择" + label();
            }
            return null;
        }
    }

    /** Any number of items of a list. */
    public class MultiSelectBinder extends Binder<MultiSelectBinder> {
        private final String[] mItems;
        private final boolean[] mChecked;
        private MultiSelectBind mBind;

        protected MultiSelectBinder(int id, String[] items) {
            super(id);
            mItems = items;
            mChecked = new boolean[items.length];
        }

        public MultiSelectBinder bind(MultiSelectBind bind) {
            mBind = bind;
            return this;
        }

        @Override
        protected void onClick(View view) {
            if (mItems.length == 0) {
                toast("暂无可选项");
                return;
            }
            // The dialog edits a copy, so Cancel or dismissing the dialog leaves the stored checks
            // unchanged.
            boolean[] checked = mChecked.clone();
            new AlertDialog.Builder(context())
                    .setTitle(title())
                    .setMultiChoiceItems(mItems, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The copy becomes the stored state only on OK. For example, items {A, B,
                        // C} with A and C checked show "A,C" and bind with count 2.
                        System.arraycopy(checked, 0, mChecked, 0, checked.length);
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < mItems.length; i++) {
                            if (mChecked[i]) {
                                names.add(mItems[i]);
                            }
                        }
                        String value = TextUtils.join(",", names);
                        setText(value);
                        if (mBind != null) {
                            // The callback gets its own copy of the flags, so changing it cannot
                            // change the bar.
                            mBind.onBind(this, value, names.size(), mChecked.clone());
                        }
                    })
                    .show();
        }
    }

    /** A date (or a moment) shown in its format, with order checks against today or another bar. */
    public abstract class AbstractDateBinder<B extends AbstractDateBinder<B>> extends Binder<B> {
        protected String mFormat;
        protected Date mValue;
        protected CommonBind<Date> mBind;
        protected boolean mBeforeToday;
        protected B mBefore, mAfter;

        protected AbstractDateBinder(int id, String format) {
            super(id);
            mFormat = format;
        }

        /** shows the value (the bind callback is not called) */
        public B value(Date value) {
            mValue = value;
            // Locale.CHINA fixes the digits and the format, whatever the device locale is.
            setText(value == null ? "" : new SimpleDateFormat(mFormat, Locale.CHINA).format(value));
            return self();
        }

        public B format(String format) {
            mFormat = format;
            // Re-renders a value that is already set in the new format; without a value it only
            // stores the format.
            return mValue == null ? self() : value(mValue);
        }

        public B bind(CommonBind<Date> bind) {
            mBind = bind;
            return self();
        }

        public B verifyBeforeToday() {
            mBeforeToday = true;
            return self();
        }

        /** the value must come before the other bar's value */
        public B verifyBefore(B other) {
            mBefore = other;
            return self();
        }

        public B verifyAfter(B other) {
            mAfter = other;
            return self();
        }

        /** a picked value is kept and bound when it passes the checks */
        protected boolean pick(Date value) {
            // The same check serves the picker and verify(). A refused pick toasts and leaves the
            // previous value and view untouched.
            String error = check(value);
            if (error != null) {
                toast(error);
                return false;
            }
            value(value);
            if (mBind != null) {
                mBind.onBind(this, value);
            }
            return true;
        }

        @Override
        protected String check() {
            // A bar with no value always passes, so these checks do not make a date required.
            return mValue == null ? null : check(mValue);
        }

        private String check(Date value) {
            // Today is cut to midnight, so verifyBeforeToday rejects any moment of today, not only
            // the moments after now.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (mBeforeToday && !value.before(today.getTime())) {
                return label() + "必须早于今天";
            } else if (mBefore != null && mBefore.mValue != null && !value.before(mBefore.mValue)) {
                return "所选时间需早于" + mBefore.text();
            } else if (mAfter != null && mAfter.mValue != null && !value.after(mAfter.mValue)) {
                return "所选时间需晚于" + mAfter.text();
            }
            return null;
        }
    }

    public class DateBinder extends AbstractDateBinder<DateBinder> {
        protected DateBinder(int id, String format) {
            super(id, format);
        }

        @Override
        protected void onClick(View view) {
            $.dialog(context()).selectDate(title(), mValue, new com.andframe.api.dialog.DialogBuilder.OnDateSetVerifyListener() {
                @Override
                public boolean onPreDateSet(android.widget.DatePicker view, int year, int month, int day) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() removes the current time of day, so the value is midnight of the
                    // picked day in the default time zone; month is zero-based as the DatePicker
                    // gives it.
                    calendar.clear();
                    calendar.set(year, month, day);
                    // Returns pick's result to the dialog, which is false when a check fails.
                    return pick(calendar.getTime());
                }

                @Override
                public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                }
            });
        }
    }

    public class DateTimeBinder extends AbstractDateBinder<DateTimeBinder> {
        protected DateTimeBinder(int id) {
            super(id, "yyyy-MM-dd HH:mm");
        }

        @Override
        protected void onClick(View view) {
            $.dialog(context()).selectDateTime(title(), mValue, (year, month, day, hour, minute) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                // Because of clear(), seconds and milliseconds are zero, so two picks of the same
                // minute are equal.
                calendar.set(year, month, day, hour, minute);
                pick(calendar.getTime());
            });
        }
    }

    /** A check (a CompoundButton); a tap on its row toggles it too. */
    public class CheckBinder extends Binder<CheckBinder> {
        private CommonBind<Boolean> mBind;

        protected CheckBinder(int id) {
            super(id);
        }

        public CheckBinder bind(CommonBind<Boolean> bind) {
            mBind = bind;
            return this;
        }

        @Override
        protected void onClick(View view) {
            // Any bar whose view is not Checkable ignores taps.
            if (!(mView instanceof Checkable)) {
                return;
            }
            // the check toggles itself when tapped, a row toggles it here
            if (view != mView) {
                ((Checkable) mView).toggle();
            }
            // The callback gets the state after the toggle, whether the view itself or its row was
            // tapped.
            if (mBind != null) {
                mBind.onBind(this, ((Checkable) mView).isChecked());
            }
        }
    }

    /**
     * An image picked from the gallery (after the storage permission), cut to a square of cut
     * pixels; the page must forward onActivityResult. The bind callback gets the local file path.
     */
    public class ImageBinder extends Binder<ImageBinder> {
        /**
         * 0 or less keeps the picked image uncut.
         */
        private int mCut;
        private CommonBind<String> mBind;

        protected ImageBinder(int id) {
            super(id);
        }

        public ImageBinder cut(int size) {
            mCut = size;
            return this;
        }

        public ImageBinder bind(CommonBind<String> bind) {
            mBind = bind;
            return this;
        }

        @Override
        protected void onClick(View view) {
            // A Viewer-based binder uses the page in front. When there is no such page, the tap
            // does nothing.
            Pager pager = mPager != null ? mPager : $.pager().currentPager();
            if (pager instanceof ApPager) {
                ((ApPager) pager).doStorageWithPermissionCheck(() -> pick(pager));
            } else if (pager != null) {
                pick(pager);
            }
        }

        private void pick(Pager pager) {
            (pager instanceof Fragment ? Matisse.from((Fragment) pager) : Matisse.from(pager.getActivity()))
                    .choose(MimeType.ofImage())
                    .maxSelectable(1)
                    .imageEngine(new ImageLoaderEngine())
                    .forResult(REQUEST_IMAGE);
        }

        /**
         * Only the first path is used.
         */
        public void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
            if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK) {
                return;
            }
            List<String> paths = Matisse.obtainPathResult(intent);
            if (paths == null || paths.isEmpty()) {
                return;
            }
            String path = cut(paths.get(0));
            if (mView instanceof ImageView) {
                $.query(mView).image(path);
            }
            if (mBind != null) {
                mBind.onBind(this, path);
            }
        }

        /** the centre square of the image scaled to mCut pixels, saved in the cache folder */
        private String cut(String path) {
            // A failed decode returns the original path, the same as no cut size.
            Bitmap source = mCut > 0 ? BitmapFactory.decodeFile(path) : null;
            if (source == null) {
                return path;
            }
            // The centre crop of a 400×300 image starts at x 50, y 0 and has side 300; it is then
            // scaled to mCut×mCut.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            Bitmap scaled = Bitmap.createScaledBitmap(square, mCut, mCut, true);
            // The time-stamped name gives each cut its own file in the cache directory.
            File file = new File(context().getCacheDir(), "cut_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getAbsolutePath();
            } catch (Exception e) {
                // When writing fails, the original path is bound instead of the cut image.
                return path;
            }
        }
    }

    /** A tap opens a page. */
    public class FragmentBinder extends Binder<FragmentBinder> {
        private final Class<? extends Fragment> mFragment;

        protected FragmentBinder(int id, Class<? extends Fragment> fragment) {
            super(id);
            mFragment = fragment;
        }

        @Override
        protected void onClick(View view) {
            if (mPager != null) {
                mPager.startFragment(mFragment);
            } else {
                // A Viewer-based binder opens the page from the page in front.
                $.pager().startFragment(mFragment);
            }
        }
    }

    /** Loads the gallery images of the image picker with the app's image loader. */
    public static class ImageLoaderEngine implements ImageEngine {
        @Override
        public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
            // The resize size and the placeholder are not used; the image loader's default display
            // options apply.
            ImageLoader.getInstance().displayImage(uri.toString(), imageView);
        }

        @Override
        public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
            ImageLoader.getInstance().displayImage(uri.toString(), imageView);
        }

        @Override
        public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            ImageLoader.getInstance().displayImage(uri.toString(), imageView);
        }

        @Override
        public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            ImageLoader.getInstance().displayImage(uri.toString(), imageView);
        }

        @Override
        public boolean supportAnimatedGif() {
            // GIFs load through the same plain display call, so they are not animated.
            return false;
        }
    }
}
