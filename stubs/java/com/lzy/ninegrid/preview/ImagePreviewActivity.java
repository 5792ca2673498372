// Stand-in for com.lzy.ninegrid.preview.ImagePreviewActivity (NineGridView, not served): pages
// through the IMAGE_INFO images from CURRENT_ITEM, with an "n/total" counter; tapping an image closes it.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity {
    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    protected ImagePreviewAdapter imagePreviewAdapter;
    protected List<ImageInfo> imageInfo;
    protected int currentItem;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageInfo = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        if (imageInfo == null) imageInfo = new ArrayList<>();
        currentItem = getIntent().getIntExtra(CURRENT_ITEM, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.viewPager);
        root.addView(viewPager, new FrameLayout.LayoutParams(-1, -1));
        TextView pagerText = new TextView(this);
        pagerText.setTextColor(Color.WHITE);
        pagerText.setPadding(0, 0, 0, (int) (20 * getResources().getDisplayMetrics().density));
        root.addView(pagerText, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        imagePreviewAdapter = new ImagePreviewAdapter(this, imageInfo);
        viewPager.setAdapter(imagePreviewAdapter);
        viewPager.setCurrentItem(currentItem);
        pagerText.setText((currentItem + 1) + "/" + imageInfo.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                pagerText.setText((position + 1) + "/" + imageInfo.size());
            }
        });
    }

    /**
     * The library first animates the image back to its cell's bounds before finishing; this stub
     * finishes at once with no transition.
     */
    public void finishActivityAnim() {
        finish();
        overridePendingTransition(0, 0);
    }
}
