/*
 * Binds definition entries to rows and turns row clicks and focus changes into a setting update
 * plus listener callbacks. Each row shows the entry's name. A click stores the entry's id in the
 * definition setting, posts a play-setting event on the bus, and notifies the menu listener 200 ms
 * later. All rows share one listener, which is read when a callback fires, so it may be set after
 * binding.
 */
package com.dalsaria.standard.live.view.player.definition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.event.play.PlayVideoSettingEvent;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class DefinitionAdapter extends CommonSeizeAdapter<CommonConfigBean.DefinitionBean> {

    private final Context mContext;

    public DefinitionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup viewGroup, int i) {
        return new DefinitionViewHolder(viewGroup);
    }

    /**
     * Optional; every callback checks it for null, so rows still work when none is set.
     */
    private OnMenuListener onMenuListener;

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public interface OnMenuListener {
        void onFocusChange(boolean hasFocus);
        void onClickItem();
    }

    public class DefinitionViewHolder extends BaseViewHolder {
        private final TextView tvDefinitionTitle;
        private final ImageView ivChooseDefinition;

        /**
         * 构造函数
         *
         * @param parent parent
         */
        public DefinitionViewHolder(View parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.player_definition_item_db_layout, (ViewGroup) parent, false));
            this.tvDefinitionTitle = itemView.findViewById(R.id.tv_definition_title);
            this.ivChooseDefinition = itemView.findViewById(R.id.view_setting_rate_iv_definition_choose);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, SeizePosition seizePosition) {
            final CommonConfigBean.DefinitionBean item = getItem(seizePosition.getSubSourcePosition());
            // An empty or null name skips setText, so the text view keeps whatever it already
            // showed.
            if (!TextUtils.isEmpty(item.getName())) {
                tvDefinitionTitle.setText(item.getName());
            }
            itemView.setOnClickListener((v) -> {
                // The id is written into the shared setting before the event is posted, so
                // subscribers that read the setting see the new value. The listener call is posted
                // 200 ms later instead of running inside the click.
                ChannelSettingEnum.SETTING_DEFINITION.setContent(item.getId());
                RxBus2.get().post(new PlayVideoSettingEvent(ChannelSettingEnum.SETTING_DEFINITION));
                itemView.postDelayed(()->{
                    if (onMenuListener != null) {
                        onMenuListener.onClickItem();

                    }
                }, 200);

            });
            // Both gaining and losing focus are reported; the listener decides which one matters.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (onMenuListener != null) {
                    onMenuListener.onFocusChange(hasFocus);
                }
            });
        }
    }

}
