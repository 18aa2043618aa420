/*
 * Keeps one process-wide long connection: openWebSocket fetches a server timestamp over HTTP, then
 * builds a LiveWanClient with it, attaches a listener and opens the socket. The listener turns
 * server commands into app state: the connect reply yields a socket id that is uploaded with the
 * device id and stored for pings. Push messages are routed by their action into RxBus2 user-state
 * events or a forced logout. The isInit flag guards against reopening; it becomes true only when a
 * socket opens, and a failed timestamp request, retryConnect, disConnect or setInit(false) clears
 * it. LiveWanClient's watchdog calls retryConnect when its socket closes, which loops back into
 * openWebSocket.
 */
package com.dalsaria.standard.live.websocket;

import android.text.TextUtils;
import android.util.Log;

import com.dalsaria.edeviceid.LogUtil;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.SubscribeLocationBean;
import com.dalsaria.standard.live.bean.WanMessage;
import com.dalsaria.standard.live.constant.SocketConstant;
import com.dalsaria.standard.live.event.play.SingleOutLoginEvent;
import com.dalsaria.standard.live.event.vip.UserStateChangeEvent;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.TimeStampResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.NetworkUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.websocket.callback.WanClientListener;
import com.dalsaria.xlog.XLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LongConnectManager {

    /**
     * Eagerly created singleton; its state is touched by main-thread HTTP callbacks, by the socket
     * thread through onServerConnected and by the Timer thread through retryConnect.
     */
    private static final LongConnectManager ourInstance = new LongConnectManager();
    /**
     * True only from a socket open until the next reset; while it is false, openWebSocket
     * proceeds, even while a timestamp request is still pending.
     */
    private boolean isInit;
    private LiveWanClient liveWanClient;
    private final String TAG = "longConnectManager";
    private boolean isDebug;

    public static LongConnectManager getInstance() {
        return ourInstance;
    }

    private LongConnectManager() {
    }

    public void openWebSocket() {
        // Once a socket has opened this returns at once, so callers must clear isInit
        // (retryConnect, disConnect or setInit) to force a new connection.
        if (isInit) {
            XLog.i("--websocket--", "current isConnect:");
            return;
        }
        // The old client is disconnected before the timestamp request, so isConnect reports false
        // until the new socket opens.
        if (liveWanClient != null)
            liveWanClient.disconnect();

        // Every open resets isDebug, so an earlier setDebug(true) does not change the secret and
        // URLs chosen below; the app key is always looked up with false.
        isDebug = false;
        String appKey = SocketConstant.getSocketKey(false);
        String secret = SocketConstant.getSocketSecret(isDebug);
        String connectUrl = SocketConstant.getConnectUrl(isDebug);
        // The timestamp endpoint receives the app key as a query parameter; the timestamp it
        // returns is the one the socket sign is computed with.
        String timeStampUrl = SocketConstant.getTimeStampUrl(isDebug) + "?appkey=" + appKey;
        XLog.i(TAG, "timeStampUrl" + timeStampUrl);
        HttpRequest.getInstance()
                .getApiService(HttpService.class)
                .getWebSocketTimeStamp(timeStampUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<TimeStampResponse>() {
                    @Override
                    protected void onResult(TimeStampResponse timeStampResponse) {
                        // Only a 200 status with non-null meta and data builds a client; any other
                        // response leaves no new client, leaves isInit unchanged and starts no
                        // retry.
                        if (timeStampResponse != null && timeStampResponse.getMeta() != null && timeStampResponse.getMeta().getStatus_code() == 200 && timeStampResponse.getData() != null) {
                            XLog.i(TAG, "onResult:1123 " + FastJsonUtil.getInstance().toJson(timeStampResponse));
                            // Read once per open and captured by the listener, so uploadWs reports
                            // the same device id that was signed into the URL.
                            final String id = DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext());
                            // A call made while this one was pending has built a client meanwhile.
                            if (liveWanClient != null)
                                liveWanClient.disconnect();
                            liveWanClient = new LiveWanClient(connectUrl,
                                    appKey,
                                    secret,
                                    id, timeStampResponse.getData().getTimestamp());
                            liveWanClient.setDebug(DalsaRiaLive.getInstance().isDebug());
                            liveWanClient.setWanClientListener(new WanClientListener() {
                                @Override
                                public void onClientMessageReceive(String msg) {
                                    try {
                                        XLog.i(TAG, "onClientMessageReceive:" + msg);
                                        WanMessage wanMessage = FastJsonUtil.getInstance().fromJson(msg, WanMessage.class);
                                        Object data = wanMessage.getData();
                                        switch (wanMessage.getCmd()) {
                                            case LiveWanClient.CMD_CONNECT:
                                                // data is turned back into text and parsed as
                                                // WsData; the id is then sent to the server through
                                                // uploadWs, stored in LiveDataInstance and given to
                                                // the client, where it becomes from_ws_id of every
                                                // later ping.
                                                WanMessage.WsData wsData = FastJsonUtil.getInstance().fromJson(data.toString(), WanMessage.WsData.class);
                                                String wsId = wsData.getWs_id();
                                                XLog.i(TAG, "onClientMessageReceive: wsId = " + wsData.getWs_id());
                                                uploadWs(wsId, id);
                                                LiveDataInstance.getInstance().setWsId(wsId);
                                                liveWanClient.setWsId(wsId);
                                                break;
                                            case LiveWanClient.CMD_MSG:
                                                // data is reserialized to JSON so org.json can read
                                                // it; a missing action makes getString throw and
                                                // drops the message, while a missing wsData becomes
                                                // an empty string before parsing.
                                                JSONObject jsonObject = new JSONObject(FastJsonUtil.getInstance().toJson(data));
                                                String action = jsonObject.getString("action");
                                                String wsDataJson = jsonObject.has("wsData") ? jsonObject.getString("wsData") : "";
                                                // The events differ by their integer code: 1 for pay
                                                // with no payload, 3 with the subscribed channel, 4
                                                // with the subscribed location.
                                                if ("pay".equals(action)) {
                                                    RxBus2.get().post(new UserStateChangeEvent(1));
                                                } else if ("subscribe".equals(action)) {
                                                    SubscribeChannelBean pushSubscribeChannel = FastJsonUtil.getInstance().fromJson(wsDataJson, SubscribeChannelBean.class);
                                                    RxBus2.get().post(new UserStateChangeEvent(3, pushSubscribeChannel));
                                                } else if ("xcxposition".equals(action)) {
                                                    SubscribeLocationBean pushSubscribeLocation = FastJsonUtil.getInstance().fromJson(wsDataJson, SubscribeLocationBean.class);
                                                    RxBus2.get().post(new UserStateChangeEvent(4, pushSubscribeLocation));
                                                } else if ("login".equals(action)) {
                                                    // The login action clears the stored token, user
                                                    // info and OS login user id before notifying anyone,
                                                    // so handlers of the event already see the user as
                                                    // logged out.
                                                    CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
                                                    CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
                                                    CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, "");
                                                    //回发3方用户登录事件
                                                    SingleOutLoginEvent singleOutLoginEvent = FastJsonUtil.getInstance().fromJson(wsDataJson, SingleOutLoginEvent.class);
                                                    if (singleOutLoginEvent == null) {
                                                        // If wsData was empty or did not parse, an event
                                                        // built from an empty JSON object is used, so the
                                                        // message check and the post below work on an
                                                        // object.
                                                        singleOutLoginEvent = FastJsonUtil.getInstance().fromJson("{}", SingleOutLoginEvent.class);
                                                    }
                                                    if (!TextUtils.isEmpty(singleOutLoginEvent.getMsg())) {
                                                        ToastUtils.show(singleOutLoginEvent.getMsg());
                                                    }
                                                    // Posted sticky, so an EventBus subscriber that
                                                    // registers later still receives the most recent
                                                    // logout event.
                                                    EventBus.getDefault().postSticky(singleOutLoginEvent);
                                                }
                                                break;
                                            case LiveWanClient.CMD_PING:
                                                break;
                                            default:

                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.e(TAG, e.toString());

                                    }


                                }

                                @Override
                                public void onServerConnected() {
                                    // Called on the socket thread from LiveWanClient.onOpen; from
                                    // here on openWebSocket returns early until something clears
                                    // the flag.
                                    isInit = true;
                                    XLog.i(TAG, "onServerConnected: ");

                                }
                            });
                            liveWanClient.openConnect();
                        }

                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        // Clearing the flag lets a later openWebSocket try again; this callback
                        // starts no retry itself.
                        isInit = false;
                        XLog.i(TAG, "onError: " + e.getLocalizedMessage());
                    }
                });

    }

    /**
     * Sets the openWebSocket guard directly, bypassing the socket callbacks that normally set and
     * clear it.
     */
    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * Called from LiveWanClient's watchdog on its Timer thread once the socket is closed. Without
     * network nothing happens here, and because the watchdog cancelled its own timer first, that
     * client makes no further check or call.
     */
    public void retryConnect() {
        if (NetworkUtil.isNetworkAvailable()) {
            Log.i(TAG, "reConnect: ");
            isInit = false;
            openWebSocket();
        }
    }

    /**
     * Reports the socket id together with the device id; the outcome is only logged, so a failed
     * upload is not retried.
     */
    public void uploadWs(String wsId, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wsid", wsId);
        params.put("deviceid", deviceId);
        HttpRequest.getInstance()
                .getApiService(HttpService.class)
                .uploadWsId(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse>() {
                    @Override
                    protected void onResult(BaseHttpResponse baseHttpResponse) {
                        XLog.i(TAG, "onResult: uploadws Success" + baseHttpResponse.getCode());
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        XLog.i(TAG, "onResult: uploadws fail" + e.getLocalizedMessage());
                    }
                });
    }

    //断开连接
    public void disConnect() {
        // The client object is kept after disconnect, so isSameUser can still compare against its
        // token while isConnect reports false.
        if (liveWanClient != null) {
            liveWanClient.disconnect();
        }
        isInit = false;
    }

    //是否已经连接
    public boolean isConnect() {
        if (liveWanClient != null) {
            return liveWanClient.isOpen();
        }
        return false;
    }


    // 判断当前连接的是否是同一个用户的webSocket
    public boolean isSameUser(String userToken) {
        if (liveWanClient != null) {
            if (!TextUtils.isEmpty(userToken)) {
                return userToken.equals(liveWanClient.getUserToken());
            }
        }
        return false;
    }

    /**
     * Reflects the value forced in openWebSocket, so it is false after any open, whatever setDebug
     * set before.
     */
    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
