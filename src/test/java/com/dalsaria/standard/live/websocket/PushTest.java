package com.dalsaria.standard.live.websocket;

import static com.dalsaria.standard.live.ServiceTestSupport.await;
import static com.dalsaria.standard.live.ServiceTestSupport.call;
import static com.dalsaria.standard.live.ServiceTestSupport.closePlayer;
import static com.dalsaria.standard.live.ServiceTestSupport.findText;
import static com.dalsaria.standard.live.ServiceTestSupport.playUrl;
import static com.dalsaria.standard.live.ServiceTestSupport.prepare;
import static com.dalsaria.standard.live.ServiceTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.dialog.DialogChannelNotification;
import com.dalsaria.standard.live.util.CommonSpUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TimerTask;

import stubs.server.ApiHosts;
import stubs.server.PushHosts;
import stubs.server.StandInServer;

/**
 * Push over the WebSocket from the start: the player connects with the signed URL, posts its ws id,
 * and acts on what the push server sends (payment, subscribed programme, relocation, login
 * elsewhere); it pings and reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The base for every direct call to the API host; call returns the parsed answer, and
     * getString reads fields from it.
     */
    private static final String API = "http://" + ApiHosts.HOST;

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Removes the out-of-area rule that the relocation test installs; other tests expect no
        // rule.
        ApiHosts.setAreaRules(null);
        closePlayer();
    }

    /**
     * True once a post to /user/ws carried a non-empty wsid.
     */
    private static boolean wsIdPosted() {
        synchronized (ApiHosts.POSTED) {
            for (Map<String, String> posted : ApiHosts.POSTED) {
                if ("/user/ws".equals(posted.get("path")) && posted.get("wsid") != null && !posted.get("wsid").isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares only the latest toast, so a matching toast that is followed by another one no
     * longer counts.
     */
    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderIsPushedAndTheBoxSaysSo() throws Exception {
        prepare("token-u1001");
        FullPlayVideoActivity player = startPlayer();
        // The count is keyed by token; exactly one means the box opened a single connection as
        // this user.
        assertTrue("the box connects as its user", await(() -> PushHosts.connections("token-u1001") == 1));
        assertTrue("its ws id is posted", await(PushTest::wsIdPosted));

        // Creates an order through the API host and marks it paid there; the player is expected to
        // learn of the payment only through the push.
        String orderNo = call(API + "/user/order?token=token-u1001&id=1").getString("orderNo");
        ApiHosts.markPaid(orderNo);
        assertTrue(await(() -> toastIs(player.getString(R.string.pay_success))));
    }

    @Test
    public void subscribedProgrammeStartOffersItsChannelAndPlaysIt() throws Exception {
        prepare("token-u1002");
        FullPlayVideoActivity player = startPlayer();
        assertTrue(await(() -> PushHosts.connections("token-u1002") == 1));

        // The programme starts 200 ms after now, so its start passes inside the await window
        // below.
        call(API + "/user/sub?token=token-u1002&channelId=cctv5&cateId=c1&channelName=" + URLEncoder.encode("CCTV-5", "UTF-8")
                + "&epgId=cctv5-1&epgName=news&startTime=" + (System.currentTimeMillis() + 200));
        // getShownDialogs also lists dialogs shown earlier, so only a DialogChannelNotification
        // that is still showing is returned; await keeps polling while the lambda yields null.
        Dialog dialog = await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof DialogChannelNotification && shown.isShowing()) {
                    return shown;
                }
            }
            return null;
        });
        assertNotNull("the start is announced", dialog);
        // Clicking the fullplay_enter_live text in the dialog must switch the play URL to the
        // announced channel.
        findText(dialog.getWindow().getDecorView(), player.getString(R.string.fullplay_enter_live)).performClick();
        assertNotNull(await(() -> playUrl(player).contains("cctv5") ? playUrl(player) : null));
    }

    @Test
    public void relocationOutOfTheAreaClosesThePlayer() throws Exception {
        prepare(null);
        FullPlayVideoActivity player = startPlayer();
        // a box without login: its own client is connected (an earlier test's client of the
        // process may still be open beside it)
        assertTrue(await(() -> {
            // Reads the manager's private client so the test knows this player's own client is
            // open, not just that the server counts some connection without a token.
            LiveWanClient own = field(LongConnectManager.getInstance(), "liveWanClient");
            return own != null && own.isOpen() && PushHosts.connections(null) >= 1;
        }));

        // The rule set here decides the answer to the locate call below, and that answer is what
        // ends the player.
        ApiHosts.setAreaRules("[{\"macPrefix\":\"*\",\"isTrue\":0,\"resultCode\":1,\"message\":\"out\",\"province\":\"x\"}]");
        call(API + "/publics/locate?mac=02:FC:00:00:00:01");
        // The player finishes itself; nothing in the test closes it before this check.
        assertTrue(await(player::isFinishing));
    }

    @Test
    public void loginOnAnotherBoxLogsThisOneOut() throws Exception {
        prepare("token-u1002");
        startPlayer();
        assertTrue(await(() -> PushHosts.connections("token-u1002") == 1));

        // Another box logs in through the QR flow: qrcode issues a key, scan binds the key to user
        // u1002, and polling hands the other box the same token this box holds.
        String key = call(API + "/user/qrcode?deviceId=other-box").getString("key");
        call(API + "/user/scan?key=" + key + "&userId=u1002");
        assertEquals("token-u1002", call(API + "/user/polling?key=" + key + "&deviceId=other-box").getString("token"));
        // Only the push can tell this box about the other login; its stored token becomes empty
        // once the push arrives.
        assertTrue("its login is dropped", await(() -> CommonSpUtil.getToken().isEmpty()));
        assertTrue(await(() -> toastIs("账号已在其他设备登录")));
    }

    @Test
    public void pingsWhileOpenAndReconnectsOnceClosed() throws Exception {
        prepare(null);
        startPlayer();
        assertTrue(await(() -> PushHosts.connections(null) == 1));
        LiveWanClient client = field(LongConnectManager.getInstance(), "liveWanClient");

        // the two 120 s timer tasks, run now rather than waited for
        int pings = PushHosts.PINGS.get();
        // The heartbeat task may not exist right after the connection opens, so its field is
        // polled until it is non-null.
        TimerTask heartBeat = await(() -> field(client, "heartBeatTask"));
        heartBeat.run();
        assertTrue(await(() -> PushHosts.PINGS.get() == pings + 1));

        // The server drops every connection; the client must notice that it is closed before the
        // reconnect task is run.
        PushHosts.dropAll();
        assertTrue(await(() -> !client.isOpen()));
        ((TimerTask) field(client, "netConnectTask")).run();
        // Reconnecting replaces the manager's client with a new instance rather than reopening the
        // old one; the assertNotSame repeats the check after the wait.
        assertTrue(await(() -> field(LongConnectManager.getInstance(), "liveWanClient") != client));
        assertNotSame(client, field(LongConnectManager.getInstance(), "liveWanClient"));
        // the new client's handshake ends before the player closes; one that ended after would
        // mark the next player's push as connected
        assertTrue(await(() -> LongConnectManager.getInstance().isConnect() && (Boolean) field(LongConnectManager.getInstance(), "isInit")));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
