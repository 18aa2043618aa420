/*
 * Shows a two-line title: the starting notice, then the channel and programme names, where a null
 * name becomes an empty string. The focused first button hands the bean to the
 * OnChannelPlayListener, and the second button dismisses. The bean must not be null, since the
 * constructor reads it at once.
 */
package com.dalsaria.standard.live.dialog;

import android.content.Context;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;

/**
 * A subscribed programme starts (push): offers to switch to its channel.
 */
public class DialogChannelNotification extends BaseDialog {

    private OnChannelPlayListener onChannelPlayListener;

    public DialogChannelNotification(SubscribeChannelBean bean, Context context) {
        super(context);
        String channelName = bean.getChannelName() == null ? "" : bean.getChannelName();
        String epgName = bean.getEpgName() == null ? "" : bean.getEpgName();
        setTitle(context.getString(R.string.live_channel_starting) + "\n" + channelName + " " + epgName);
        // Does not dismiss on its own, so the play listener has to; with no listener set the click
        // does nothing.
        addButton(context.getString(R.string.fullplay_enter_live), v -> {
            if (onChannelPlayListener != null) {
                onChannelPlayListener.onChannelPlay(bean);
            }
        });
        addButton(context.getString(R.string.back_to_live), v -> dismiss());
    }

    public void setOnChannelPlayListener(OnChannelPlayListener listener) {
        this.onChannelPlayListener = listener;
    }

    /**
     * Receives the same bean the dialog was built with.
     */
    public interface OnChannelPlayListener {
        void onChannelPlay(SubscribeChannelBean channelBean);
    }
}
