/*
 * Shows setting options as buttons and keeps a chosen mark on them in step with clicks. Focus
 * changes and clicks go to OnMenuSettingListener along with the item's source position and bean. A
 * click first writes the item's title into its setting enum. When setSettingData has supplied data
 * with a choose view, the click then rewrites the isChooseIcon flag of every item in the list and
 * updates the icons of rows attached to recyclerView. Rows that are not attached pick up the new
 * flag when they are next bound.
 */
package com.dalsaria.standard.live.adapter.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.palaemon.view.DBButton;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.bean.ChannelSettingSortBean;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class MenuSettingAdapter extends CommonSeizeAdapter<ChannelSettingSortBean.ChannelSettingBean> {

    /**
     * Used only to find attached holders when a click refreshes the choose icons.
     */
    private final RecyclerView recyclerView;
    private OnMenuSettingListener onMenuSettingListener;

    /**
     * Null until setSettingData is called; while it is null, clicks leave every choose flag
     * unchanged.
     */
    private ChannelSettingSortBean settingData;

    public MenuSettingAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new MenuSettingViewHolder(parent);
    }

    public void setSettingData(ChannelSettingSortBean settingData) {
        this.settingData = settingData;
    }

    class MenuSettingViewHolder extends BaseViewHolder {

        private final DBButton dbSettingButton;
        private final GonImageView ivSettingChoose;

        public MenuSettingViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_btn_layout_db_layout, parent, false));
            dbSettingButton = (DBButton) itemView.findViewById(R.id.btn_setting_title);
            ivSettingChoose = (GonImageView) itemView.findViewById(R.id.iv_setting_choose);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
            final int subSourcePosition = seizePosition.getSubSourcePosition();
            ChannelSettingSortBean.ChannelSettingBean channelSettingBean = getItem(subSourcePosition);
            dbSettingButton.setText(channelSettingBean.getTitle());
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (onMenuSettingListener != null) {

                    onMenuSettingListener.onMenuBtnFocus(subSourcePosition, hasFocus, channelSettingBean);
                }
            });

            // Rebinding sets the icon from the bean flag, which a click on any row may have
            // changed.
            ivSettingChoose.setVisibility(channelSettingBean.isChooseIcon() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(v -> {
                // Runs before the listener, so the listener already sees the title stored in the
                // enum.
                channelSettingBean.getSettingEnum().setContent(channelSettingBean.getTitle());
                if (onMenuSettingListener != null) {
                    onMenuSettingListener.onMenuBtnClick(v, subSourcePosition, channelSettingBean);
                }

                // Marks update only when the data has a choose view and the list is non-empty.
                if (settingData != null && settingData.isHaveChooseView() && !CollectionUtil.isEmpty(getList())) {
                    int selectType = channelSettingBean.getSettingEnum().getType();
                    int adapterPosition = getAdapterPosition();
                    // Adapter position of this source's first item: the holder's overall position
                    // minus its position within the source. For example 7 - 2 = 5, so list item i
                    // sits at adapter position 5 + i.
                    int firstPosition = adapterPosition - subSourcePosition;
                    for (int i = 0; i < getList().size(); i++) {
                        ChannelSettingSortBean.ChannelSettingBean settingBean = getList().get(i);
                        GonImageView gonImageView = null;
                        // Only attached holders are found. For an item that is not attached
                        // the lookup returns null, and only the bean flag changes.
                        RecyclerView.ViewHolder holder = adapterPosition == RecyclerView.NO_POSITION
                                ? null : recyclerView.findViewHolderForAdapterPosition(firstPosition + i);
                        if (null != holder) {
                            gonImageView = (GonImageView) holder.itemView.findViewById(R.id.iv_setting_choose);
                        }
                        // For the definition setting, only the item whose id equals the clicked id
                        // gets the mark. Because equals is called on each item's id, no id in the
                        // list may be null.
                        if (selectType == ChannelSettingEnum.SETTING_DEFINITION.getType()) {
                            if (settingBean.getId().equals(channelSettingBean.getId())) {
                                settingBean.setChooseIcon(true);
                                if (null != gonImageView) {
                                    gonImageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                settingBean.setChooseIcon(false);
                                if (null != gonImageView) {
                                    gonImageView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // For any other setting type the mark follows the enum type, so every
                            // item sharing the clicked item's type is marked and the rest are
                            // cleared.
                            if (settingBean.getSettingEnum().getType() == channelSettingBean.getSettingEnum().getType()) {
                                settingBean.setChooseIcon(true);
                                if (null != gonImageView) {
                                    gonImageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                settingBean.setChooseIcon(false);
                                if (null != gonImageView) {
                                    gonImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

            });
        }
    }


    public void setOnMenuSettingListener(OnMenuSettingListener onMenuSettingListener) {
        this.onMenuSettingListener = onMenuSettingListener;
    }

    /**
     * Both callbacks receive source positions within this adapter's list, not overall adapter
     * positions.
     */
    public interface OnMenuSettingListener {
        void onMenuBtnFocus(int postion, boolean hasFocus, ChannelSettingSortBean.ChannelSettingBean channelSettingBean);

        void onMenuBtnClick(View v, int postion, ChannelSettingSortBean.ChannelSettingBean channelSettingBean);
    }
}
