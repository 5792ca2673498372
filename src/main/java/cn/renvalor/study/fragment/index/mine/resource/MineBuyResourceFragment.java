/*
 * Confirms the purchase of one resource whose price, name and id arrive as extras, paid from the
 * logged-in user's coin balance. Whether the price exceeds Coin decides the warning text, the main
 * button's label and what a click on it does. A click either opens MineRechargeFragment or runs
 * buyResource in a waiting task; on success it records the id, posts a ResourceBoughtEvent and
 * closes.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.RechargedEvent;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MineRechargeFragment;
import cn.renvalor.study.model.service.user.UserInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_buy_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineBuyResourceFragment extends ApFragment {

    /**
     * Static, so the id of the last successful purchase outlives this instance; the shown code
     * writes it only in the success callback.
     */
    public static String mLastBuyResId;

    @InjectExtra("EXTRA_DATA")
    private float mPrice;
    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;
    @InjectExtra("EXTRA_MAIN")
    private String mResId;

    private UserInfo mUserInfo;

    /**
     * The user info is fetched once, at construction, and every balance check reads Coin from that
     * object.
     */
    public MineBuyResourceFragment() {
        mUserInfo = App.app().getUserInfo();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fmbr_avatar).avatar(mUserInfo.HeadUrl);
        $(R.id.fmbr_name).text(mUserInfo.Name);
        $(R.id.fmbr_sourcename).text(mResName);
        $(R.id.fmbr_price).html("<font color=\"#%s\"><b>%.0f</b></font> 学币",com.valnora.R.color.colorRed,mPrice);
        $(R.id.fmbr_balance).html("余额 <font color=\"#%s\"><b>%s</b></font> 学币",com.valnora.R.color.colorRed,mUserInfo.getCoin());
        $(R.id.fmbr_venture).text((mPrice > mUserInfo.Coin) ? "你的学币余额不足以支付" : "购买后不能退款，请谨慎选择");
        $(R.id.fmbr_buyres).text((mPrice > mUserInfo.Coin) ? "在线充值" : "确认购买");
    }

    /**
     * Re-runs the balance comparison on the main thread after a recharge, updating the balance,
     * warning and button texts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargedEvent(RechargedEvent event){
        $(R.id.fmbr_balance).html("余额 <font color=\"#%s\"><b>%.0f</b></font> 学币",com.valnora.R.color.colorRed, mUserInfo.Coin);
        $(R.id.fmbr_venture).text((mPrice > mUserInfo.Coin) ? "你的学币余额不足以支付" : "购买后不能退款，请谨慎选择");
        $(R.id.fmbr_buyres).text((mPrice > mUserInfo.Coin) ? "在线充值" : "确认购买");
    }

    @BindClick(R.id.fmbr_buyres)
    private void onBuyResClick() {
        // Same test as the view uses: with price 30 and Coin 20 the user is sent to recharge,
        // while with price 20 and Coin 20 the purchase goes ahead.
        if (mPrice > mUserInfo.Coin) {
            toast("余额不足，请先充值");
            startFragment(MineRechargeFragment.class);
            return;
        }
        // The (int) cast truncates the price, so for example 19.9 is sent as 19.
        $.task().builder(this).wait(this, "购买")
                .working(()-> $.service.buyResource(mResId,(int)mPrice))
                .success(()->{
                    postEvent(new ResourceBoughtEvent(mLastBuyResId=mResId));
                    finish();
                })
                .post();
    }


    @BindClick(R.id.fmbr_cancel)
    private void onCancelClick() {
        finish();
    }
}
