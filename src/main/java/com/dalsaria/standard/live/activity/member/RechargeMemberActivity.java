/*
 * Runs a TV membership purchase screen that shows the user's profile, a list of membership plans
 * and one QR code, which is a login code before sign-in and a payment code for the chosen plan
 * after it. initData asks the presenter for plans and, when logged out, a login code, and the
 * presenter answers through the get* callbacks below. The login path runs getLoginQrCode, whose
 * timer polls requestLoginToken with the ticket, then getLoginToken, which saves the token, then
 * getUserInfo, which redraws the header and requests a payment code. A payment is finished when a
 * UserStateChangeEvent with state 1 arrives on RxBus, which closes the screen. The methods share
 * currentMemberTypeBean, qrcodeType and three timer disposables.
 */
package com.dalsaria.standard.live.activity.member;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.html.HtmlActivity;
import com.dalsaria.standard.live.activity.member.mvp.RechargeMemberContract;
import com.dalsaria.standard.live.activity.member.mvp.RechargeMemberPresenter;
import com.dalsaria.standard.live.activity.order.UserOrderActivity;
import com.dalsaria.standard.live.adapter.member.RechargeMemberAdapter;
import com.dalsaria.standard.live.base.activity.BaseMvpActivity;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.MemberTypeBean;
import com.dalsaria.standard.live.bean.PayCodeBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.dialog.ShiftExitAppDialog;
import com.dalsaria.standard.live.event.vip.UserStateChangeEvent;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.support.rxbus.RxBusSubscription;
import com.dalsaria.standard.live.support.scheduler.ProviderSchedulers;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.KeyCodeUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.view.CircleImageView;
import com.dalsaria.standard.live.view.XTextView;
import com.dalsaria.xlog.XLog;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RechargeMemberActivity extends BaseMvpActivity<RechargeMemberPresenter> implements RechargeMemberContract.IMemberView, View.OnClickListener, View.OnFocusChangeListener, ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = RechargeMemberActivity.class.getSimpleName();
    private DBVerticalRecyclerView rvMemberType;
    private RechargeMemberAdapter memberAdapter;
    private GonTextView tvPayAndLoginRemind;
    private GonRelativeLayout rlQrCode;
    private GonImageView ivPayQrCode;
    private GonLinearLayout linearMyOrder;
    private GonImageView ivMyOrder;
    private GonTextView tvMyOrder;
    private GonLinearLayout linearUserProtocol;
    private GonImageView ivUserProtocol;
    private GonTextView tvUserProtocol;
    private GonTextView tvUserNickname;
    private GonImageView ivUserVip;
    private GonTextView tvUserName;
    private GonTextView tvMemberUseTime;
    private CircleImageView ivUserAvatar;
    private XTextView tvMemberInfo;
    private GonTextView tvWeChatLogin;
    /**
     * Key sent to requestLoginToken on every login poll; getLoginQrCode sets it from the bean's
     * ticket or, on non-TVHome branches, from its key.
     */
    private String ticket;
    private GonImageView ivAnimator;
    private GonView viewPlaceHolder;
    /**
     * Set only in getUserInfo; once true, a later plan-list reply in getRequestMemberType goes on
     * to request a payment code through setListFocus.
     */
    private boolean isAfterLogin;
    /**
     * Plan whose payment code is shown; set by the adapter's choose listener or by setListFocus,
     * and read by the refresh timer and the right-key pay-type toggle.
     */
    private MemberTypeBean currentMemberTypeBean;
    private ShiftExitAppDialog mShiftExitAppDialog;
    private GonImageView ivBg;
    /**
     * Changed only in onKeyUp; passed to the presenter with each payment request and, in
     * combined-pay mode, picks the logo drawn inside the code.
     */
    private int qrcodeType;//0 微信，1支付宝

    /**
     * Total login polling span from the login code bean; together with pollingTime it sets how
     * many ticks a login code is polled.
     */
    private long pollingAllTime;
    /**
     * Login poll ticks since the current login code was shown; reset to 0 for each new code.
     */
    private int timeCount;
    /**
     * Pay-type switch hint, visible only when logged in with combined pay, the same condition that
     * enables the right-key toggle.
     */
    private GonImageView ivChangePayType;

    @Override
    protected RechargeMemberPresenter getPresenter() {
        return new RechargeMemberPresenter();
    }

    @Override
    protected void initView() {
        // Every view looked up here is used later without null checks, so each id must exist in
        // the layout from getLayoutId.
        super.initView();
        ivBg = findViewById(R.id.recharge_member_iv_bg);
        ivUserAvatar = findViewById(R.id.iv_user_avatar);
        tvUserNickname = findViewById(R.id.tv_user_nickname);
        tvMemberUseTime = findViewById(R.id.tv_member_use_time);
        rvMemberType = findViewById(R.id.rv_member_type);
        tvMemberInfo = findViewById(R.id.tv_member_info);
        tvPayAndLoginRemind = findViewById(R.id.tv_pay_and_login_remind);
        ivPayQrCode = findViewById(R.id.iv_pay_qr_code);
        linearMyOrder = findViewById(R.id.my_order_linear);
        ivMyOrder = findViewById(R.id.my_order_iv);
        tvMyOrder = findViewById(R.id.my_order_tv);
        linearUserProtocol = findViewById(R.id.user_protocol_linear);
        ivUserProtocol = findViewById(R.id.user_protocol_iv);
        tvUserProtocol = findViewById(R.id.user_protocol_tv);
        ivUserVip = findViewById(R.id.iv_user_vip);
        viewPlaceHolder = findViewById(R.id.place_holder_view);
        tvUserName = findViewById(R.id.tv_user_name);
        tvWeChatLogin = findViewById(R.id.tv_wechat_login);
        ivAnimator = findViewById(R.id.animator_view);
        rlQrCode = findViewById(R.id.rl_qr_code);
        ivChangePayType = findViewById(R.id.iv_change_pay_type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_member_db_layout;
    }

    @Override
    protected void initData() {
        // Must come first because it creates memberAdapter, which the plan-list callback and
        // initListener both use.
        initRecycler();
        // The reply arrives asynchronously in getRequestMemberType.
        mPresenter.requestMemberType();
        // A null stored user is treated as logged out; in that case setData also requests a login
        // QR code.
        setData(CommonSpUtil.getUserInfo());
        initBackGround();
    }

    private void setData(UserInfoBean userInfoBean) {
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        // Uses the configured agreement text when present, otherwise the built-in string.
        tvUserProtocol.setText(configBean == null || TextUtils.isEmpty(configBean.getAgreement()) ? ResUtil.getString(R.string.user_buy_agree) : configBean.getAgreement());
        if (userInfoBean != null) {
            tvWeChatLogin.setVisibility(View.GONE);
            tvMemberInfo.setVisibility(View.VISIBLE);
            // Hint under the code names the WeChat payment when combined pay is on, otherwise the
            // generic pay-way text.
            tvPayAndLoginRemind.setText(ResUtil.getString(CommonSpUtil.isCombinePay() ? R.string.db_live_wechat_pay : R.string.pay_way_info));
            if (!TextUtils.isEmpty(userInfoBean.getLogo())) {
                LoadImageProxy.loadImage(this, userInfoBean.getLogo(), ivUserAvatar);
            }
            if (!TextUtils.isEmpty(userInfoBean.getNickname())) {
                tvUserNickname.setText(userInfoBean.getNickname());
            }
            // getVetime is in seconds and is multiplied by 1000 for milliseconds, so 86400 becomes
            // 86400000 before formatting.
            if (userInfoBean.getIsVip() == 1) {
                tvMemberUseTime.setText("会员有效期：" + CalendarUtil.getFullYear(userInfoBean.getVetime() * 1000L));
                tvMemberUseTime.setVisibility(View.VISIBLE);
                tvUserNickname.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.GONE);
            } else {
                tvMemberUseTime.setText(R.string.not_member);
                tvMemberUseTime.setVisibility(View.VISIBLE);
                tvUserNickname.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.GONE);
            }
            // The badge follows LiveJudgeUtil.isVip() rather than the isVip field of the bean
            // passed in.
            ivUserVip.setVisibility(LiveJudgeUtil.isVip() ? View.VISIBLE : View.GONE);
            linearMyOrder.setVisibility(View.VISIBLE);
        } else {
            tvMemberInfo.setVisibility(View.GONE);
            // The WeChat login hint appears only when official-account login is configured; the
            // remind text below follows the same switch.
            if (ConfigUtil.isUserOfficialAccountLogin()) {
                tvWeChatLogin.setVisibility(View.VISIBLE);
            }
            tvPayAndLoginRemind.setText(ConfigUtil.isUserOfficialAccountLogin() ? R.string.wechat_login : R.string.scan_login);
            ivUserVip.setVisibility(View.GONE);
            tvMemberUseTime.setVisibility(View.GONE);
            tvUserNickname.setVisibility(View.GONE);
            tvUserName.setText(R.string.live_no_login);
            tvUserName.setVisibility(View.VISIBLE);
        }
        // Login state picks where D-pad down goes from the plan list: to My Orders when it is
        // shown, otherwise to the user protocol.
        if (CommonSpUtil.isLogin()) {
            linearMyOrder.setVisibility(View.VISIBLE);
            viewPlaceHolder.setVisibility(View.VISIBLE);
            rvMemberType.setFocusDownView(linearMyOrder);
        } else {
            // Starts the login flow; its reply in getLoginQrCode draws the code and starts
            // polling.
            mPresenter.requestLoginQrCode();
            linearMyOrder.setVisibility(View.GONE);
            viewPlaceHolder.setVisibility(View.GONE);
            rvMemberType.setFocusDownView(linearUserProtocol);
        }

        if (CommonSpUtil.isLogin() && CommonSpUtil.isCombinePay()) {
            ivChangePayType.setVisibility(View.VISIBLE);
        } else {
            ivChangePayType.setVisibility(View.GONE);
        }
    }


    private void initBackGround() {
        // Falls back to the bundled background when there is no config or no background URL, and
        // also uses it as the load default.
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        if (configBean != null) {
            if (!TextUtils.isEmpty(configBean.getVipBgPic())) {
                LoadImageProxy.loadImageByDefault(this, configBean.getVipBgPic(), R.drawable.recharge_member_bg, ivBg);
            } else {
                ivBg.setImageResource(R.drawable.recharge_member_bg);
            }
        } else {
            ivBg.setImageResource(R.drawable.recharge_member_bg);
        }

    }

    /**
     * Refresh timer for the payment code, kept so each new code replaces the previous timer.
     */
    private Disposable refreshQrCodeDisposable;

    private void startRefreshMemberTimer(int minuteTime) {
        // Dispose first so only one refresh timer runs; a zero or negative minuteTime then leaves
        // none running.
        if (refreshQrCodeDisposable != null) {
            refreshQrCodeDisposable.dispose();
        }
        if (minuteTime > 0) {
            // interval fires first after one full period, so for 5 it fires at 5, 10, 15 minutes,
            // but each refresh reply reaches getPayQrCode, which restarts this timer from zero.
            Observable.interval(minuteTime, TimeUnit.MINUTES)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            refreshQrCodeDisposable = d;
                        }

                        @Override
                        public void onNext(Long along) {
                            XLog.i(TAG, "onNext: " + minuteTime);
                            // Skipped until a plan has been chosen; the request reuses the current
                            // qrcodeType.
                            if (currentMemberTypeBean != null) {
                                requestPayQrCode(currentMemberTypeBean);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void initRecycler() {
        // The plan adapter is wrapped in a BaseRecyclerAdapter through setSeizeAdapters rather
        // than set on the list directly.
        memberAdapter = new RechargeMemberAdapter(rvMemberType);

        BaseRecyclerAdapter recyclerAdapter = new BaseRecyclerAdapter();
        recyclerAdapter.setSeizeAdapters(memberAdapter);
        rvMemberType.setAdapter(recyclerAdapter);
        rvMemberType.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.findContainingViewHolder(view).getAdapterPosition();
                // Every item except the last gets a scaled bottom gap; with 4 plans, positions 0
                // to 2 get it and position 3 does not.
                if (childAdapterPosition < state.getItemCount() - 1) {
                    outRect.bottom = GonScreenAdapter.getInstance().scaleX(2);
                }
            }
        });

        // Gives the plan list initial D-pad focus before any plans arrive.
        rvMemberType.requestFocus();
    }

    @Override
    protected void initListener() {
        // Choosing a plan records it, shows its price line and requests its payment code.
        memberAdapter.setChooseMemberListener(memberTypeBean -> {
            currentMemberTypeBean = memberTypeBean;
            setQrCodeMoneyData(memberTypeBean);
            requestPayQrCode(memberTypeBean);
        });

        linearMyOrder.setOnClickListener(this);
        linearMyOrder.setOnFocusChangeListener(this);
        linearUserProtocol.setOnClickListener(this);
        linearUserProtocol.setOnFocusChangeListener(this);

        // Kept in registerOrder so onDestroy can unregister it.
        registerOrder = RxBus2.get().register(UserStateChangeEvent.class);
        // Observed on the main thread because the handler shows a toast and finishes the activity.
        registerOrder.getProcessor().observeOn(ProviderSchedulers.main()).subscribe(Objects.requireNonNull(registerOrder).new AbstractRestrictedSubscriber<UserStateChangeEvent>() {
            @Override
            public void onNextCompat(UserStateChangeEvent userStateChangeEvent) {
                // State 1 ends the screen; other states are ignored.
                if (userStateChangeEvent.getUserState() == 1) {
                    ToastUtils.show(getString(R.string.pay_success));
                    finish();
                }
            }
        });
    }

    private void setQrCodeMoneyData(MemberTypeBean memberTypeBean) {
        // Both price and name are needed to build the line, so either one empty leaves the old
        // text.
        if (TextUtils.isEmpty(memberTypeBean.getPrice()) || TextUtils.isEmpty(memberTypeBean.getName())) {
            return;
        }
        String money = String.format("%s 元", memberTypeBean.getPrice());
        String typeName = memberTypeBean.getName();

        // For name "Gold" and price "30" the text is "Gold: 30 元"; start is 5 (the space after the
        // colon) and middle is 9 (the 元), so " 30 " is colored and bold while "Gold:" and "元" get
        // the smaller size.
        String str = String.format("%s: %s", typeName, money);
        int start = typeName.length() + 1;
        int middle = str.indexOf("元");
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.color_E77F00)), start, middle, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, middle, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(GonScreenAdapter.getInstance().scaleX(28)), 0, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(GonScreenAdapter.getInstance().scaleX(28)), middle, middle + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMemberInfo.setText(ss);
    }

    private int animationCount;
    private Animation animation;

    private void initAnimation() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the options' outHeight is used from this decode, as the height of the scan-line
        // image.
        BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_animation_down, options);
        int imgHeight = options.outHeight;

        // Posted so rlQrCode has been laid out and getHeight returns its real height rather than
        // 0.
        rlQrCode.post(() -> animationStart(rlQrCode.getHeight(), imgHeight));
    }

    private void animationStart(int h, int imgHeight) {
        ivAnimator.setVisibility(View.VISIBLE);
        // Built only once, so later calls reuse the offsets computed from the first heights.
        if (animation == null) {
            // 起始点、结束点坐标
            int start = -(h / 2 + imgHeight / 2);
            int end = h / 2 + imgHeight / 2;
            animation = new TranslateAnimation(0, 0, start, end);
        }
        // Each pass takes 1500 ms and then plays back in reverse, endlessly.
        animation.setFillAfter(true);
        animation.setDuration(1500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);

        ivAnimator.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // From the first repeat on, each pass waits 2000 ms before moving.
                animation.setStartOffset(2000);
                animationCount++;
                // Repeats alternate direction under REVERSE mode, so the image flips between the
                // down and up arrows to match; odd counts show the up image.
                if (animationCount % 2 == 0) {
                    ivAnimator.setImageResource(R.drawable.qrcode_animation_down);
                } else {
                    ivAnimator.setImageResource(R.drawable.qrcode_animation_up);
                }
            }
        });
        animation.start();

    }

    /**
     * Clears the code 1500 ms after a new payment request unless the reply cancels it first, so an
     * old code is not left on screen while a new one loads.
     */
    Runnable delayClearCodeImageRunnable = new Runnable() {
        @Override
        public void run() {
            ivPayQrCode.setImageBitmap(null);
        }
    };

    private void requestPayQrCode(MemberTypeBean memberTypeBean) {
        XLog.i(TAG, "requestPayQrCode: refresh");
        // Cancels the presenter's previous payment-code subscription before a new request is made.
        if (mPresenter.payQrCodedisposable != null) {
            mPresenter.payQrCodedisposable.dispose();
        }
        // Plan name, id and price come from the plan's products, each falling back to an empty
        // string when products is null or the field is empty.
        String namePlan = memberTypeBean.getProducts() != null && !TextUtil.isEmpty(memberTypeBean.getProducts().getPlanName()) ? memberTypeBean.getProducts().getPlanName() : "";
        String planId = memberTypeBean.getProducts() != null && !TextUtil.isEmpty(memberTypeBean.getProducts().getPlanId()) ? memberTypeBean.getProducts().getPlanId() : "";
        String price = memberTypeBean.getProducts() != null && !TextUtil.isEmpty(memberTypeBean.getProducts().getPrice()) ? memberTypeBean.getProducts().getPrice() : "";
        mPresenter.requestPayQrCode("hnpay", String.valueOf(memberTypeBean.getId()), qrcodeType, namePlan, planId, price);
        // Removing first restarts the 1500 ms clear delay instead of queueing a second clear.
        ivPayQrCode.removeCallbacks(delayClearCodeImageRunnable);
        ivPayQrCode.postDelayed(delayClearCodeImageRunnable, 1500);
    }

    @Override
    public void getRequestMemberType(List<MemberTypeBean> memberTypeBeanList) {
        memberAdapter.setList(memberTypeBeanList);
        memberAdapter.notifyDataSetChanged();
        // Posted so the list has created its children before focus moves to the first one and that
        // plan's price is shown.
        rvMemberType.post(() -> {
            if (rvMemberType != null && rvMemberType.getChildCount() > 0) {
                rvMemberType.getChildAt(0).requestFocus();
                if (!CollectionUtil.isEmpty(memberTypeBeanList)) {
                    setQrCodeMoneyData(memberTypeBeanList.get(0));
                }
            }
        });
        // After login, a reloaded list ends by requesting the payment code for the selected plan.
        if (isAfterLogin) {
            setListFocus();
        }

    }


    @Override
    public void getPayQrCode(PayCodeBean payCodeBean) {
        if (payCodeBean != null) {
            String qrCodeContent = payCodeBean.getQrCodeContent();
            if (!TextUtils.isEmpty(qrCodeContent)) {
                // A valid code arrived, so the pending clear is cancelled.
                ivPayQrCode.removeCallbacks(delayClearCodeImageRunnable);
                // In combined-pay mode the code carries a WeChat logo for qrcodeType 0 and an
                // Alipay logo otherwise.
                if (CommonSpUtil.isCombinePay()) {
                    ivPayQrCode.setImageBitmap(QRCodeUtil.createQrBlackBitmapWithLogo(qrCodeContent, ResUtil.px2GonX(450), ResUtil.px2GonY(450), BitmapFactory.decodeResource(getResources(), qrcodeType == 0 ? R.drawable.db_live_wechat_pay_icon : R.drawable.db_live_alipay_icon)));
                } else {
                    ivPayQrCode.setImageBitmap(QRCodeUtil.createQrBlackBitmap(qrCodeContent, ResUtil.px2GonX(450), ResUtil.px2GonX(450)));
                }

                initAnimation();
            }
            // Runs even when the content is empty; qrCodeTime is in minutes, and 0 just stops any
            // refresh.
            int qrCodeTime = payCodeBean.getQrCodeTime();
            startRefreshMemberTimer(qrCodeTime);
        }
    }


    @Override
    public void getWaSuPayCode(String payCodeBean) {
        // Draws the code from the raw string; unlike getPayQrCode this starts no refresh timer.
        if (!TextUtils.isEmpty(payCodeBean)) {
            ivPayQrCode.removeCallbacks(delayClearCodeImageRunnable);
            ivPayQrCode.setImageBitmap(QRCodeUtil.createQrBlackBitmap(payCodeBean, ResUtil.px2GonX(450), ResUtil.px2GonX(450)));
            initAnimation();
        }

    }

    /**
     * Seconds between login polls.
     */
    private long pollingTime;

    @Override
    public void getLoginQrCode(LoginCodeBean loginCodeBean) {
        if (loginCodeBean != null) {
            String url = loginCodeBean.getUrl();
            ticket = loginCodeBean.getTicket();
            // Outside BSL the login code is drawn locally from the URL; in BSL the URL is loaded
            // as an image below.
            if (!BranchAreaManager.isBSL()) {
                ticket = loginCodeBean.getTicket();
                if (!TextUtils.isEmpty(url)) {
                    Bitmap blackBitmap = QRCodeUtil.createQrBlackBitmap(url, ResUtil.px2GonX(450), ResUtil.px2GonY(450));
                    if (blackBitmap != null) {
                        ivPayQrCode.setImageBitmap(blackBitmap);
                    }
                }
            }

            if (!BranchAreaManager.isTVHome()) {
                // Outside TVHome the polled key replaces the ticket, so a branch that is neither
                // BSL nor TVHome draws the code locally but polls with getKey.
                ticket = loginCodeBean.getKey();
                if (BranchAreaManager.isBSL()) {
                    LoadImageProxy.loadImage(this, url, ivPayQrCode);
                }

            }
            pollingTime = loginCodeBean.getPollingTime();
            pollingAllTime = loginCodeBean.getPollingAllTime();
            initAnimation();
            // A new login code replaces the old polling timer, and timeCount starts over for it.
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            timeCount = 0;
            // The first poll comes one full pollingTime after the code is shown, not immediately.
            // A pollingTime of 0 never ticks.
            (pollingTime > 0 ? Observable.interval(pollingTime, TimeUnit.SECONDS) : Observable.<Long>never())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            timerDisposable = d;
                        }

                        @Override
                        public void onNext(Long along) {
                            timeCount++;
                            if (pollingAllTime != 0 && pollingTime != 0) {
                                // Login polling ends after pollingAllTime / pollingTime ticks,
                                // using integer division; for example 300 / 3 stops after the
                                // 100th tick. The zero check above keeps this from dividing by
                                // zero, and when pollingAllTime is 0 the ticks only count up
                                // without polling.
                                if (timeCount == (pollingAllTime / pollingTime)) {
                                    // On the last tick polling stops, the bind check stops too,
                                    // and a fresh login code is requested, which re-enters this
                                    // method and starts both timers again.
                                    timerDisposable.dispose();
                                    if (exitDisposable != null && !exitDisposable.isDisposed()) {
                                        exitDisposable.dispose();
                                    }
                                    mPresenter.requestLoginQrCode();
                                } else {
                                    // Each earlier tick asks for a token; the answer comes back in
                                    // getLoginToken.
                                    mPresenter.requestLoginToken(ticket);
                                }
                            }


                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            mPresenter.requestLoginQrCode();
                        }
                    });

            // Independent of the login poll, this checks the device binding every 5 seconds
            // through getBindMac; it is stopped in getLoginToken, on the last poll tick and in
            // onDestroy.
            Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> exitDisposable = disposable)
                    .doOnNext(aLong -> {
                        mPresenter.requestIsBindMac();
                    }).subscribe();
        }
    }

    /**
     * Disposable for the 5-second bind-check timer.
     */
    private Disposable exitDisposable;
    /**
     * Disposable for the login polling timer.
     */
    private Disposable timerDisposable;

    @Override
    public void getLoginToken(String token) {
        // An empty token means the code has not been scanned yet, so polling simply continues.
        if (!TextUtils.isEmpty(token)) {
            // A token ends the login flow, so both the poll timer and the bind check stop.
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            if (exitDisposable != null) {
                exitDisposable.dispose();
            }
            if (TextUtils.isEmpty(token)) {
                return;
            }
            // The token is stored before requestUserInfo, whose reply arrives in getUserInfo.
            CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, token);
            mPresenter.requestUserInfo();

            String deviceId = DBIdUtils.getDeviceId(this);
            String wsId = LiveDataInstance.getInstance().getWsId();
            XLog.i(TAG, "getLoginToken: " + deviceId + "  " + wsId);
            // The ws id is uploaded with the device id only when one is present.
            if (!TextUtils.isEmpty(wsId)) {
                mPresenter.uploadWsId(deviceId, wsId);
            }
        }
    }

    private RxBusSubscription<UserStateChangeEvent> registerOrder;

    @Override
    public void getUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            // User info is saved as JSON before setData redraws the header from it.
            CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, FastJsonUtil.getInstance().toJson(userInfoBean));
            ToastUtils.show(R.string.login_success);
            // Removes the login code at once so it is not mistaken for a payment code.
            ivPayQrCode.setImageBitmap(null);
            isAfterLogin = true;
            // Redraws the plan items for the logged-in state.
            memberAdapter.notifyDataSetChanged();
            viewPlaceHolder.setVisibility(View.VISIBLE);
            rvMemberType.setFocusDownView(linearMyOrder);
            setData(userInfoBean);
            // On WaSu the plans are reloaded, and because isAfterLogin is now true that reply
            // calls setListFocus; other builds request the payment code directly.
            if (LiveCpUtil.isWaSu()) {
                mPresenter.requestMemberType();
            } else {
                setListFocus();
            }
        }
    }

    private void setListFocus() {
        // Acts only when no plan item holds focus and the list is non-empty, then takes the plan
        // at the adapter's selected index.
        if (!FocusUtil.getChildHaveFocus(rvMemberType) && !CollectionUtil.isEmpty(memberAdapter.getList())) {
            currentMemberTypeBean = memberAdapter.getList().get(memberAdapter.getSelectIndex());
            if (currentMemberTypeBean != null) {
                requestPayQrCode(currentMemberTypeBean);
                setQrCodeMoneyData(currentMemberTypeBean);
            }

        }
    }


    @Override
    public void getBindMac(HuNanLocalBean huNanLocalBean) {
        // A null reply is ignored; isTrue 1 with a cp that differs from the local area cp shows
        // the exit dialog.
        if (huNanLocalBean == null) return;
        if (huNanLocalBean.getIsTrue() == 1) {
            if (!(TextUtils.equals(huNanLocalBean.getCp(), LiveCpUtil.getAreaCp()))) {
                showExitApp();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_order_linear:
                UserOrderActivity.startOrderActivity(this);
                // Zero transition resources, so the order screen opens without an animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.user_protocol_linear:
                // Opens the protocol page with index=2 appended as a query.
                HtmlActivity.startHtmlActivity(this, CommonConstant.HtmlUrlConstant.HTML_USER_PROTOCOL + "?index=2");
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The pay-type toggle works only when the switch hint is visible, a plan item has focus
        // and a plan has been chosen.
        if (CommonSpUtil.isLogin() && CommonSpUtil.isCombinePay()) {
            if (FocusUtil.getChildHaveFocus(rvMemberType) && KeyCodeUtil.isRight(keyCode) && currentMemberTypeBean != null) {
                // The toggle flips qrcodeType between 0 and 1, updates the hint and requests a
                // code of the new type for the same plan.
                if (qrcodeType == 0) {
                    qrcodeType = 1;
                    tvPayAndLoginRemind.setText(getString(R.string.db_live_ali_pay));
                } else {
                    qrcodeType = 0;
                    tvPayAndLoginRemind.setText(getString(R.string.db_live_wechat_pay));
                }
                requestPayQrCode(currentMemberTypeBean);
            }
        }
        // The key is always passed on to the superclass, toggled or not.
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only My Orders and the user protocol use this listener; each swaps its icon and text
        // color on focus.
        if (v == linearMyOrder) {
            ivMyOrder.setBackground(hasFocus ? ResUtil.getDrawable(R.drawable.icon_function_vipmenu_foc) : ResUtil.getDrawable(R.drawable.icon_function_vipmenu_nor));
            tvMyOrder.setTextColor(hasFocus ? ResUtil.getColor(R.color.color_FF5E2800) : ResUtil.getColor(R.color.color_D8EEEEEE));
        } else if (v == linearUserProtocol) {
            ivUserProtocol.setBackgroundResource(hasFocus ? R.drawable.icon_function_protocol_foc : R.drawable.icon_function_protocol_nor);
            tvUserProtocol.setTextColor(hasFocus ? ResUtil.getColor(R.color.color_FF5E2800) : ResUtil.getColor(R.color.color_D8EEEEEE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the login poll and the bind check, which are not bound to the lifecycle, then the
        // scan animation and the pending clear.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (exitDisposable != null && !exitDisposable.isDisposed()) {
            exitDisposable.dispose();

        }
        if (animation != null) {
            ivAnimator.clearAnimation();
            animation.cancel();
        }

        ivPayQrCode.removeCallbacks(delayClearCodeImageRunnable);

        // Ends the payment-success subscription made in initListener.
        RxBus2.get().unregister(UserStateChangeEvent.class, registerOrder);


    }

    /**
     * 当需要退出的时候，调用此方法，显示退出App的对话框
     */
    private void showExitApp() {
        // Created once and reused for the life of the activity.
        if (mShiftExitAppDialog == null) {
            mShiftExitAppDialog = new ShiftExitAppDialog(this);
        }
        // The bind check may report a mismatch every 5 seconds, so an open dialog is not shown
        // again.
        if (mShiftExitAppDialog.isShowing()) return;
        mShiftExitAppDialog.show();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }
}
