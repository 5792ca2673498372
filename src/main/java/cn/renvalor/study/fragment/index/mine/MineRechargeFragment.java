/*
 * Shows the logged-in user's avatar, name and coin balance, loads the coin packages, and lets the
 * user pick one package and one payment method before paying. onTaskLoading fetches the packages
 * and onTaskLoaded puts them in a single-select adapter with the first row preselected. The
 * payment method lives in mPayType: the two check bindings set it, and updatePayType mirrors it
 * onto both check views. On finish, the chosen package's price and face value go to the server to
 * create an order. That order is handed to the Alipay or WeChat SDK, and on success the local
 * balance is raised, events are posted and the page closes.
 */
package cn.renvalor.study.fragment.index.mine;

import android.text.Html;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.PayType;
import cn.renvalor.study.event.RechargedEvent;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.model.service.CoinSuit;
import cn.renvalor.study.model.service.user.LoginUser;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.widget.select.SelectListItemAdapter;
import com.andframe.widget.select.SelectListItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.wxpay.AppWxpay;
import com.study.alipay.AppAlipay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_mine_recharge)
@StatusBarPaddingType(Toolbar.class)
public class MineRechargeFragment extends ApStatusFragment<List<CoinSuit>> {

    @BindView
    private ListView mListView;
    private SelectListItemAdapter<CoinSuit> mAdapter;
    /**
     * Read once when the fragment is constructed; both the balance shown and the one raised after
     * payment are this object's Coin.
     */
    private LoginUser mLoginUser = App.app().getLoginUser();
    /**
     * Starts at none, so onAlipayFinish refuses to pay until one of the two payment rows has been
     * tapped.
     */
    private PayType mPayType = PayType.none;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        // Tapping either the check box or its surrounding layout selects the method, and
        // updatePayType re-checks both boxes so only the chosen one stays checked.
        binder.check(R.id.fmr_alipay_check).click(R.id.fmr_alipay_lyt)
                .bind((v, t) -> {
                    mPayType = PayType.alipay;
                    updatePayType();
                });
        binder.check(R.id.fmr_weichat_check).click(R.id.fmr_weichat_lyt)
                .bind((v, t) -> {
                    mPayType = PayType.wxpay;
                    updatePayType();
                });
    }

    /**
     * Runs when the views are created and again after a successful payment, so the balance line
     * shows the raised Coin value.
     */
    @BindViewCreated
    private void updateInfo() {
        $(R.id.fmr_avatar).avatar(mLoginUser.HeadUrl);
        $(R.id.fmr_name).text(mLoginUser.Name);
        $(R.id.fmr_coin).html("当前余额 <font color=\"#%s\"><big>%s</big></font> 学币", com.valnora.R.color.colorOrange, mLoginUser.getCoin());
    }

    /**
     * Also bound to view creation, so with mPayType still none both boxes start unchecked.
     */
    @BindViewCreated
    private void updatePayType() {
        $(R.id.fmr_alipay_check).checked(mPayType == PayType.alipay);
        $(R.id.fmr_weichat_check).checked(mPayType == PayType.wxpay);
    }

    @Override
    public List<CoinSuit> onTaskLoading() throws Exception {
        // The parsed package list returned here is what onTaskLoaded receives.
        return $.requireBody($.service.getCoinSuit().execute()).parser();
    }

    @Override
    public void onTaskLoaded(List<CoinSuit> list) {
        // The adapter is kept in mAdapter because onAlipayFinish reads the selection from it.
        mListView.setAdapter(mAdapter = new SelectListItemAdapter<CoinSuit>(list) {
            {
                // Single mode, select mode and a click on row 0 together leave the first package
                // selected as soon as the list appears.
                setSingle(true);
                beginSelectMode();
                onItemClick(0);
            }

            @Override
            protected SelectListItemViewer<CoinSuit> newSelectItem(int i) {
                return new SelectListItemViewer<CoinSuit>(R.layout.item_coinsuit) {
                    {
                        // This colour is what markSelected writes into the font tag of the
                        // selected row.
                        mSelectedColor = MineRechargeFragment.this.getResources().getColor(com.valnora.R.color.colorBlue);
                    }

                    @Override
                    protected boolean onBinding(CoinSuit item, int i, SelectStatus status) {
                        $(R.id.ltcs_facevalue).text(markSelected(item.FaceValue + " 学币", status));
                        $(R.id.ltcs_price).text(markSelected(item.getPrice() + "￥", status));
                        return true;
                    }

                    private CharSequence markSelected(String text, SelectStatus status) {
                        if (SelectListItemViewer.SelectStatus.SELECTED == status) {
                            // Masking with 0xFFFFFF drops the alpha byte so the value fits an HTML
                            // colour; for example 0xFF2196F3 becomes 0x2196F3 and then the string
                            // "2196f3".
                            int color = 0xFFFFFF & mSelectedColor;
                            String colorHexString = Integer.toHexString(color);
                            String html = String.format(Locale.CHINA, "<font color=\"#%s\">%s</font>", colorHexString, text);
                            return Html.fromHtml(html);
                        }
                        return text;
                    }
                };
            }

            // Returning false keeps select mode from being closed, so one package always stays
            // selectable.
            @Override
            public boolean closeSelectMode() {
                return false;
            }
        });
        // Row taps are forwarded to the adapter so the single selection moves to the tapped
        // position.
        mListView.setOnItemClickListener((p, t, po, i) -> mAdapter.onItemClick(po));
    }

    @BindClick(R.id.fmr_finish)
    private void onAlipayFinish() {
        if (mPayType == PayType.none) {
            toast("请先选择支付方式");
            return;
        }
        // Only the first selected item is used; in single mode there is at most one.
        List<CoinSuit> list = mAdapter.peekSelectedItems();
        CoinSuit item = list.get(0);
        // Copied into locals so the payment lambdas capture fixed values rather than reading the
        // item later.
        float price = item.Price;
        int faceValue = item.FaceValue;
        if (mPayType == PayType.alipay) {
            // Shows a wait dialog while the server creates the order, then passes the returned
            // order string to AppAlipay.payV2 and posts that task.
            $.task().builder(this)
                    .wait(this, "生成订单")
                    .load(() -> $.requireBody($.service3.postPayInfoByAlipay(mPayType.ordinal(), faceValue, "", 1, price, "").execute()).parser())
                    .loadSuccess(orderInfo -> AppAlipay.payV2(this, orderInfo)
                            .loadSuccess(r -> {
                                // The balance is raised locally by faceValue instead of being
                                // re-fetched. Both mLoginUser and the app's user info are updated
                                // so that they agree before the events are posted.
                                mLoginUser.Coin += faceValue;
                                App.app().getUserInfo().Coin = mLoginUser.Coin;
                                updateInfo();
                                postEvent(new UserInfoUpdatedEvent(App.app().getUserInfo()));
                                postEvent(new RechargedEvent());
                                finish();
                            })
                            .post())
                    .post();
        } else if (mPayType == PayType.wxpay) {
            $.task().builder(this)
                    .wait(this, "生成订单")
                    .load(() -> $.requireBody($.service3.postPayInfoByWxpay(mPayType.ordinal(), faceValue, "", 1, price, "").execute()).parser())
                    .loadSuccess(payOrder -> {
                        // Copies the server's order fields into the WeChat PayReq one for one
                        // before handing it to AppWxpay.
                        PayReq req = new PayReq();
                        req.appId = payOrder.appId;
                        req.partnerId = payOrder.partnerId;
                        req.prepayId = payOrder.prepayId;
                        req.nonceStr = payOrder.nonceStr;
                        req.timeStamp = payOrder.timeStamp;
                        req.sign = payOrder.sign;
                        AppWxpay.pay(req, this)
                                .success(() -> {
                                    // Same success path as Alipay: raise both balances, refresh
                                    // the header, post both events, close.
                                    mLoginUser.Coin += faceValue;
                                    App.app().getUserInfo().Coin = mLoginUser.Coin;
                                    updateInfo();
                                    postEvent(new UserInfoUpdatedEvent(App.app().getUserInfo()));
                                    postEvent(new RechargedEvent());
                                    finish();
                                })
                                .post();
                    })
                    .post();
        }
    }
}
