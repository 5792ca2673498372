/*
 * Drives the app under Robolectric to check paying: the purchase page, buying a resource with
 * study coins, recharging by Alipay or WeChat, the list of bought resources and the request to
 * change the device model. Each test gets a new driver, and start() keeps handles on the student's
 * user record and on the store's pay object, which the tests read after acting. The payment result
 * comes from static test switches on the two payment modules, which stop() resets. open() starts a
 * page with the extras that the buy buttons of the paid exercise set r3 pass.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.app.AppPayAgreementFragment;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.MineRechargeFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.user.UserBindModelFragment;

import com.andframe.api.pager.Pager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.wxpay.AppWxpay;
import com.study.alipay.AppAlipay;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paying: the purchase page, recharging and buying with study coins, bought resources and the device model. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private AppDriver app;
    /**
     * The stored record of u1001, read after purchases to check its Coin.
     */
    private JsonObject student;
    /**
     * Holds the orders, bought and modelApplies lists that the tests check after each flow.
     */
    private JsonObject pay;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        student = app.server.find("users", "UserId", "u1001");
        pay = app.server.store.getAsJsonObject("pay");
        app.launch(5000);
    }


    @After
    public void stop() {
        // These are static switches, reset so that one test's paid state does not reach the next.
        AppAlipay.setPaidForTest(false);
        AppWxpay.setPaidForTest(false);
        app.stop();
    }

    /** Opens a page with the extras its callers give: the buy buttons of the paid exercise set r3. */
    private void open(Class<? extends Fragment> page) {
        ((Pager) app.current()).startFragment(page, "EXTRA_MAIN", "r3", "EXTRA_DEPUTY", "Java 期末练习", "EXTRA_DATA", 9.9f);
        app.run(2000);
    }

    /** A finger's tap, which a disabled view ignores. */
    private void tap(View view) {
        // Both events share one down time; the up event comes 50 ms after the down, at the same
        // point (1, 1).
        long now = SystemClock.uptimeMillis();
        // Unlike performClick, which runs the listener whatever the enabled state, touch events go
        // through the view's own handling, where a disabled view makes no click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        app.run(1000);
    }

    @Test
    public void purchasePageShowsTheOrderAndTakesNoPaymentWithoutAWechatKey() {
        app.logIn("student", "123456");
        open(MinePurchaseFragment.class);
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("张三", "Java 期末练习", "1", "9.9元")));
        // the app has no WeChat key: it takes no online payment, whichever method is chosen
        app.click(R.id.fmp_alipay_lyt);
        app.click(R.id.fmp_agreement_check);
        assertTrue(app.texts().contains("目前暂不接受在线支付"));
        assertFalse(app.view(R.id.fmp_pay).isEnabled());
        tap(app.view(R.id.fmp_pay));
        // No order was made, so the tap on the disabled button did nothing.
        assertEquals(0, pay.getAsJsonArray("orders").size());
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        app.clickText("《支付协议》");
        assertEquals(AppPayAgreementFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().toString().contains("付费服务协议"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theBuyButtonOfAnExerciseSetPreviewOpensThePurchasePage() {
        app.logIn("student", "123456");
        app.clickText("Java 期末练习");
        app.run(3000);
        app.click(R.id.detail_buy);
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
    }

    @Test
    public void buysAResourceWithStudyCoins() {
        app.logIn("student", "123456");
        open(MineBuyResourceFragment.class);
        // The price of 9.9 shows as 10 coins, against a balance of 12.5.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Java 期末练习", "10 学币", "余额 12.5 学币", "购买后不能退款，请谨慎选择")));
        app.clickText("确认购买");
        app.run(2000);
        assertEquals("购买成功", app.lastToast());
        assertEquals(IndexMainActivity.class, app.current().getClass());
        // A static field records the id of the last resource bought.
        assertEquals("r3", MineBuyResourceFragment.mLastBuyResId);
        // the server took the price in whole coins and keeps the purchase with the device model
        assertEquals(3.5, student.get("Coin").getAsDouble(), 0.001);
        JsonObject bought = pay.getAsJsonArray("bought").get(0).getAsJsonObject();
        assertEquals("r3", bought.get("ResId").getAsString());
        assertEquals($.model, bought.get("MobileModel").getAsString());
        // a second purchase of the same resource is refused, and nothing more is taken
        open(MineBuyResourceFragment.class);
        app.clickText("确认购买");
        app.run(2000);
        assertTrue(app.lastToast(), app.lastToast().contains("你已购买过该资源"));
        assertEquals(3.5, student.get("Coin").getAsDouble(), 0.001);
        assertEquals(1, pay.getAsJsonArray("bought").size());
    }

    @Test
    public void rechargesWhenShortOfCoinsAndStaysUnpaidUntilThePaymentGoesThrough() {
        // 5 coins is below the price of 10, so the page offers recharging.
        student.addProperty("Coin", 5);
        app.logIn("student", "123456");
        open(MineBuyResourceFragment.class);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("余额 5 学币", "你的学币余额不足以支付")));
        app.clickText("在线充值");
        app.run(2000);
        assertEquals("余额不足，请先充值", app.lastToast());
        assertEquals(MineRechargeFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("当前余额 5 学币", "10 学币", "1￥")));
        app.clickText("立即充值");
        // Without a chosen method the recharge is refused before any order is made.
        assertEquals("请先选择支付方式", app.lastToast());
        // Alipay: the server makes the order of the first package, the payment module answers unpaid
        app.click(R.id.fmr_alipay_lyt);
        app.clickText("立即充值");
        app.run(2000);
        assertEquals("支付宝支付未完成", app.lastToast());
        assertEquals(MineRechargeFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("当前余额 5 学币"));
        JsonObject order = pay.getAsJsonArray("orders").get(0).getAsJsonObject();
        // The order fields are the student, PayType 1 for Alipay, ProdType 10, ProdId, a price of
        // 1.0 for the first package, and Paid still false.
        assertEquals(List.of("u1001", "1", "10", "", "1.0", "false"), List.of(order.get("UserId").getAsString(),
                order.get("PayType").getAsString(), order.get("ProdType").getAsString(), order.get("ProdId").getAsString(),
                order.get("Price").getAsString(), order.get("Paid").getAsString()));
        // WeChat, paid (set by this test): the balance rises and the buy page can now buy
        AppWxpay.setPaidForTest(true);
        app.click(R.id.fmr_weichat_lyt);
        app.clickText("立即充值");
        app.run(2000);
        JsonObject wechat = pay.getAsJsonArray("orders").get(1).getAsJsonObject();
        // The WeChat order is the second one, with PayType 2.
        assertEquals(List.of("2", "10"), List.of(wechat.get("PayType").getAsString(), wechat.get("ProdType").getAsString()));
        // The paid recharge returns to the buy page, now with a balance of 5 + 10 = 15 coins.
        assertEquals(MineBuyResourceFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("余额 15 学币", "确认购买")));
    }

    @Test
    public void listsBoughtResourcesAndAppliesForANewDeviceModel() {
        // A purchase kept with an older model, so the list shows a model that differs from this
        // device's.
        JsonObject bought = new JsonObject();
        bought.addProperty("UserId", "u1001");
        bought.addProperty("ResId", "r3");
        bought.addProperty("MobileModel", "OldBrand-X1");
        pay.getAsJsonArray("bought").add(bought);
        app.logIn("student", "123456");
        app.clickText("我的");
        app.run(2000);
        app.click(R.id.mine_avatar);
        app.clickText("已购资源");
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Java 期末练习", "题集", "OldBrand-X1")));
        app.clickText("更换设备");
        assertEquals(UserBindModelFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains($.model));
        app.typeInto("手机号", "13800000001");
        app.click(R.id.bind_model_verify_get);
        app.run(1000);
        assertEquals("发送验证码成功，请注意查收", app.lastToast());
        // The code is read from the store, where the server keeps the codes it sends for each
        // phone number.
        JsonObject code = app.server.store.getAsJsonObject("signup").getAsJsonObject("codes").getAsJsonObject("13800000001");
        app.typeInto("验证码", code.get("Code").getAsString());
        app.typeInto("更换原因", "换了新手机，旧手机已损坏");
        app.clickText("提交");
        app.run(2000);
        assertEquals("提交申请成功，请耐心等待审核！", app.lastToast());
        JsonObject apply = pay.getAsJsonArray("modelApplies").get(0).getAsJsonObject();
        assertEquals(List.of("u1001", "换了新手机，旧手机已损坏", $.model, "待审核"), List.of(apply.get("UserId").getAsString(),
                apply.get("Reason").getAsString(), apply.get("MobileModel").getAsString(), apply.get("Status").getAsString()));
    }

    @Test
    public void modelChangeRefusesAnotherPhoneAndAShortReason() {
        app.logIn("student", "123456");
        app.clickText("我的");
        app.run(2000);
        app.click(R.id.mine_avatar);
        app.clickText("已购资源");
        app.run(2000);
        app.clickText("更换设备");
        // the teacher's phone
        app.typeInto("手机号", "13800000002");
        app.click(R.id.bind_model_verify_get);
        assertEquals("手机号码必须与原手机号码一致", app.lastToast());
        JsonObject codes = app.server.store.getAsJsonObject("signup").getAsJsonObject("codes");
        // The number was refused and no code was stored.
        assertEquals(0, codes.size());
        app.typeInto("手机号", "13800000001");
        app.click(R.id.bind_model_verify_get);
        app.run(1000);
        app.typeInto("验证码", codes.getAsJsonObject("13800000001").get("Code").getAsString());
        // seven characters, one short of the least
        app.typeInto("更换原因", "换了新手机啊啊");
        app.clickText("提交");
        // The reason must be 8 to 100 characters, so the apply list stays empty and the page stays
        // open.
        assertEquals("原因在 8 - 100 字之间", app.lastToast());
        assertEquals(new JsonArray(), pay.getAsJsonArray("modelApplies"));
        assertEquals(UserBindModelFragment.class, app.screen().getClass());
    }
}
