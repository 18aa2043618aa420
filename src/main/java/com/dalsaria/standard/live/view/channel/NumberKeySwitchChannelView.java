/*
 * Shows the channel number a viewer types on the remote and switches channel once they stop
 * typing. Each digit goes through onInputNumber, which edits the number shown on screen and
 * restarts a two-second timer. When the timer fires, delaySwitchRunnable loads the channel list
 * for the configured all-channels category and looks for a channel whose number matches. The
 * registered OnSwitchChannelCallBack gets the matching channel, or null after a toast if none
 * matches. The pending lookup is dropped when the view is detached.
 */
package com.dalsaria.standard.live.view.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dalsaria.gonzalez.layout.GonConstraintLayout;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.util.ChannelDBCacheUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FontHelper;
import com.dalsaria.standard.live.util.ToastUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Description：直接按数字键的引起的换台，如确定
 */

public class NumberKeySwitchChannelView extends GonConstraintLayout {

    private final GonTextView tvChannelNumber;

    /**
     * Digits typed so far. Each input rebuilds it from the displayed text, and the delayed lookup
     * parses it when it runs.
     */
    private String currentChannelNumber;

    private final ChannelDBCacheUtil channelDBCacheUtil;

    private OnSwitchChannelCallBack onSwitchChannelCallBack;

    public NumberKeySwitchChannelView(Context context) {
        this(context, null);
    }

    public NumberKeySwitchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.number_key_switch_channel_view_db_layout, this);
        tvChannelNumber = findViewById(R.id.number_key_switch_channel_view_tv_channel_number);
        tvChannelNumber.setTypeface(FontHelper.getNumMedium());
        channelDBCacheUtil = ChannelDBCacheUtil.getInstance();
    }

    /**
     * Appends the digit to the number already shown, so a later key continues that number until
     * four digits are reached. The text view is not cleared here.
     */
    public void onInputNumber(int number) {
        currentChannelNumber = tvChannelNumber.getText().toString();
        // A full four-digit number starts over with the new digit: "1234" followed by 7 gives "7",
        // while "123" followed by 4 gives "1234".
        if (currentChannelNumber.length() >= 4) {
            currentChannelNumber = Integer.toString(number);
        } else {
            currentChannelNumber = currentChannelNumber + number;
        }

        if (!TextUtils.isEmpty(currentChannelNumber)) {
            // Drops one leading zero once a second digit arrives, so "0" then 5 shows "5". A lone
            // "0" stays as it is.
            if (currentChannelNumber.length() > 1 && "0".equals(Character.toString(currentChannelNumber.charAt(0)))) {
                currentChannelNumber = currentChannelNumber.substring(1);
            }
        }
        tvChannelNumber.setText(currentChannelNumber);
        tvChannelNumber.removeCallbacks(delaySwitchRunnable);
        // Each key press cancels the pending switch and schedules it again, so the lookup runs two
        // seconds after the last digit.
        tvChannelNumber.postDelayed(delaySwitchRunnable, 2000L);
    }

    /**
     * Runs only while a callback is set. The lookup result arrives through the lambda passed to
     * getChannelListByCateId.
     */
    Runnable delaySwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (onSwitchChannelCallBack != null) {
                // Falls back to an empty category id when no config bean is stored.
                String cateId = CommonSpUtil.getConfigBean() != null ? CommonSpUtil.getConfigBean().getAllCategoryId() : "";
                // The lookup is bound to the host's lifecycle, so the view's context must be an
                // RxAppCompatActivity, or the cast throws.
                channelDBCacheUtil.getChannelListByCateId((RxAppCompatActivity) getContext(), cateId,
                    channels -> {
                        // Reads the field when the result arrives, so it uses the latest digits
                        // shown. Leading zeros are already stripped, and four digits always fit in
                        // an int.
                        int number = Integer.parseInt(currentChannelNumber);
                        boolean hasChannel = false;
                        if (!CollectionUtil.isEmpty(channels)) {
                            for (ChannelDetailBean channelBean : channels) {
                                // Only the first channel whose number matches is passed on.
                                if (channelBean.getNum() == number) {
                                    hasChannel = true;
                                    onSwitchChannelCallBack.onNumberSwitchCallBack(channelBean);
                                    break;
                                }
                            }
                        }
                        if (!hasChannel) {
                            ToastUtils.show(R.string.execute_number_search_current_channel_no_program);
                            // A null channel tells the listener that no channel has the typed
                            // number. This also happens when the channel list is empty.
                            onSwitchChannelCallBack.onNumberSwitchCallBack(null);
                        }
                    });
            }
        }
    };

    public void setOnSwitchChannelCallBack(OnSwitchChannelCallBack onSwitchChannelCallBack) {
        this.onSwitchChannelCallBack = onSwitchChannelCallBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending lookup so no switch fires after the view has left the window.
        tvChannelNumber.removeCallbacks(delaySwitchRunnable);
    }

    public interface OnSwitchChannelCallBack {

        /**
         * Receives the matched channel, or null when no channel in the list has the typed number.
         */
        void onNumberSwitchCallBack(ChannelDetailBean channelBean);
    }
}
