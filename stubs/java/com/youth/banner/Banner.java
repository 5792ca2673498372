// Stand-in for com.youth.banner.Banner (Banner 1.4, not served): a ViewPager of images that pages
// itself every delayTime ms (wrapping around), with titles and a dot or number indicator chosen by
// the banner style, and a click listener per page. Touching pauses the auto play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    public static final int NOT_INDICATOR = 0, CIRCLE_INDICATOR = 1, NUM_INDICATOR = 2,
            NUM_INDICATOR_TITLE = 3, CIRCLE_INDICATOR_TITLE = 4, CIRCLE_INDICATOR_TITLE_INSIDE = 5;

    private final ViewPager viewPager;
    private final LinearLayout bar;
    private final TextView titleView;
    private final TextView numView;
    private final LinearLayout dots;
    private int delayTime = 2000;
    private int style = CIRCLE_INDICATOR;
    private boolean playing;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1 && playing) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(10), dp(4), dp(10), dp(4));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dots = new LinearLayout(context);
        bar.addView(dots);
        numView = new TextView(context);
        numView.setTextColor(Color.WHITE);
        bar.addView(numView);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // The library only logs a transformer class it cannot instantiate and leaves the pager
            // as it was; this stub throws IllegalArgumentException instead, so a class without a
            // public no-argument constructor makes the caller's setup fail.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Banner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) this.images.addAll(images);
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles.clear();
        if (titles != null) this.titles.addAll(titles);
        return this;
    }

    /** Builds the pages and the indicator from the images set so far and starts the auto play. */
    public Banner start() {
        stopAutoPlay();
        dots.removeAllViews();
        boolean circle = style == CIRCLE_INDICATOR || style == CIRCLE_INDICATOR_TITLE || style == CIRCLE_INDICATOR_TITLE_INSIDE;
        boolean title = style == NUM_INDICATOR_TITLE || style == CIRCLE_INDICATOR_TITLE || style == CIRCLE_INDICATOR_TITLE_INSIDE;
        for (int i = 0; circle && i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            dots.addView(dot, lp);
        }
        titleView.setVisibility(title ? VISIBLE : GONE);
        numView.setVisibility(style == NUM_INDICATOR || style == NUM_INDICATOR_TITLE ? VISIBLE : GONE);
        bar.setVisibility(style == NOT_INDICATOR ? GONE : VISIBLE);
        bar.setBackgroundColor(title ? 0x44000000 : Color.TRANSPARENT);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There is exactly one page per image, unlike the library, which by default loops
                // by adding a copy of the last and first image at the two ends. Here a finger
                // swipe stops at the last page, and auto play scrolls back across every page from
                // the last to page 0 instead of moving on seamlessly.
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = imageLoader != null ? imageLoader.createImageView(getContext()) : new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageLoader != null) imageLoader.displayImage(getContext(), images.get(position), view);
                view.setOnClickListener(v -> {
                    if (listener != null) listener.OnBannerClick(position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPosition(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        removeCallbacks(task);
        playing = true;
        postDelayed(task, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(task);
    }

    private void showPosition(int position) {
        titleView.setText(position < titles.size() ? titles.get(position) : null);
        numView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(d);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) stopAutoPlay();
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !images.isEmpty()) startAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
