/*
 * Exercises the AquaPaaS user services against the test server that StandInServer.start()
 * launches: registration and login, favourites, per-user data items, bundle listing and the order
 * lifecycle. setUp builds one user and logs it in for every test. Synchronous *Sync calls return
 * their results directly. Callback results are collected by pumping the main looper in await, and
 * Handler results by pumping it in nextMessage. Handler messages are copied into a queue, so a
 * test reads them in the order the order steps post them.
 */
package com.syterix.mylibaquapaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syterix.mylibaquapaas.favorite.FavoriteItemEx;
import com.syterix.mylibaquapaas.favorite.FavoriteRequest;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.userdata.UserDataItem;
import com.syterix.mylibaquapaas.userdata.UserDataRequest;
import com.syterix.mylibaquapaas.vod.Asset;
import com.syterix.mylibaquapaas.vod.GetBundleSubAsset;
import com.syterix.mylibxhr.Callback;
import com.syterix.scn.aquapass.AquaPaaSUserBuilder;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.AquaPaaSHosts;
import stubs.server.StandInServer;

/** AquaPaaS calls beyond the live path (users, favourites, user data, orders) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AquaPaaSServicesTest {

    private User user;
    /**
     * Filled from the main looper by handler and drained by nextMessage. The queue is thread-safe,
     * so polling it between idle() calls needs no extra locking.
     */
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        user = new AquaPaaSUserBuilder().aquaPaaSAddress(AquaPaaSHosts.DOMAIN).appKey("key").appSecret("secret")
                .deviceModel(AquaPaaSUserBuilder.X_AQUA_DEVICE_MODEL_TV).userName("alice").password("secret").build();
        assertTrue(user.login(true).isSuccess());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is queued because the looper recycles the original Message once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
     * posted callbacks run. It returns null if nothing arrived, and the caller asserts on that.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private Message nextMessage() throws InterruptedException {
        // Uses the same 5 s budget. poll returns null on timeout, so a caller reading .what would
        // then throw NullPointerException rather than fail an assertion.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return messages.poll();
    }

    @Test
    public void registeredUserCanLogIn() throws Exception {
        AtomicReference<UserDetail> created = new AtomicReference<>();
        // The created UserDetail is captured only through success. A registration that never
        // succeeds leaves created null, and await returns null for the assertion to catch.
        UserRequest.registerUser(user.mAquaPaas, new UserRequest.RegisterUserReqParam.Builder().userName("bob")
                .password("pw-bob").nick_name("Bob").build(), new Callback<UserDetail>() {
                    @Override
                    public void success(UserDetail result) {
                        created.set(result);
                    }
                });
        assertNotNull(await(created));
        assertEquals("bob", created.get().user_name);
        // New User objects that share mAquaPaas check the stored credentials directly: the right
        // password logs in and a wrong one does not.
        assertTrue(new User(user.mAquaPaas, "bob", "pw-bob").login(true).isSuccess());
        assertFalse(new User(user.mAquaPaas, "bob", "wrong").login(true).isSuccess());
    }

    @Test
    public void favouriteAddedIsListedUpdatedAndDeleted() {
        FavoriteItemEx added = new FavoriteItemEx();
        // addFavItemSync fills the passed FavoriteItemEx from the server's answer, including the
        // id that the update and delete calls use.
        assertTrue(FavoriteRequest.addFavItemSync(user, FavoriteRequest.AddFavItemParam.builder().type("channel")
                .title("CCTV-1").build(), added, true).isSuccess());
        assertNotNull(added.favorite_item_id);

        // The update answers 200 with a body, while the delete below answers 204. A single listed
        // item with the new title shows the update replaced the entry instead of adding one.
        assertEquals(200, FavoriteRequest.updateFavItemSync(user, FavoriteRequest.UpdateFavItemParam.builder().type("channel")
                .favorite_item_id(added.favorite_item_id).title("CCTV-1 综合").build(), true).code);
        ArrayList<FavoriteItemEx> list = new ArrayList<>();
        assertTrue(FavoriteRequest.getFavItemListSync(user, FavoriteRequest.GetFavItemListParam.builder().type("channel").build(),
                FavoriteItemEx.class, list, true).isSuccess());
        assertEquals(1, list.size());
        assertEquals("CCTV-1 综合", list.get(0).title);

        assertEquals(204, FavoriteRequest.deleteFavItemSync(user, FavoriteRequest.DeleteFavItemParam.builder().type("channel")
                .favorite_item_id(added.favorite_item_id).build(), true).code);
        list.clear();
        // The result is not checked here; only the emptied list matters after the delete.
        FavoriteRequest.getFavItemListSync(user, FavoriteRequest.GetFavItemListParam.builder().type("channel").build(),
                FavoriteItemEx.class, list, true);
        assertTrue(list.isEmpty());
    }

    @Test
    public void favouriteAddedWithoutUrlStoresNoUrl() {
        FavoriteItemEx added = new FavoriteItemEx();
        assertTrue(FavoriteRequest.addFavItemSync(user, FavoriteRequest.AddFavItemParam.builder().type("asset")
                .title("川剧").build(), added, true).isSuccess());
        // A favourite added without a url reads back with url null, not an empty string.
        assertNull(added.url);
    }

    @Test
    public void userDataIsStoredReadAndDeleted() {
        // Storing a value answers 204 with no body. The value is then read through a UserDataItem
        // addressed by type and key, whose get fills item.value.
        assertEquals(204, UserDataRequest.setDataItemSync(user, UserDataRequest.SetDataItemParam.builder().app_key("key")
                .type("settings").key("volume").value("7").build(), true).code);
        UserDataItem item = new UserDataItem(user, "settings", "volume");
        assertTrue(item.get(true).isSuccess());
        assertEquals("7", item.value);

        assertEquals(204, UserDataRequest.deleteDataItemSync(user, UserDataRequest.DeleteDataItemParam.builder().app_key("key")
                .type("settings").key("volume").build(), true).code);
        // A fresh item is used so that no value cached from the earlier read can satisfy the
        // check.
        assertFalse(new UserDataItem(user, "settings", "volume").get(true).isSuccess());
    }

    @Test
    public void bundleThatNoSearchFindsIsListedFromItsConfigFile() {
        // The two null arguments are left unset. getAssetList(null) then yields exactly one
        // episode, named "1", which carries the bundle's id.
        GetBundleSubAsset bundle = new GetBundleSubAsset(user, "b9", "川剧折子戏", null, null);
        assertTrue(bundle.getList(true).isSuccess());
        ArrayList<Asset> episodes = bundle.getAssetList(null);
        assertEquals(1, episodes.size());
        assertEquals("1", episodes.get(0).displayname);
        assertEquals("b9", episodes.get(0).bundle_id);
    }

    @Test
    public void orderResultsReachTheHandlerAndLeaveTheProductUnpaid() throws Exception {
        Order order = new Order(user, "product", "premium", "of-premium-month", null);
        // create, confirm and cancel each return true once their request is started, and later
        // post what 0 to the handler. order.status is checked only after that message has been
        // taken.
        assertTrue(order.create(handler));
        assertEquals(0, nextMessage().what);
        assertEquals(Order.STATUS_CREATED, order.status);

        assertTrue(order.confirm(handler));
        assertEquals(0, nextMessage().what);
        assertEquals(Order.STATUS_CONFIRMED, order.status);

        CheckTicket check = new CheckTicket(user, "product", "premium", true);
        // After confirmation the ticket check still succeeds but finds no ticket, only the
        // offering that was ordered. So a confirmed order alone does not grant the product.
        assertTrue(check.check(null, true).isSuccess());
        assertNull(check.ticket);
        assertEquals("of-premium-month", check.offerings[0].offering_id);

        assertTrue(order.cancel(handler));
        assertEquals(0, nextMessage().what);
    }
}
