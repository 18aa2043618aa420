package com.dalsaria.standard.live.activity.member;

import static com.dalsaria.standard.live.AccountTestSupport.advance;
import static com.dalsaria.standard.live.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.html.HtmlActivity;
import com.dalsaria.standard.live.activity.order.OrderDetailActivity;
import com.dalsaria.standard.live.activity.order.UserOrderActivity;
import com.dalsaria.standard.live.event.vip.UserStateChangeEvent;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.CommonSpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * VIP recharge (plans, pay QR per plan and pay type, refresh, paid), "My order" with its paging,
 * and an order's invoice QR.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    /**
     * A stored user who is not a member (isVip 0); the member below has isVip 1 and a non-zero
     * vetime.
     */
    private static final String VIEWER = "{\"id\":\"1001\",\"userId\":\"u1001\",\"nickname\":\"观众甲\",\"isVip\":0,\"vetime\":0}";
    private static final String MEMBER = "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}";

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUpBox();
    }

    @After
    public void tearDown() {
        // RxJavaPlugins hooks are static, so a scheduler handler installed during a test would
        // otherwise stay for later tests in the JVM.
        RxJavaPlugins.reset();
    }

    private static void key(Activity activity, int code) {
        AccountTestSupport.press(activity, code);
    }

    private static JSONObject lastOrder() {
        // The newest order request is the last one recorded; null before any is made, which keeps
        // an await on it polling.
        return ApiHosts.ORDERS_MADE.isEmpty() ? null : ApiHosts.ORDERS_MADE.get(ApiHosts.ORDERS_MADE.size() - 1);
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payQrFollowsThePlanAndPayTypeAndIsRefreshed() throws Exception {
        TestScheduler clock = AccountTestSupport.rxClock();
        AccountTestSupport.loggedInAs("token-u1001", VIEWER);
        RechargeMemberActivity recharge = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        ImageView qr = recharge.findViewById(R.id.iv_pay_qr_code);
        // The drawable counts only once it is a BitmapDrawable, that is once a QR image has been
        // set.
        assertNotNull("the first plan's pay QR", await(() -> qr.getDrawable() instanceof BitmapDrawable ? qr.getDrawable() : null));
        // The first order is made for plan 1 with pay type 0; the RIGHT key below moves the pay
        // type to 1.
        assertEquals("1", lastOrder().getString("pid"));
        assertEquals("0", lastOrder().getString("qrcodeType"));
        // The text itself is the failure message, so a wrong price shows what was found.
        assertTrue(text(recharge, R.id.tv_member_info), text(recharge, R.id.tv_member_info).startsWith("月卡: 15"));

        key(recharge, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotNull(await(() -> "1".equals(lastOrder().getString("qrcodeType")) ? lastOrder() : null));
        assertEquals(recharge.getString(R.string.db_live_ali_pay), text(recharge, R.id.tv_pay_and_login_remind));

        key(recharge, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves to the second plan, whose order carries pid 2.
        assertNotNull("the second plan's pay QR", await(() -> "2".equals(lastOrder().getString("pid")) ? lastOrder() : null));
        assertTrue(text(recharge, R.id.tv_member_info).startsWith("年卡: 150"));

        // Counted first, so a refreshed code shows as a new order even though the last one would
        // look alike.
        int made = ApiHosts.ORDERS_MADE.size();
        // 5 * 60 = 300 seconds of the test clock, the refresh interval the message below gives in
        // minutes.
        advance(clock, 5 * 60);
        assertNotNull("a new code after qrCodeTime minutes", await(() -> ApiHosts.ORDERS_MADE.size() > made ? lastOrder() : null));
    }

    /** A login QR left unscanned until its polling ends makes way for a new one, which a later scan logs in with. */
    @Test
    public void loginQrIsRenewedWhenItsPollingEnds() throws Exception {
        TestScheduler clock = AccountTestSupport.rxClock();
        RechargeMemberActivity recharge = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        ImageView qr = recharge.findViewById(R.id.iv_pay_qr_code);
        Object first = await(() -> qr.getDrawable() instanceof BitmapDrawable ? qr.getDrawable() : null);
        assertNotNull("the login QR", first);
        // the stand-in's code is polled every second for six seconds
        advance(clock, 6);
        // Compared by identity with the first image: any new drawable means the code was renewed.
        assertNotNull("a new login QR", await(() -> qr.getDrawable() != first ? qr.getDrawable() : null));
        ApiHosts.scanLatestLogin("u1001");
        // One more second lets the next poll see the scan.
        advance(clock, 1);
        assertTrue(await(CommonSpUtil::isLogin));
    }

    /** Only the test marks the order paid; the push handler's event then closes the screen. */
    @Test
    public void paidOrderClosesTheScreen() throws Exception {
        AccountTestSupport.loggedInAs("token-u1001", VIEWER);
        RechargeMemberActivity recharge = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        JSONObject order = await(RechargeJobsTest::lastOrder);
        ApiHosts.markPaid(order.getString("orderno"));
        // The event a push handler would post; the order must be marked paid first for the screen
        // to accept it.
        RxBus2.get().post(new UserStateChangeEvent(1));
        assertTrue(await(recharge::isFinishing));
        assertEquals(recharge.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrderAndProtocolOpenTheirPages() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002", MEMBER);
        RechargeMemberActivity recharge = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        // performClick returns true only when a click listener is set, so this also checks the row
        // is wired.
        assertTrue(recharge.findViewById(R.id.my_order_linear).performClick());
        assertEquals(UserOrderActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        recharge.findViewById(R.id.user_protocol_linear).performClick();
        Intent html = shadowOf(recharge).getNextStartedActivity();
        assertTrue(html.getStringExtra("url"), html.getStringExtra("url").endsWith("?index=2"));

        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, html).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.activity_html_webView);
        // The page loads the url it was given with the cp parameter appended after index.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("?index=2&cp=1"));
    }

    /** 25 orders come in pages of 10: moving down the list loads pages 2 and 3. */
    @Test
    public void orderListLoadsEveryPage() throws Exception {
        for (int i = 0; i < 25; i++) {
            try (InputStream in = new URL("http://" + ApiHosts.HOST + "/user/order?token=token-pages&pid=1&payType=hnpay&qrcodeType=0").openStream()) {
                in.read();
            }
        }
        AccountTestSupport.loggedInAs("token-pages", VIEWER);
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        // Only the first page of 10 is loaded on entry.
        assertNotNull(await(() -> orders.getItemCount() == 10 ? orders : null));
        // At most 30 presses, so a list that stops loading fails the count check below instead of
        // looping.
        for (int i = 0; i < 30 && orders.getItemCount() < 25; i++) {
            key(orders, KeyEvent.KEYCODE_DPAD_DOWN);
            // An always-true condition returns after one step, giving the screen a chance to
            // handle the key and load before the next press.
            await(() -> true);
        }
        assertEquals(25, orders.getItemCount());
    }

    @Test
    public void orderDetailShowsTheInvoiceQr() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002", MEMBER);
        // the config the splash cached: it holds the invoice intro
        CommonSpUtil.putString(CommonSpUtil.SpKey.BASE_CONFIG_DATA, StandInServer.readData("api/config.json"));
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        // At least two orders are needed so that DOWN lands on a second row before RIGHT opens its
        // detail.
        assertNotNull(await(() -> orders.getItemCount() >= 2 ? orders : null));
        key(orders, KeyEvent.KEYCODE_DPAD_DOWN);
        key(orders, KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        assertEquals("DL10000001", text(detail, R.id.tv_order_no));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_rl_code).getVisibility());
        // The invoice QR is set as a bitmap image once the cached config and the order are loaded.
        assertTrue(((ImageView) detail.findViewById(R.id.order_detail_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertEquals("扫码开具发票", text(detail, R.id.order_detail_invoice_intro));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), detail.getPackageName());
    }
}
