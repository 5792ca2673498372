/*
 * Shows the trial preview of a document resource: a header with title, rating, counts, price,
 * description and a collapsible directory, above a list of comments. onViewCreated puts the header
 * view at the top of a header/footer comment adapter. onTaskLoading fetches the preview with
 * Page(15, 0). onTaskLoaded fills the header and comments and keeps the data in mResData for the
 * buy click. When this resource is bought, whether signalled by a ResourceBoughtEvent or by
 * MineBuyResourceFragment.mLastBuyResId on resume, it opens DetailDocumentReaderActivity and
 * finishes.
 */
package cn.renvalor.study.fragment.resource.document;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.DetailDocumentReaderActivity;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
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
import com.silencedut.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_document_preview)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailDocumentPreviewFragment extends DetailResourceBaseFragment<DetailResourcePreview> {

    @BindView(R.id.detail_header_lyt)
    private View mHeader;
    @BindView(R.id.detail_directory_arrow)
    private View mArrow;
    @BindView(R.id.detail_directory_lty)
    private ExpandableLayout mExpandableLayout;
    @BindViewModule
    private ItemsViewer<?> mItemsViewer;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private Toolbar mToolbar;

    /**
     * Optional; passed to the preview request with the resource id.
     */
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    protected String mGroupId;
    /**
     * When true, hides share, collect, price and the buy button.
     */
    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private boolean mHideBuy = false;

    /**
     * Kept in a field so the pager listener and onTaskLoaded can reach the adapter given to
     * mItemsViewer.
     */
    private HeaderFooterItemsAdapter<Remark> mCommentAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Shows the name passed in until onTaskLoaded replaces it with data.Name.
        mToolbar.setTitle(mResName);
        $(R.id.toolbar_share, R.id.toolbar_collect).gone(mHideBuy);

        // The lambda reads mCommentAdapter only when called, so it works once the field is
        // assigned below. It must exist first because ListResCommentAdapter takes it in its
        // constructor.
        ListResCommentAdapter.PagerListener listener = () -> mCommentAdapter.notifyDataSetChanged();
        HeaderFooterItemsAdapter adapter = new HeaderFooterItemsAdapter<>(new ListResCommentAdapter(null, listener));
        // mHeader, taken out of the inflated layout by breakView, becomes the adapter's header row
        // above the comments.
        adapter.addHeaderView($(mHeader).breakView());
        mItemsViewer.setAdapter(mCommentAdapter = adapter);
    }

    @BindClick(R.id.detail_buy)
    public void onBuyResClick() {
        // Uses mResData, which onTaskLoaded fills, to pass the price along with the id and name.
        startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId, "EXTRA_DEPUTY", mResName
                , "EXTRA_DATA", mResData.Price);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        // Events for other resources are ignored. For this one, the reader replaces the preview,
        // and finish removes this page from the back stack.
        if (TextUtils.equals(event.resId, mResId)) {
            startActivity(DetailDocumentReaderActivity.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
            finish();
        }
    }

    @OnResume
    public void onResumed() {
        // Repeats the bought handling on resume when the last purchased id recorded by
        // MineBuyResourceFragment matches this resource.
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public DetailResourcePreview onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTryResourceDocument(mResId, mGroupId, ServicePage.from(new Page(15, 0)))
                .execute()).parser();
    }

    @Override
    public void onTaskLoaded(DetailResourcePreview data) {
        mResData = data;
        // RemarkCount never falls below the number of remarks received, e.g. a reported 3 with 5
        // remarks loaded becomes 5.
        data.RemarkCount = Math.max(data.RemarkCount, data.getRemarks().size());
        mToolbar.setTitle(data.Name);
        $(R.id.detail_title).text(data.Name);
        // AvgScore is halved for the rating view, e.g. 8 shows as 4.0.
        $(R.id.detail_grade).rating(data.AvgScore / 2.0f);
        $(R.id.detail_author).text(data.FromName);
        $(R.id.detail_description).html(wrappedHtml(data));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d"
                , com.valnora.R.color.colorTextAssistant, data.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d"
                , com.valnora.R.color.colorTextAssistant, data.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d"
                , com.valnora.R.color.colorTextAssistant, data.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d"
                , com.valnora.R.color.colorTextAssistant, data.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条"
                , com.valnora.R.color.colorOrange, data.RemarkCount);
        // The price appears only when it is positive and buying is not hidden.
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big>"
                        + "</big></big></font> 元", com.valnora.R.color.colorOrange, data.getPrice())
                .visible(data.Price > 0 && !mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(data.IsCollect);
        // With entries, the directory list is measured with its adapter, and child 1 of
        // detail_directory_lty is fixed to that height. Both children are then moved into a new
        // ExpandableLayout.
        if (mResData.getDirs().size() > 0) {
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条"
                    , com.valnora.R.color.colorOrange, data.getDirs().size());
            // 保存大小并且移动到目录布局中
            Point point = $(R.id.detail_directory_list)
                    .adapter(new ListDirectoryAdapter(mResData.getDirs())).measure();
            $(R.id.detail_directory_lty).toChild(1).height(point.y);
            // 用可折叠布局替换原目录布局
            View[] views = $(R.id.detail_directory_lty).breakChildren();
            mExpandableLayout = new ExpandableLayout(getContext());
            // The new layout takes the old one's place, with views[0] then views[1]. It is then
            // given the same id so later lookups of detail_directory_lty reach it.
            $(R.id.detail_directory_lty).replace($.query(mExpandableLayout).addView(views[0]).addView(views[1]).view());
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            // The arrow turns to 90 degrees while expanded and back to 0 when collapsed.
            mExpandableLayout.setOnExpandListener(expand -> mArrow.setRotation(expand ? 90 : 0));
            // Expansion is posted to run after 1000 ms.
            $.dispatch(() -> mExpandableLayout.expand(), 1000);
            // 清空视图ID缓存
            $$.clearIdCache();
        } else {
            // With no entries, the whole directory block is hidden.
            $(R.id.detail_directory_lty).gone();
        }
        mCommentAdapter.set(data.getRemarks());
    }

    private String wrappedHtml(DetailResourcePreview data) {
        // An empty memo falls back to 暂无介绍. Otherwise span tags become font tags, and a style
        // starting with color: becomes a color attribute. For example <span style="color: #ff0000;
        // font-size:12px">a</span> becomes <font color='#ff0000'>a</font>.
        if (TextUtils.isEmpty(data.Memo)) {
            return "暂无介绍<br>";
        } else {
            return data.Memo.replaceAll("<span", "<font")
                    .replaceAll("</span", "</font")
                    .replaceAll("style=\"color:\\s*([^;\"]*)[^\"]*\"", "color='$1'");
        }
    }
}
