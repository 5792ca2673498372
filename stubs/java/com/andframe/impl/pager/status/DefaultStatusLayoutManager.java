// Stand-in for com.andframe (not served): the default status layout, built in code: loading, empty and error views over the content.
package com.andframe.impl.pager.status;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andframe.api.pager.status.OnRefreshListener;
import com.andframe.api.pager.status.StatusLayoutManager;

public class DefaultStatusLayoutManager implements StatusLayoutManager<FrameLayout> {

    protected final Context mContext;
    protected final FrameLayout mLayout;
    protected View mContentView;
    protected View mProgressLayout, mEmptyLayout, mErrorLayout;
    /** not built by default */
    protected View mInvalidNetLayout;
    protected TextView mProgressText, mEmptyText, mErrorText;
    protected String mEmptyMessage = "暂无数据";
    protected OnRefreshListener mRefreshListener;

    public DefaultStatusLayoutManager(Context context) {
        mContext = context;
        mLayout = new FrameLayout(context);
        mProgressLayout = newStatus("status_progress_logo", true);
        mProgressText = mProgressLayout.findViewWithTag("message");
        mEmptyLayout = newStatus("module_empty_text", false);
        mEmptyText = mEmptyLayout.findViewWithTag("message");
        mErrorLayout = newStatus("module_empty_text", false);
        mErrorText = mErrorLayout.findViewWithTag("message");
        View.OnClickListener refresh = v -> {
            if (mRefreshListener != null) mRefreshListener.onRefresh();
        };
        mEmptyLayout.setOnClickListener(refresh);
        mErrorLayout.setOnClickListener(refresh);
        autoCompletedLayout();
    }

    private View newStatus(String logoId, boolean progress) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (progress) layout.addView(new ProgressBar(mContext));
        TextView logo = new TextView(mContext);
        logo.setId(mContext.getResources().getIdentifier(logoId, "id", mContext.getPackageName()));
        layout.addView(logo);
        TextView message = new TextView(mContext);
        message.setTag("message");
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        layout.setVisibility(View.GONE);
        mLayout.addView(layout, new FrameLayout.LayoutParams(-1, -1));
        return layout;
    }

    /** Called once the status layouts are built; subclasses adjust them here. */
    public void autoCompletedLayout() {
    }

    @Override
    public FrameLayout getLayout() {
        return mLayout;
    }

    @Override
    public void setContentView(View content) {
        mContentView = content;
        if (content.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(mLayout, index, params);
        }
        mLayout.addView(content, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setEmptyMessage(String message) {
        mEmptyMessage = message;
    }

    private void show(View status) {
        if (mContentView != null) mContentView.setVisibility(status == null ? View.VISIBLE : View.INVISIBLE);
        for (View view : new View[]{mProgressLayout, mEmptyLayout, mErrorLayout, mInvalidNetLayout}) {
            if (view != null) view.setVisibility(view == status ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showContent() {
        show(null);
    }

    @Override
    public void showEmpty() {
        showEmpty(mEmptyMessage);
    }

    @Override
    public void showEmpty(String message) {
        mEmptyText.setText(TextUtils.isEmpty(message) ? mEmptyMessage : message);
        show(mEmptyLayout);
    }

    @Override
    public void showError(String message) {
        mErrorText.setText(TextUtils.isEmpty(message) ? "加载失败，点击重试" : message);
        show(mErrorLayout);
    }

    @Override
    public void showProgress() {
        showProgress(null);
    }

    @Override
    public void showProgress(String message) {
        mProgressText.setText(TextUtils.isEmpty(message) ? "正在加载..." : message);
        show(mProgressLayout);
    }

    @Override
    public boolean isContent() {
        return mContentView == null || mContentView.getVisibility() == View.VISIBLE;
    }
}
