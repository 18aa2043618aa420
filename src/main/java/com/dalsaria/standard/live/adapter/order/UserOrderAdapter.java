/*
 * Lists a user's orders with product name, amount paid, formatted pay time and a status label, and
 * opens OrderDetailActivity for the order that is clicked. When a row gains focus, its source
 * position is stored in position, which getPosition returns. The click handler instead looks up
 * the item from the holder's current seize position at the moment of the click. A row whose item
 * is null is left unbound and ignores clicks.
 */
package com.dalsaria.standard.live.adapter.order;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.order.OrderDetailActivity;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.bean.UserOrderBean;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.view.XTextView;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

public class UserOrderAdapter extends CommonSeizeAdapter<UserOrderBean> {

    /**
     * Source position of the last row to gain focus; it stays 0 until any row has had focus.
     */
    private int position;

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new UserOrderViewHolder(parent);
    }

    /**
     * 用来获取position的方法.
     */
    public int getPosition() {
        return position;
    }

    class UserOrderViewHolder extends BaseViewHolder implements View.OnClickListener {

        GonTextView orderNameTv;

        GonTextView orderStatusTv;

        GonTextView orderPriceTv;

        XTextView orderPayTimeTv;

        public UserOrderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_order_db_layout, parent, false));
            orderNameTv = (GonTextView) itemView.findViewById(R.id.item_user_order_name_tv);
            orderStatusTv = (GonTextView) itemView.findViewById(R.id.item_user_order_status_tv);
            orderPriceTv = (GonTextView) itemView.findViewById(R.id.item_user_order_price_tv);
            orderPayTimeTv = (XTextView) itemView.findViewById(R.id.item_user_order_pay_time_tv);
            // Registered once per holder. onClick resolves the item at click time, so it still
            // matches after the holder is rebound to another order.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
            UserOrderBean orderBean = getItem(seizePosition.getSubSourcePosition());
            if (orderBean == null) {
                return;
            }
            orderNameTv.setText(orderBean.getProductName());
            orderPriceTv.setText("支付金额：" + orderBean.getPayprice() + "元  ");
            orderPayTimeTv.setNumRegular();
            orderPayTimeTv.setText(CalendarUtil.getFullYearTime(orderBean.getPaytime()));
            String text = "";
            // Status codes 0, 1 and 2 map to unpaid, paid and refunded labels; any other code
            // leaves the status text empty.
            switch (orderBean.getStatus()) {
                case 0:
                    text = "未支付";
                    break;
                case 1:
                    text = "支付成功";
                    break;
                case 2:
                    text = "退款";
                    break;
                default:
                    break;
            }
            orderStatusTv.setText(text);

            // Replaced on each bind, so it reads the position from this bind's seizePosition.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        position = seizePosition.getSubSourcePosition();
                    }
                }
            });
        }


        @Override
        public void onClick(View v) {
            UserOrderBean orderBean = getItem(getSeizePosition().getSubSourcePosition());
            if (orderBean == null) {
                return;
            }
            Intent intent = new Intent(v.getContext(), OrderDetailActivity.class);
            // Passing the bean as an extra requires UserOrderBean to be Parcelable or
            // Serializable.
            intent.putExtra("orderBean", orderBean);
            v.getContext().startActivity(intent);
        }
    }
}
