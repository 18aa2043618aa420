/*
 * Backs the first-level channel-category menu, binding each category name into a focusable row and
 * showing a looping "playing" animation on rows whose category is marked as playing. Focus drives
 * selection: when a row gains focus, its position becomes selectIndex and the optional listener is
 * told of the focus change. While the play menu is shown, focus changes also re-mark the row at
 * selectIndex in the RecyclerView passed to the constructor. Callers read the result back through
 * getSelectIndex or getCurrentItem, and use getCurrentPlayIndex to find the row for a category id.
 */
package com.dalsaria.standard.live.view.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.LottieHelper;
import com.dalsaria.standard.live.view.GonLottieAnimationView;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class MenuFirstAdapter extends CommonSeizeAdapter<CommonChannelSortBean> {

    private final RecyclerView recyclerView;
    /**
     * Starts at 0. Bound rows overwrite it when they gain focus, and setSelectIndex can also set
     * it; losing focus never resets it.
     */
    private int selectIndex;//选中项
    /**
     * When true, every focus change on a row re-marks selectIndex in the RecyclerView through
     * FocusUtil.
     */
    private boolean isShowPlayMenuView;//是否显示一级菜单
    private OnChannelMenuFocusListener channelMenuFocusListener;

    public MenuFirstAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int type) {
        return new MenuFirstViewHolder(parent);
    }

    public void setChannelMenuFocusListener(OnChannelMenuFocusListener channelMenuFocusListener) {
        this.channelMenuFocusListener = channelMenuFocusListener;
    }

    public void setShowPlayMenuView(boolean showPlayMenuView) {
        isShowPlayMenuView = showPlayMenuView;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 获取播放的分类改变焦点
     */
    public int getCurrentPlayIndex(String mChannelCateId) {
        // Returns 0 for an empty id, an empty list or no match, so a miss cannot be told apart
        // from a hit on the first row; e.g. "c7" in ["c1","c7"] gives 1, and "c9" gives 0.
        if (TextUtils.isEmpty(mChannelCateId)) {
            return 0;
        }
        if (CollectionUtil.isEmpty(getList())) {
            return 0;
        }
        for (int i = 0; i < getList().size(); i++) {
            if (mChannelCateId.equals(getList().get(i).getCateId())) {
                return i;
            }
        }
        return 0;
    }

    public CommonChannelSortBean getCurrentItem() {
        // Guards the range 0..size-1; with 3 items, a selectIndex of -1 or 3 yields null instead
        // of throwing.
        if (selectIndex < 0 || getList() == null || selectIndex > getList().size() - 1) {
            return null;
        }
        return getList().get(selectIndex);
    }

    public interface OnChannelMenuFocusListener {
        void onChannelFocus(boolean isFocus, CommonChannelSortBean cateBean);
    }

    public class MenuFirstViewHolder extends BaseViewHolder {

        private GonLottieAnimationView lottieAnimationView;

        private DBTextView tv;

        public MenuFirstViewHolder(View parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_first_db_layout, (ViewGroup) parent, false));
            itemView.setFocusable(true);
            initView();
        }

        private void initView() {
            tv = (DBTextView) itemView.findViewById(R.id.item_menu_first_tv);

            lottieAnimationView = (GonLottieAnimationView) itemView.findViewById(R.id.item_menu_first_av);
            lottieAnimationView.setImageAssetsFolder(LottieHelper.getLottieImageFolder());
            lottieAnimationView.setAnimation(LottieHelper.loadLottieFile("playing.json"));
            // Integer.MAX_VALUE repeats keep the icon looping for as long as it is shown.
            lottieAnimationView.setRepeatCount(Integer.MAX_VALUE);
        }


        @Override
        public void onBindViewHolder(BaseViewHolder holder, SeizePosition seizePosition) {
            // The position within this sub-adapter's own list, which getItem needs; it is not the
            // absolute position in the combined RecyclerView.
            final int position = seizePosition.getSubSourcePosition();
            final CommonChannelSortBean item = getItem(position);
            if (!TextUtils.isEmpty(item.getName())) {
                tv.setText(item.getName());
            } else {
                tv.setText("");
            }
            // The tag carries the row position so code that only has the view can recover its
            // index.
            itemView.setTag(position);
            // The listener captures this bind's position and item, and each rebind replaces it, so
            // a recycled view reports its current item.
            itemView.setOnFocusChangeListener((v, isFocus) -> {
                        if (isFocus) {
                            selectIndex = position;
                        }
                        if (channelMenuFocusListener != null) {
                            channelMenuFocusListener.onChannelFocus(isFocus, item);
                        }
                        if (isShowPlayMenuView) {
                            // Uses selectIndex, not position, so a focus loss re-marks the last
                            // focused row rather than the one being left.
                            FocusUtil.setSelectRecyclerChildView(recyclerView, selectIndex);
                        }
                    }
            );
            showPlayingIcon(item.isPlay());
        }

        /**
         * Hiding with INVISIBLE rather than GONE keeps the icon's space, so the row text does not
         * shift as playback changes.
         */
        public void showPlayingIcon(boolean isShow) {
            if (isShow) {
                lottieAnimationView.playAnimation();
                lottieAnimationView.setVisibility(View.VISIBLE);
            } else {
                lottieAnimationView.pauseAnimation();
                lottieAnimationView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
