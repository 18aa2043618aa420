/*
 * Shows membership plans as focusable rows, each with its current price, a struck-through old
 * price, a name, a description and an optional tag image. When a row gains focus, its position is
 * stored in selectIndex. If a listener is set and the user is logged in, the row's MemberTypeBean
 * is also passed to that listener. Every focus change then calls setChildSelectState, which
 * redraws the choose marks for the whole list. selectIndex is shared by all holders and starts at
 * 0, so the first row counts as chosen until another row gains focus.
 */
package com.dalsaria.standard.live.adapter.member;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.bean.MemberTypeBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.FontHelper;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class RechargeMemberAdapter extends CommonSeizeAdapter<MemberTypeBean> {

    private OnChooseMemberListener chooseMemberListener;
    /**
     * List whose attached children setChildSelectState walks. Its layout manager must be a
     * GridLayoutManager, because that method casts it to one.
     */
    private final RecyclerView rv;
    /**
     * Taken from the parent of the most recently created holder and used by every holder to load
     * tag images.
     */
    private Context mContext;
    /**
     * Source position of the row that last gained focus. It is kept after focus leaves, so
     * getSelectIndex and the mark still point at that row.
     */
    private int selectIndex;

    public RechargeMemberAdapter(RecyclerView rv) {
        this.rv = rv;
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new RechargeMemberViewHolder(parent);
    }

    public void setChooseMemberListener(OnChooseMemberListener chooseMemberListener) {
        this.chooseMemberListener = chooseMemberListener;
    }

    class RechargeMemberViewHolder extends BaseViewHolder {

        GonTextView tvMemberPrice;
        GonTextView tvOriginalCost;
        GonTextView tvMemberType;
        GonTextView tvMemberExplain;
        GonImageView ivMemberTag;

        public RechargeMemberViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_member_db_layout, parent, false));
            mContext = parent.getContext();
            tvMemberPrice = (GonTextView) itemView.findViewById(R.id.tv_member_price);
            tvOriginalCost = (GonTextView) itemView.findViewById(R.id.tv_original_cost);
            tvMemberType = (GonTextView) itemView.findViewById(R.id.tv_member_type);
            tvMemberExplain = (GonTextView) itemView.findViewById(R.id.tv_member_explain);
            ivMemberTag = (GonImageView) itemView.findViewById(R.id.iv_member_tag);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
            final int subSourcePosition = seizePosition.getSubSourcePosition();
            MemberTypeBean itemData = getItem(subSourcePosition);
            // TextUtils.isEmpty treats null and an empty tag alike, and either case skips the
            // image load.
            if (!TextUtils.isEmpty(itemData.getTag())) {
                LoadImageProxy.loadImage(mContext, itemData.getTag(), ivMemberTag);
            }
            tvMemberPrice.setText(itemData.getPrice());
            tvMemberPrice.setTypeface(FontHelper.getNumMedium());
            tvOriginalCost.setText("原价" + itemData.getOldPrice() + "元");
            // Draws the old price with a line through it.
            tvOriginalCost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvMemberType.setText(itemData.getName());
            tvMemberExplain.setText(itemData.getDescription());

            // The listener is set on every bind, so it uses this bind's position and item rather
            // than those of an earlier item the recycled holder showed. It runs on both gain and
            // loss: on gain the list holds focus and every mark hides, and when focus moves
            // outside the list the mark comes back at selectIndex.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    selectIndex = subSourcePosition;
                    if (chooseMemberListener != null && CommonSpUtil.isLogin()) {
                        chooseMemberListener.onChooseMember(itemData);
                    }
                }
                setChildSelectState();
            });
        }
    }

    /**
     * 列表无焦点时只显示当前选中项的选中标记，有焦点时全部隐藏
     */
    public void setChildSelectState() {
        boolean hasFocus = FocusUtil.getChildHaveFocus(rv);
        if (-1 < selectIndex) {
            // Child i is taken to show item i + firstVisibleIndex. With firstVisibleIndex 3 and
            // selectIndex 5, only child 2 shows its mark.
            int firstVisibleIndex = ((GridLayoutManager) rv.getLayoutManager()).getFirstVisibleIndex();

            for (int i = 0; i < rv.getChildCount(); i++) {
                // Each row layout needs an iv_choose_state view, since the result is used without
                // a null check.
                ImageView chooseIcon = (ImageView) rv.getChildAt(i).findViewById(R.id.iv_choose_state);
                if (hasFocus) {
                    chooseIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (i + firstVisibleIndex == selectIndex) {
                        chooseIcon.setVisibility(View.VISIBLE);
                    } else {
                        chooseIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 取得当前选择项的位置
     */
    public int getSelectIndex() {
        return selectIndex;
    }


    public interface OnChooseMemberListener {
        void onChooseMember(MemberTypeBean memberTypeBean);
    }
}
