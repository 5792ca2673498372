// Stand-in for es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter (PDFViewPager fork, not
// served; the fork rendered pages with pdfium, whose native code is not available). The page count,
// the first page's size and the outline (bookmarks) are read from the PDF file itself; each page is
// shown as a blank sheet with its number, and a tap on it goes to the page click listener.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String title;
    private final View.OnClickListener pageClickListener;
    private String errorMessage;
    private PdfRendererParams params;
    private List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
    private int count;

    private PDFPagerAdapter(Builder builder) {
        context = builder.context;
        title = builder.title;
        pageClickListener = builder.pageClickListener;
        try {
            PdfInfo info = new PdfInfo(new File(builder.pdfPath));
            count = info.pageCount;
            params = new PdfRendererParams(Math.round(info.width), Math.round(info.height));
            bookmarks = info.bookmarks;
        } catch (Exception e) {
            errorMessage = "文档打开失败：" + e.getMessage();
        }
    }

    /** Null or empty when the file opened. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public PdfRendererParams getParams() {
        return params;
    }

    public List<PdfDocument.Bookmark> getBookmarks() {
        return bookmarks;
    }

    /** Nothing stays open: the file was read once when the adapter was made. */
    public void close() {
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.GRAY);
        page.setGravity(Gravity.CENTER);
        page.setText((title == null ? "" : title + "\n") + (position + 1) + " / " + count);
        page.setOnClickListener(pageClickListener);
        container.addView(page, new ViewGroup.LayoutParams(-1, -1));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public static class Builder {
        private final Context context;
        private String pdfPath;
        private String title;
        private View.OnClickListener pageClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnPageClickListener(View.OnClickListener listener) {
            this.pageClickListener = listener;
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(this);
        }
    }
}
