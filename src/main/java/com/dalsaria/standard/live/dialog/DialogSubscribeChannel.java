/*
 * A confirmation for a subscription. The title names the programme already subscribed, when known,
 * above the label and the requested programme. The focused first button runs the listener from
 * setOnSubscribeListener and the second dismisses. The request must not be null; the subscribed
 * bean may be.
 */
package com.dalsaria.standard.live.dialog;

import android.content.Context;
import android.view.View;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;

/**
 * The server asked to confirm a subscription (code 106), e.g. replacing another one at that
 * time: names the programme and resends on OK.
 */
public class DialogSubscribeChannel extends BaseDialog {

    private View.OnClickListener onSubscribeListener;

    public DialogSubscribeChannel(SubscribeChannelBean subscribed, SubscribeChannelRequest request, Context context) {
        super(context);
        // Example: subscribed programme "News" and requested "Film" give "News\n" + label + "
        // Film"; with no subscribed name the title is a single line.
        String current = subscribed != null && subscribed.getEpgName() != null ? subscribed.getEpgName() + "\n" : "";
        setTitle(current + context.getString(R.string.live_order_program) + " " + (request.getEpgName() == null ? "" : request.getEpgName()));
        // Reuses the title's label string; the click neither dismisses nor resends by itself,
        // leaving both to the listener, and does nothing when none is set.
        addButton(context.getString(R.string.live_order_program), v -> {
            if (onSubscribeListener != null) {
                onSubscribeListener.onClick(v);
            }
        });
        addButton(context.getString(R.string.back_to_live), v -> dismiss());
    }

    public void setOnSubscribeListener(View.OnClickListener listener) {
        this.onSubscribeListener = listener;
    }
}
