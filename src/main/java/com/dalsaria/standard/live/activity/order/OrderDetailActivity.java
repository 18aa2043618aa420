/*
 * Shows one order passed in the launching Intent under the "orderBean" extra and, when that order
 * is flagged for an invoice, a QR code that encodes an invoice URL. initData relies on the views
 * bound in initView and fills them from the order, the cached config and the cached user info. It
 * then hands the lower block to setQrCode or hideQrCodeLayout. showQrCodeLayout and
 * hideQrCodeLayout switch the divider and the code block together and move the detail column
 * between left and centre alignment. configBean, read in initData, later supplies the invoice
 * intro text.
 */
package com.dalsaria.standard.live.activity.order;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.activity.BaseActivity;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserOrderBean;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.ResUtil;

public class OrderDetailActivity extends BaseActivity {
    GonTextView tvOrderNo, tvContinue, tvPayMoney, tvBuyDate, tvVipEndTime, tvProductName;

    /**
     * Read from the Intent in initData; null when the extra is absent, in which case every text
     * view keeps its layout default.
     */
    private UserOrderBean orderBean;
    /**
     * Set only inside initData's non-null order branch; showQrCodeLayout handles a null value by
     * hiding the intro text.
     */
    private CommonConfigBean configBean;

    private GonTextView tvGoodsType;
    private GonView ivDividerLine;
    private GonLinearLayout llOrderDetail;
    private GonImageView ivQrCode;
    private GonRelativeLayout rlCode;
    private GonTextView tvInvoiceIntro;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail_db_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        tvProductName = findViewById(R.id.tv_product_name);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvContinue = findViewById(R.id.tv_continue);
        tvPayMoney = findViewById(R.id.tv_pay_money);
        tvBuyDate = findViewById(R.id.tv_buy_date);
        tvVipEndTime = findViewById(R.id.tv_vip_end_time);
        ivDividerLine = findViewById(R.id.order_detail_divider_line);
        llOrderDetail = findViewById(R.id.order_detail_ll);
        ivQrCode = findViewById(R.id.order_detail_qr_code);
        rlCode = findViewById(R.id.order_detail_rl_code);
        tvInvoiceIntro = findViewById(R.id.order_detail_invoice_intro);
        tvGoodsType = findViewById(R.id.tv_goods_type);
    }

    @Override
    protected void initData() {
        // getSerializableExtra returns null for a missing key, which sends control to the else
        // branch that just hides the QR block.
        orderBean = (UserOrderBean) getIntent().getSerializableExtra("orderBean");
        if (orderBean != null) {
            // 发票二维码详情文案
            configBean = CommonSpUtil.getConfigBean();
            if (!TextUtils.isEmpty(orderBean.getOrderno())) {
                tvOrderNo.setText(orderBean.getOrderno());
            }
            if (!TextUtils.isEmpty(orderBean.getProductName())) {
                tvProductName.setText(orderBean.getProductName());
            }
            // The goods-type label reuses the product name, under the same empty check as the line
            // above.
            if (!TextUtils.isEmpty(orderBean.getProductName())) {
                tvGoodsType.setText(orderBean.getProductName());
            }
            // The price is appended to "元" through string concatenation, with no formatting of its
            // own.
            tvPayMoney.setText(orderBean.getPayprice() + "元");
            // Unlike the VIP end time below, paytime is passed to CalendarUtil without scaling.
            tvBuyDate.setText(CalendarUtil.getFullYearTime(orderBean.getPaytime()));
            UserInfoBean userInfo = CommonSpUtil.getUserInfo();
            if (userInfo != null) {
                // vetime is multiplied by 1000, and the long literal keeps the product in long
                // arithmetic so a large value cannot overflow int.
                tvVipEndTime.setText(CalendarUtil.getFullYearTime(userInfo.getVetime() * 1000L));
            }
            // Only invoice orders try to build a QR code; all others get the centred layout
            // without the divider.
            if (orderBean.getInvoice()) {
                setQrCode();
            } else {
                hideQrCodeLayout();
            }
        } else {
            hideQrCodeLayout();
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Hides the divider and code area and centres the detail column, so the order text stays
     * balanced when no code is shown.
     */
    private void hideQrCodeLayout() {
        ivDividerLine.setVisibility(View.GONE);
        rlCode.setVisibility(View.GONE);
        llOrderDetail.setGravity(Gravity.CENTER);
    }

    private void showQrCodeLayout() {
        ivDividerLine.setVisibility(View.VISIBLE);
        rlCode.setVisibility(View.VISIBLE);
        llOrderDetail.setGravity(Gravity.LEFT);

        // The intro line appears only when the cached config has non-empty text.
        if (configBean != null && !TextUtils.isEmpty(configBean.getInvoiceQrcodeIntro())) {
            tvInvoiceIntro.setVisibility(View.VISIBLE);
            tvInvoiceIntro.setText(configBean.getInvoiceQrcodeIntro());
        } else {
            tvInvoiceIntro.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from initData after the null check, so orderBean is non-null here; an empty
     * order number falls back to the hidden layout.
     */
    private void setQrCode() {
        if (!TextUtils.isEmpty(orderBean.getOrderno())) {
            String codeUrl = RequestUrlUtil.getBaseUrl()
                    + "user/invoice?deviceId=" + DBIdUtils.getDeviceId(this)
                    + "&token=" + CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "")
                    + "&orderno=" + orderBean.getOrderno()
                    + "&cp=" + LiveCpUtil.getAreaCp();
            // The 330 size goes through separate X and Y conversions, so width and height follow
            // their own axis scaling.
            int qrCodeWidth = ResUtil.px2GonX(330);
            int qrCodeHeight = ResUtil.px2GonY(330);
            Bitmap bitmap = QRCodeUtil.createQrBlackBitmap(codeUrl, qrCodeWidth, qrCodeHeight);
            // A failed bitmap generation leaves the layout in the hidden state, so an empty code
            // frame is never shown.
            if (bitmap != null) {
                showQrCodeLayout();
                ivQrCode.setImageBitmap(bitmap);
            } else {
                hideQrCodeLayout();
            }
        } else {
            hideQrCodeLayout();
        }
    }
}
