package com.dalsaria.standard.live.dialog;

import static com.dalsaria.standard.live.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.member.RechargeMemberActivity;
import com.dalsaria.standard.live.event.play.SingleOutLoginEvent;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The login dialog's QR polling window, its bound-area check, and the forced logout when the API
 * host answers 403.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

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
        ApiHosts.bind(null, null);
    }

    /** The login dialog over a screen of the app, with its QR shown and polled. */
    private LoginDialog openLogin() throws InterruptedException {
        RechargeMemberActivity screen = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        LoginDialog dialog = new LoginDialog(screen);
        dialog.show();
        awaitQr(dialog.findViewById(R.id.iv_qr_code));
        return dialog;
    }

    private static void awaitQr(ImageView qr) throws InterruptedException {
        assertNotNull(await(() -> qr.getDrawable() instanceof BitmapDrawable ? qr.getDrawable() : null));
    }

    /** Each shown code is polled pollingAllTime / pollingTime ticks (6 s / 1 s) and no longer, the second show too. */
    @Test
    public void loginPollingStopsAtTheEndOfEveryWindow() throws Exception {
        int before = ApiHosts.LOGIN_POLLS.get();
        LoginDialog dialog = openLogin();
        assertTrue(await(() -> ApiHosts.LOGIN_POLLS.get() >= before + 5));
        dialog.dismiss();

        dialog.show();
        awaitQr(dialog.findViewById(R.id.iv_qr_code));
        int firstWindow = ApiHosts.LOGIN_POLLS.get();
        assertTrue(await(() -> ApiHosts.LOGIN_POLLS.get() >= firstWindow + 5));
        Thread.sleep(3000);
        assertEquals("no poll after the window", firstWindow + 5, ApiHosts.LOGIN_POLLS.get());
    }

    /** The box gets bound to another area (cp 2) while the login QR shows: the exit dialog comes up. */
    @Test
    public void boxBoundToAnotherAreaGetsTheExitDialog() throws Exception {
        openLogin();
        ApiHosts.bind(DBIdUtils.getMac(RuntimeEnvironment.getApplication()), "2");
        Dialog exit = await(() -> ShadowDialog.getLatestDialog() instanceof ShiftExitAppDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("the exit dialog came up", exit);
    }

    /** A token the API host no longer knows: its 403 logs the viewer out and shows the host's message. */
    @Test
    public void rejectedTokenForcesLogout() throws Exception {
        AccountTestSupport.loggedInAs("token-revoked", "{\"userId\":\"u9\",\"nickname\":\"x\",\"isVip\":1,\"vetime\":4102444800}");
        RechargeMemberActivity screen = Robolectric.buildActivity(RechargeMemberActivity.class).setup().get();
        HttpRequest.getInstance().getApiService(HttpService.class).getUserInfo().subscribe(r -> { }, e -> { });
        assertEquals("请重新登录", await(ShadowToast::getTextOfLatestToast));
        assertEquals("", CommonSpUtil.getToken());
        assertNull(CommonSpUtil.getUserInfo());
        assertNotNull("the logout reached the app's subscribers", EventBus.getDefault().getStickyEvent(SingleOutLoginEvent.class));
        assertFalse(screen.isFinishing());
    }
}
