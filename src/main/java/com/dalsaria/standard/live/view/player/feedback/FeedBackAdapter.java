/*
 * Shows feedback phrases as focusable rows and posts a feedback event carrying a row's phrase when
 * it is clicked. It remembers the source position of the last focused row, which the settings view
 * reads to decide whether a left press leaves the grid. Right presses on the last row are stopped.
 */
package com.dalsaria.standard.live.view.player.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.event.feedback.FeedBackEvent;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

import org.greenrobot.eventbus.EventBus;

public class FeedBackAdapter extends CommonSeizeAdapter<String> {

    Context mContext;
    /**
     * Starts at 0 and is updated 300 ms after a row gains focus, so for that long it can still
     * point at the previously focused row.
     */
    private int selectPosition;

    public FeedBackAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup viewGroup, int i) {
        return new SettingFeedBackViewHolder(viewGroup);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 意见反馈条目
     */
    public class SettingFeedBackViewHolder extends BaseViewHolder  {
        private DBTextView feedback_bt;

        public SettingFeedBackViewHolder(View parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.feed_back_item_db_layout, (ViewGroup) parent, false));
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            initView();
        }

        private void initView() {
            feedback_bt = itemView.findViewById(R.id.feedback_bt);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, SeizePosition seizePosition) {
            final String item = getItem(seizePosition.getSourcePosition());
            if (!TextUtils.isEmpty(item)) {
                feedback_bt.setText(item);
            }
            // There is no action check, so both key-down and key-up of D-pad right are consumed on
            // the last row, and focus cannot move further right. Other keys, and any key on other
            // rows, return false for normal handling.
            itemView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (seizePosition.getPosition() == getItemCount()-1){
                        return true;
                    }
                }
                return false;
            });
            itemView.setTag(seizePosition.getPosition());
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus){
                    view.postDelayed(()->{
                        selectPosition = seizePosition.getSourcePosition();

                    },300);

                }
            });
            // Posts on the default EventBus with the phrase captured at bind time, so every
            // registered subscriber receives the same event object.
            itemView.setOnClickListener(view -> {
                FeedBackEvent feedBackEvent = new FeedBackEvent();
                feedBackEvent.setContent(item);
                feedBackEvent.setMessage("problem");
                EventBus.getDefault().post(feedBackEvent);
            });
        }
    }
}
