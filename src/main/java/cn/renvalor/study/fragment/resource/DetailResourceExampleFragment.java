/*
 * Shows a preview of one resource: a single load asks service3 for the preview and its first page
 * of remarks, and onTaskLoaded fills the header views and the remark list. The header layout is
 * attached as the list's first row, so details and remarks scroll together. Tapping either buy
 * control opens the purchase page. The page closes itself when a ResourceBoughtEvent for this
 * resource arrives, or on resume when MineBuyResourceFragment's static last-bought id matches.
 * When the "EXTRA_MAIN" flag is set, the share, collect and buy controls and the price stay
 * hidden.
 */
package cn.renvalor.study.fragment.resource;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreview;

import com.andframe.adapter.HeaderFooterItemsAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.model.Page;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_example)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourceExampleFragment extends DetailResourceBaseFragment<DetailResourcePreview> {

    @BindView
    private Toolbar mToolbar;
    /**
     * Optional extra that defaults to false; when true, onViewCreated and onTaskLoaded hide the
     * purchase-related views.
     */
    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private boolean mHideBuy = false;
    @BindViewModule
    private ItemsViewer<?> mItemsViewer;
    /**
     * Created in onViewCreated, and onTaskLoaded writes the remarks into it, so loading must
     * finish after view creation.
     */
    private HeaderFooterItemsAdapter<Remark> mCommentAdapter;

    /**
     * Optional and forwarded unchanged to the preview request; it can be null when the extra is
     * absent.
     */
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    protected String mGroupId;

    @BindView(R.id.detail_header_lyt)
    private View mHeader;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Starts from the name known before loading; onTaskLoaded replaces it with the loaded
        // Name.
        mToolbar.setTitle(mResName);
        $(R.id.toolbar_share, R.id.toolbar_collect)
                .gone(mHideBuy);

        // The inner adapter's callback refreshes the wrapping adapter, so the change reaches the
        // list that actually holds the header row.
        ListResCommentAdapter.PagerListener listener = () -> mCommentAdapter.notifyDataSetChanged();
        // Starts with no items; the remarks arrive through mCommentAdapter.set in onTaskLoaded.
        ListResCommentAdapter adapter = new ListResCommentAdapter(null, listener);
        mCommentAdapter = new HeaderFooterItemsAdapter<>(adapter);
        // requireNonNull throws at once if breakView returns null, instead of adding a null header
        // row.
        mCommentAdapter.addHeaderView(Objects.requireNonNull($(mHeader).breakView()));
        mItemsViewer.setAdapter(mCommentAdapter);
    }

    @BindClick({R.id.toolbar_buy, R.id.detail_buy})
    public void onBuyResClick() {
        // Reads Price from mResData, so a tap before loading has finished depends on whatever the
        // base class holds there.
        startFragment(MinePurchaseFragment.class,
                "EXTRA_MAIN", mResId,
                "EXTRA_DEPUTY", mResName,
                "EXTRA_DATA", mResData.Price);
    }

    /**
     * Delivered on the main thread because finish() changes the UI; events for other resources are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        if (TextUtils.equals(event.resId, mResId)) {
            finish();
        }
    }

    @OnResume
    public void onResumed() {
        // Passes the stored id back into on(), so a purchase recorded while no event reached this
        // page still closes it on return.
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public DetailResourcePreview onTaskLoading() throws Exception {
        // One request with a fixed Page(50, 0); any exception thrown here goes to the task's
        // failure path instead of onTaskLoaded.
        return $.requireBody($.service3.getTryResourceExample(mResId, mGroupId, ServicePage.from(new Page(50, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(DetailResourcePreview data) {
        this.mResData = data;
        // Never shows fewer remarks than were received: a count of 3 with 5 remarks loaded
        // displays 5.
        data.RemarkCount = Math.max(data.RemarkCount, data.getRemarks().size());
        mToolbar.setTitle(data.Name);
        mCommentAdapter.set(data.getRemarks());
        $(R.id.detail_title).text(data.Name);
        // The score is halved for the rating bar, so an AvgScore of 8 shows 4.0.
        $(R.id.detail_grade).rating(data.AvgScore / 2f);
        $(R.id.detail_author).text(data.FromName);
        $(R.id.detail_description).html(wrappedHtml(data));
        // Each counter puts a coloured label, a line break, and then the number.
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d", com.valnora.R.color.colorTextAssistant, data.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d", com.valnora.R.color.colorTextAssistant, data.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d", com.valnora.R.color.colorTextAssistant, data.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d", com.valnora.R.color.colorTextAssistant, data.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.RemarkCount);
        // The price is shown only when it is above zero and buying is allowed; the buy button
        // below follows mHideBuy alone.
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元", com.valnora.R.color.colorOrange, data.getPrice()).visible(data.Price > 0 && !mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(data.IsCollect);
    }

    /**
     * Rewrites colored spans into font tags, so <span style="color: red;"> becomes <font
     * color='red'>. Only the color of a style is kept. An empty Memo gives a placeholder line
     * instead.
     */
    private String wrappedHtml(DetailResourcePreview data) {
        // Covers both a null and an empty Memo.
        if (TextUtils.isEmpty(data.Memo)) {
            return "暂无介绍<br>";
        }
        // Example: <span style="color: #f00; font-size:12px"> becomes <font color='#f00'>, because
        // the group stops at the first ';' or quote; style attributes that don't start with color:
        // stay unchanged.
        return data.Memo
                .replaceAll("<span", "<font")
                .replaceAll("</span", "</font")
                .replaceAll("style=\"color:\\s*([^;\"]*)[^\"]*\"", "color='$1'");
    }
}
