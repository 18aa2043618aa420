/*
 * A confirmation dialog with two buttons. The first is focused because it is added first, and it
 * runs the listener given to setOnOKListener; the second just dismisses. The title is set only by
 * setOnOKListener, so that call must come before showing, or the title row stays empty.
 */
package com.dalsaria.standard.live.dialog;

import android.content.Context;
import android.view.View;

import com.dalsaria.standard.live.R;

/**
 * Asks before removing a channel from the favourites.
 */
public class DialogCancelCollect extends BaseDialog {

    /**
     * Null until setOnOKListener is called, and a click before then does nothing; the OK click
     * does not dismiss, so the listener must.
     */
    private View.OnClickListener onOKListener;

    public DialogCancelCollect(Context context) {
        super(context);
        addButton(context.getString(R.string.setting_cancel_favorite), v -> {
            if (onOKListener != null) {
                onOKListener.onClick(v);
            }
        });
        addButton(context.getString(R.string.back_to_live), v -> dismiss());
    }

    public void setOnOKListener(String channelName, View.OnClickListener listener) {
        this.onOKListener = listener;
        // A null channel name gives a title that starts with a space.
        setTitle((channelName == null ? "" : channelName) + " " + getContext().getString(R.string.setting_cancel_favorite) + "?");
    }
}
