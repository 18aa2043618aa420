/*
 * Builds a signed WebSocket URL from the app credentials, device id, a timestamp and the stored
 * user token, then wraps a JWebSocketClient whose binary messages are decoded as JSON and
 * forwarded to the listener on the main thread. Each decoded binary message restarts a Timer that
 * sends a JSON ping every two minutes. On the same period the Timer checks whether the socket has
 * closed; if so it stops its timers and asks LongConnectManager to rebuild the connection. The
 * socket field sClient is shared by the socket callbacks, the Timer thread and callers. Once
 * disconnect nulls it, openConnect and both send methods return at once, so a new instance is
 * needed to connect again.
 */
package com.dalsaria.standard.live.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalsaria.standard.live.bean.WanMessage;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.MD5Util;
import com.dalsaria.standard.live.websocket.base.BaseWanClient;
import com.dalsaria.standard.live.websocket.client.JWebSocketClient;
import com.dalsaria.xlog.XLog;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class LiveWanClient extends BaseWanClient {

    public static final String TAG = LiveWanClient.class.getSimpleName();

    public static final String CMD_CONNECT = "connect";
    public static final String CMD_PING = "ping";
    public static final String CMD_MSG = "push_message";

    /**
     * 120 * 1000 = 120000 ms, so the first ping and the first closed-socket check run two minutes
     * after startHeartBeat, then every two minutes.
     */
    private static final int PING_TIME_INTERVAL = 120 * 1000;

    private static final String requestId = "live_sdk";
    /**
     * Passed to setConnectionLostTimeout, which the Java-WebSocket library reads in seconds, so
     * this is also two minutes.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 120;

    private static final String TO_WS_ID = "";
    private static final String ROOM_ID = "";

    private String appKey;
    private Timer heartBeatTimer; //心跳定时器
    private TimerTask heartBeatTask; //心跳
    private TimerTask netConnectTask; //检测网络
    /**
     * Server-assigned socket id, set through setWsId once the manager parses the connect reply;
     * every later ping sends it as from_ws_id.
     */
    private String wsId = "";
    private JWebSocketClient sClient;
    /**
     * Read once at construction and put into both the signature and the userid query parameter;
     * getUserToken returns this captured value even if the stored token changes later.
     */
    private String userToken;

    public LiveWanClient(String serverUrl, String appKey, String appSecret, String deviceId, long timestamp) {
        URI uri = null;
        try {
            this.appKey = appKey;
            this.userToken = CommonSpUtil.getToken();
            StringBuilder signTextBuilder = new StringBuilder();
            // The field order here is part of the signature: reordering, renaming or adding a
            // field changes the hashed text and so the sign value.
            signTextBuilder.append("appkey=").append(appKey);
            signTextBuilder.append("&appsecret=").append(appSecret);
            signTextBuilder.append("&deviceid=").append(deviceId);
            signTextBuilder.append("&timestamp=").append(timestamp);
            signTextBuilder.append("&userid=").append(userToken);
            signTextBuilder.append("");

            String signText = signTextBuilder.toString();
            // The sign is md5 of the text, then characters 8 to 23 of that result (substring(8,
            // 24) keeps 16 characters), then md5 again; a hash shorter than 24 characters would
            // make substring throw, and the catch would leave uri null.
            signText = MD5Util.md5(signText);
            signText = signText.substring(8, 24);
            signText = MD5Util.md5(signText);

            StringBuilder connectUrlBuilder = new StringBuilder();
            connectUrlBuilder.append(serverUrl);
            // The secret goes into the hash but not into the URL; the other four signed fields
            // travel as query parameters next to sign.
            connectUrlBuilder.append("?appkey=").append(appKey);
            connectUrlBuilder.append("&deviceid=").append(deviceId);
            connectUrlBuilder.append("&timestamp=").append(timestamp);
            connectUrlBuilder.append("&userid=").append(userToken);
            connectUrlBuilder.append("&sign=").append(signText);

            String connectUrl = connectUrlBuilder.toString();
            Log.d(TAG, "connectUrl: " + serverUrl);


            uri = new URI(connectUrl);
        } catch (Exception e) {
            Log.e("ChatWanClient", e.getMessage());
        }

        // Any failure above lands here with uri null, so sClient stays null and openConnect,
        // isOpen and the send methods all return early.
        if (uri == null) {
            Log.e(TAG, "server url is not find");
            return;
        }
        Log.d("lhb", uri.getHost() + "|" + uri.getPath());
        sClient = new JWebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // Called on the library's socket thread and not posted to the main thread, so the
                // manager's onServerConnected runs off the main thread.
                if (wanClientListener != null)
                    wanClientListener.onServerConnected();
                Log.d(TAG, "onOpen:" + Thread.currentThread());
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                super.onMessage(bytes);

                try {
                    // Decoding reads the buffer's remaining bytes and advances its position, so
                    // the bytes cannot be read again after this line.
                    final String msg = Charset.forName("utf-8").decode(bytes).toString();
                    Log.d(TAG, "onMessageReceived:" + msg);

                    WanMessage wanMessage = FastJsonUtil.getInstance().fromJson(msg, WanMessage.class);
                    Log.d(TAG, wanMessage.getCmd());

                    // Only connect and push_message are forwarded; other cmds are dropped but
                    // still restart the heartbeat below. Each delivery is posted to the main
                    // looper, so the listener runs on the main thread and parses the raw text
                    // again itself.
                    if (wanMessage.getCmd().equals(CMD_CONNECT)) {
                        if (wanClientListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    wanClientListener.onClientMessageReceive(msg);
                                }
                            });
                        }
                    } else if (wanMessage.getCmd().equals(CMD_MSG)) {

                        if (wanClientListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    wanClientListener.onClientMessageReceive(msg);
                                }
                            });
                        }

                    }

                    // Runs after each parsed binary message and reschedules both tasks, so the
                    // next ping comes two minutes after the latest incoming message; an exception
                    // above skips this and keeps the old schedule.
                    startHeartBeat();
                } catch (Exception e) {
                    Log.e(TAG, "onMessage: error" + e);
                }
            }

            @Override
            public void onMessage(String s) {
                Log.d(TAG, "onMessage: " + s);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "onClose:" + code + " " + reason);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        };
        sClient.setConnectionLostTimeout(CONNECT_TIMEOUT_SECONDS);
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void openConnect() {
        if (sClient == null) return;
        if (sClient.isOpen()) {
            sClient.reconnect();
        } else {
            sClient.connect();
        }
    }


    private void startHeartBeat() {
        Log.d(TAG, "startHeartBeat: ");
        // The Timer is created once and reused; its single background thread runs both the ping
        // task and the watchdog.
        if (heartBeatTimer == null)
            heartBeatTimer = new Timer();
        // Cancelling the previous tasks keeps exactly one ping task and one watchdog scheduled,
        // however many messages arrive.
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }
        heartBeatTask = new TimerTask() {
            @Override
            public void run() {
                // Copying the field to a local keeps disconnect from nulling sClient on another
                // thread between the check and the use.
                JWebSocketClient client = sClient;
                if (client != null && client.isOpen()) {
                    Log.d(TAG, "sendHeartMessage");
                    // The wsId argument is ignored by formatPingMessage, which reads the field, so
                    // the ping carries whatever setWsId last stored.
                    sendChatMessage(null, "PING", wsId);
                }
            }
        };
        heartBeatTimer.schedule(heartBeatTask, PING_TIME_INTERVAL, PING_TIME_INTERVAL);

        if (netConnectTask != null) {
            netConnectTask.cancel();
            netConnectTask = null;
        }
        netConnectTask = new TimerTask() {
            @Override
            public void run() {
                JWebSocketClient client = sClient;
                if (client != null) {
                    XLog.i(TAG, "openState" + client.isOpen());
                    XLog.i(TAG, "closeState " + client.isClosed());
                    // Only a closed socket triggers recovery; a socket still connecting or closing
                    // is left for the next check two minutes later.
                    if (client.isClosed()) {
                        Log.d(TAG, "try connect");
                        // All three are cancelled before the retry, so this client stops pinging
                        // and checking; if the network is available the manager then disconnects
                        // it and builds a new LiveWanClient.
                        if (netConnectTask != null)
                            netConnectTask.cancel();
                        if (heartBeatTask != null)
                            heartBeatTask.cancel();
                        if (heartBeatTimer != null)
                            heartBeatTimer.cancel();
                        LongConnectManager.getInstance().retryConnect();
                    }
                }

            }
        };
        heartBeatTimer.schedule(netConnectTask, PING_TIME_INTERVAL, PING_TIME_INTERVAL);
    }

    @Override
    public void sendMessageData(Object dataObj, String roomId) {
        sendMessage(dataObj, "SEND", roomId);
    }


    public boolean isOpen() {

        if (sClient != null) {
            return sClient.isOpen();
        }

        return false;
    }

    @Override
    public void disconnect() {
        sendMessage(null, "LEAVE", null);
        if (sClient != null) {
            sClient.close();
            // Nulling the field makes this instance single-use: openConnect and all sends return
            // early from now on.
            sClient = null;
        }

        // Cancelling the tasks and the Timer ends the Timer thread, so neither the ping task nor
        // the watchdog fires for a closed client.
        if (netConnectTask != null) {
            netConnectTask.cancel();
        }

        if (heartBeatTask != null) {
            heartBeatTask.cancel();
        }

        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
    }

    private void sendMessage(Object msg, String instruction, String wsId) {
        if (sClient == null) {
            return;
        }

        if (sClient.isOpen()) {
            try {
                String msgText = formatSendingMessage(msg, instruction, wsId);
                if (msgText == null || msgText.isEmpty()) return;
                // Sent as a binary frame, the same kind of frame onMessage(ByteBuffer) decodes on
                // the receiving side of this class.
                sClient.send(msgText.getBytes());
                Log.d("yl", this.getClass().getName() + "-----------sendMessage: " + msgText);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from the Timer thread; unlike sendMessage it works on a local copy of sClient, and it
     * does not check the text for null because its only caller passes PING, which always formats
     * to a string.
     */
    private void sendChatMessage(WanMessage msg, String instruction, String wsId) {
        JWebSocketClient client = sClient;
        if (client == null) {
            return;
        }

        if (client.isOpen()) {
            try {
                String msgText = formatSendingMessage(msg, instruction, wsId);
                client.send(msgText.getBytes());
                Log.d("yl", this.getClass().getName() + "-----------sendMessage: " + msgText);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    // Only PING is supported; any other instruction produces no message
    private String formatSendingMessage(Object msg, String instruction, String wsId) throws Exception {
        String msgText;

        switch (instruction) {
            case "PING":
                msgText = formatPingMessage();
                break;
            default:
                msgText = null;
                break;
        }

        return msgText;
    }

    /**
     * The ping is a JSON object with cmd ping, the app key, request id live_sdk and the current
     * wsId as from_ws_id, plus an empty data object; the other id fields come from fixed
     * constants.
     */
    private String formatPingMessage() throws Exception {

        JSONObject node = new JSONObject();
        node.put("cmd", CMD_PING);
        node.put("appkey", appKey);
        node.put("request_id", requestId);
        node.put("to_ws_id", TO_WS_ID);
        node.put("from_room_id", ROOM_ID);
        node.put("to_room_id", ROOM_ID);
        node.put("from_ws_id", wsId);
        JSONObject data = new JSONObject();
        node.put("data", data);

        return node.toString();
    }

    public String getUserToken() {
        return userToken;
    }
}
