/*
 * A process-wide singleton owns at most one BroadcastReceiver. registerReceiver creates and
 * registers it once; unRegisterReceiver unregisters it and clears the reference, so a later
 * register starts fresh. Each broadcast reads the active network and posts a NetWorkStateEvent to
 * the default EventBus.
 */
package com.dalsaria.standard.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to the system's connectivity broadcast and posts a NetWorkStateEvent on every change
 * (BaseActivity turns it into onNetWorkConnected / onNetWorkDisconnected).
 */
public class ReceiverHelp {

    private static final ReceiverHelp INSTANCE = new ReceiverHelp();

    private BroadcastReceiver netWorkReceiver;

    public static ReceiverHelp get() {
        return INSTANCE;
    }

    public void registerReceiver(Context context) {
        // A second call while a receiver is held, or a null context, returns at once, so the
        // receiver is never registered twice.
        if (netWorkReceiver != null || context == null) {
            return;
        }
        netWorkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager or no active network counts as disconnected, so
                // the event carries false.
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                EventBus.getDefault().post(new NetWorkStateEvent(info != null && info.isConnected()));
            }
        };
        // The receiver is bound to this context, and unregistering has to go through a context
        // that knows it.
        context.registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterReceiver(Context context) {
        if (netWorkReceiver != null && context != null) {
            try {
                context.unregisterReceiver(netWorkReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered with this context
            }
        }
        // Cleared in every case, so the next registerReceiver call builds and registers a new
        // receiver.
        netWorkReceiver = null;
    }

    /**
     * Immutable event; connect is fixed at construction.
     */
    public static class NetWorkStateEvent {
        private final boolean connect;

        public NetWorkStateEvent(boolean connect) {
            this.connect = connect;
        }

        public boolean isConnect() {
            return connect;
        }
    }
}
