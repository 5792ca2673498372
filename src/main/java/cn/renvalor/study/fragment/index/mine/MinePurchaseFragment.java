/*
 * Shows one resource for sale and pays for it through Alipay or WeChat Pay. The resource id, name
 * and price arrive as extras, and the user picks a payment way. A pay click checks that choice and
 * the agreement box, asks the server for a payment order, and hands it to the chosen payment SDK.
 * When the SDK reports success, a ResourceBoughtEvent with the resource id is posted and the page
 * closes. mPayType holds the choice; it drives both the check marks and the branch the pay click
 * takes.
 */
package cn.renvalor.study.fragment.index.mine;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.PayType;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.app.AppPayAgreementFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.ApiResult;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindViewCreated;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.wxpay.AppWxpay;
import com.study.alipay.AppAlipay;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 我的购买 页面
 */
@BindLayout(R.layout.fragment_mine_purchase)
@StatusBarPaddingType(Toolbar.class)
public class MinePurchaseFragment extends ApFragment {

    /**
     * Read once, for the avatar and name shown at the top.
     */
    private LoginUser mLoginUser = App.app().getLoginUser();
    @InjectExtra("EXTRA_MAIN")
    private String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;
    @InjectExtra("EXTRA_DATA")
    private float mPrice;
    /**
     * Optional. Passed unchanged to both pay-info requests.
     */
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    /**
     * Stays none until the user picks a way; the pay click refuses to continue while it is none.
     */
    private PayType mPayType = PayType.none;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The quantity shown is fixed at one.
        $(R.id.fmp_res_number).text("1");
        $(R.id.fmp_res_name).text(this.mResName);
        $(R.id.fmp_res_price).html("<font color='#%s'>%.1f</font>元", com.valnora.R.color.colorTextContent, this.mPrice);
        $(R.id.fmp_res_pay).html("<font color='#%s'>%.1f</font>元", com.valnora.R.color.colorOrange, this.mPrice);

        //  付费协议
        $(R.id.fmp_agreement_link).clicked(v -> startFragment(AppPayAgreementFragment.class));

        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        // Each row only sets mPayType and redraws both boxes through updatePayType, so they act as
        // one choice: picking Alipay unchecks WeChat.
        binder.check(R.id.fmp_alipay_check).click(R.id.fmp_alipay_lyt).bind((b, ob) -> {
            //  支付宝支付
            this.mPayType = PayType.alipay;
            this.updatePayType();
        });
        binder.check(R.id.fmp_weichat_check).click(R.id.fmp_weichat_lyt).bind((b, ob) -> {
            //  微信支付
            this.mPayType = PayType.wxpay;
            this.updatePayType();
        });

        // An empty WeChat app key in the meta-data disables the pay button for both payment ways,
        // not only WeChat.
        if (TextUtils.isEmpty(App.app().getMetaData("THIRD_WEIXIN_APPKEY"))) {
            //  微信key 为空
            $(R.id.fmp_pay).enabled(false).text("目前暂不接受在线支付");
        }
    }

    @BindViewCreated
    private void updateInfo() {
        $(R.id.fmp_avatar).avatar(this.mLoginUser.HeadUrl);
        $(R.id.fmp_name).text(this.mLoginUser.Name);
    }

    /**
     * Also runs once at view creation, when mPayType is none, so both boxes start unchecked.
     */
    @BindViewCreated
    private void updatePayType() {
        $(R.id.fmp_alipay_check).checked(this.mPayType == PayType.alipay);
        $(R.id.fmp_weichat_check).checked(this.mPayType == PayType.wxpay);
    }

    @BindClick(R.id.fmp_pay)
    private void onAlipayFinish() {
        // Checks run in order: payment way first, then the agreement box. Each failure shows a
        // toast and stops.
        if (this.mPayType == PayType.none) {
            toast("请先选择支付方式");
            return;
        }
        if (!$(R.id.fmp_agreement_check).isChecked()) {
            toast("请先勾选同意付费服务协议");
            return;
        }
        // The PayType ordinal is sent as the first request argument, so reordering the enum
        // changes the value the server receives.
        if (this.mPayType == PayType.alipay) {
            //  支付宝支付
            $.task().builder(this).wait(this, "生成订单")
                    .load(() -> {
                        //  请求支付信息服务
                        ApiResult result = $.requireBody($.service3.postPayInfoByAlipay(this.mPayType.ordinal(), 1, this.mResId, 1, this.mPrice, this.mGroupId).execute()).verify();
                        if (TextUtils.isEmpty((CharSequence) result.data)) {
                            return result.msg;
                        }
                        return (String) result.data;
                    }).loadSuccess(payInfo -> {
                //  调起支付宝支付
                AppAlipay.payV2(MinePurchaseFragment.this, payInfo).loadSuccess(result -> {
                    // Posted only from the SDK success callback, then the page closes.
                    postEvent(new ResourceBoughtEvent(this.mResId));
                    finish();
                }).post();
            }).post();
        } else if (this.mPayType == PayType.wxpay) {
            //  微信支付
            $.task()
                    .builder(this).wait(this, "生成订单").load(() -> {
                //  请求支付信息服务
                return $.requireBody($.service3.postPayInfoByWxpay(this.mPayType.ordinal(), 1, this.mResId, 1, this.mPrice, this.mGroupId).execute()).parser();
            }).loadSuccess(order -> {
                //  微信支付
                PayReq req = new PayReq();
                // The server's order fields are copied one for one into the WeChat PayReq.
                req.appId = order.appId;
                req.partnerId = order.partnerId;
                req.prepayId = order.prepayId;
                req.nonceStr = order.nonceStr;
                req.timeStamp = order.timeStamp;
                req.sign = order.sign;
                AppWxpay.pay(req, this).success(() -> {
                    postEvent(new ResourceBoughtEvent(this.mResId));
                    finish();
                }).post();
            }).post();
        }
    }
}
