/*
 * Exposes a process-wide singleton that forwards device, user, pricing, order and rights requests
 * to one IUpmInterface implementation chosen at init. init must run first: it stores the context,
 * picks the built-in, fake or caller-supplied implementation, initializes it with the AuthConfig,
 * and only then marks the module inited; until then mUpmInterface is null and any call that
 * dereferences it throws NullPointerException. Several entry points check required map keys with
 * assertKeyExist before delegating. saveValue both stores a value and pushes encryption settings
 * into the implementation, and xhyyjEnquiry skips the implementation, posting a form body straight
 * to a URL taken from AuthConfig.
 */
package com.nornezo.authsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nornezo.ad.secerty.SecertyEngine;
import com.nornezo.authsdk.entity.HisensePriceInfo;
import com.nornezo.authsdk.entity.HisenseSohuOrderInfo;
import com.nornezo.authsdk.entity.HisenseUserInfo;
import com.nornezo.authsdk.entity.LeiniaoBookInfo;
import com.nornezo.authsdk.entity.MiguYoukuInfo;
import com.nornezo.authsdk.entity.PlanExpireQueryBean;
import com.nornezo.authsdk.entity.PriceByHotelIdInfo;
import com.nornezo.authsdk.entity.QueryHighestPlanInfo;
import com.nornezo.authsdk.entity.RightResult;
import com.nornezo.authsdk.entity.SohuPlanBean;
import com.nornezo.authsdk.entity.SpQueryVisualPlanInfo;
import com.nornezo.authsdk.entity.XHYYJEnquiryResult;
import com.nornezo.module.IModule;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.IDecryptInterface;

import java.util.Map;

/**
 * 鉴权SDK
 */
public class AuthSDK extends IModule implements IAuthInterface {
    private static final String tag = "AuthSdk";
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile AuthSDK g_instance;
    /**
     * Replaced by switchUpm after init; every delegating method reads whichever implementation is
     * current at call time.
     */
    private IUpmInterface mUpmInterface;//upm接口管理
    private AuthConfig mAuthConfig;
    /**
     * Set once by the static block; when true, both init variants also start the SecertyEngine
     * service.
     */
    static boolean isADContain = false;

    static {
        // Class.forName throws when the class is absent, so the flag ends true only when that
        // class can be loaded.
        try {
            Class<?> adCls = Class.forName("com.nornezo.ad.WasuAdEngine");
            isADContain = adCls != null;
        } catch (Exception e) {
            isADContain = false;
        }
    }

    /**
     * The unsynchronized null test keeps later calls lock-free, and the second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static AuthSDK getInstance() {
        if (null == g_instance) {
            synchronized (AuthSDK.class) {
                if (null == g_instance) {
                    g_instance = new AuthSDK();
                }
            }
        }
        return g_instance;
    }

    /**
     * @param context    程序上下文
     * @param authConfig 配置信息
     */
    public void init(Context context, AuthConfig authConfig) {
        // Delegates with isTest false, so the built-in UpmImpl is used.
        init(context, authConfig, false);
    }

    /**
     * @param context    程序上下文
     * @param authConfig 配置信息
     * @param isTest     是否需要模拟测试UPM接口
     */
    public void init(Context context, AuthConfig authConfig, boolean isTest) {
        // Repeat calls return here, so a second context or config passed later has no effect;
        // switchUpm is the only way to replace the implementation afterwards.
        if (isInited()) {
            return;
        }

        setContext(context);

        if (isTest) {
            mUpmInterface = new FakeUpmImpl();
        } else {
            mUpmInterface = new UpmImpl();
        }
        // The implementation must be initialized here, before the engine start below, because
        // getValue reads through it.
        mUpmInterface.init(context, authConfig);

        // Stored only after the implementation is initialized; switchUpm and xhyyjEnquiry both
        // read this copy.
        mAuthConfig = authConfig;
        setInited(true);

        // getValue("tvid") goes through the implementation just initialized, so the engine
        // receives whatever tvid it holds at this point.
        if (isADContain) {
            SecertyEngine.getInstance().startService(context, getValue("tvid"), this);
        }
    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @param authConfig 配置信息
     * @param isTest     是否需要模拟测试UPM接口
     * @param upm        自定义UPM接口，优先使用自定义UPM接口，如果不传递使用默认SDK
     */
    public void init(Context context, AuthConfig authConfig, boolean isTest,
                     IUpmInterface upm) {
        if (isInited()) {
            return;
        }

        setContext(context);

        // A non-null upm wins in both modes and isTest only decides the fallback, e.g. isTest true
        // with upm null gives FakeUpmImpl, while isTest true with any upm gives that upm.
        if (isTest) {
            if (upm == null) {
                mUpmInterface = new FakeUpmImpl();
            } else {
                mUpmInterface = upm;
            }
        } else {
            if (upm == null) {
                mUpmInterface = new UpmImpl();
            } else {
                mUpmInterface = upm;
            }
        }
        mUpmInterface.init(context, authConfig);

        mAuthConfig = authConfig;
        setInited(true);

        if (isADContain) {
            SecertyEngine.getInstance().startService(context, getValue("tvid"), this);
        }
    }

    /**
     * 断言map不为空和包含key
     */
    private void assertKeyExist(Map<String, Object> params, String key) {
        // A null map or empty key skips the check entirely, so a caller passing a null map reaches
        // the implementation unchecked.
        if (params == null || TextUtils.isEmpty(key)) {
            return;
        }

        if (!params.containsKey(key)) {
            throw new IllegalArgumentException("参数" + key + "为空");
        } else {
            Object o = params.get(key);
            // A value counts as present only if it is non-null and its string form is non-empty,
            // so "" fails while 0 or false pass; a key mapped to null fails the same way as a
            // missing key.
            if (o != null && !TextUtils.isEmpty(o + "")) {
                return;
            }
            throw new IllegalArgumentException("参数" + key + "为空");
        }
    }

    /**
     * 切换UPM接口
     *
     * @param test 是否需要模拟测试UPM接口
     */
    @Override
    public void switchUpm(boolean test) {
        // Before init there is no stored context or config, so the call does nothing.
        if (!isInited()) {
            return;
        }
        if (test) {
            mUpmInterface = new FakeUpmImpl();
        } else {
            mUpmInterface = new UpmImpl();
        }
        // Always builds a built-in implementation and initializes it with the stored context and
        // config, so a custom upm passed to init is dropped on any switch.
        mUpmInterface.init(getContext(), mAuthConfig);
    }

    /**
     * 设备是否注册
     */
    @Override
    public boolean isDeviceRegister() {
        // These status calls have no inited check and rely on init having run.
        return mUpmInterface.isRegister();
    }

    @Override
    public boolean isDeviceLogin() {
        return mUpmInterface.isLogin();
    }

    @Override
    public IDecryptInterface getEncryptImpl() {
        return mUpmInterface.getEncryptImpl();
    }

    /**
     * 获取信息
     *
     * @param key 如 tvid、userKey、token、deviceId
     */
    @Override
    public String getValue(String key) {
        // Key spelling matters: xhyyjEnquiry reads "tvid" through here but sends it under "tvId".
        return mUpmInterface.getValue(key);
    }

    /**
     * 保存信息
     */
    @Override
    public void saveValue(String key, String value) {
        // The value is stored before any parsing, so it is kept even if the parse below fails;
        // null or empty values are stored but never pushed to the implementation.
        mUpmInterface.saveValue(key, value);
        if (TextUtils.isEmpty(value)) return;

        if ("encryptV".equals(key)) {
            try {
                // e.g. "2" sets encryption version 2; a non-numeric value such as "v2" only prints
                // the stack trace and the version is not updated.
                mUpmInterface.setmEncryVersion(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if ("publicKey".equals(key)) {
            mUpmInterface.setmPublicKey(value);
        }
    }

    /**
     * 设备注册
     *
     * @param listener 注册后回调
     */
    @Override
    public void deviceRegister(AuthListener listener) {
        mUpmInterface.register(listener);
    }

    /**
     * 设备登录
     *
     * @param listener 登录后回调
     */
    @Override
    public void deviceLogin(AuthListener listener) {
        mUpmInterface.login(listener);
    }

    /**
     * 通用信息上传
     *
     * @param params   参数
     * @param listener 回调
     */
    @Override
    public void reportInfo(Map<String, Object> params, AuthListener listener) {
        // A missing or empty channel, sdkV or apkV throws IllegalArgumentException before any
        // request is made; the checks run in this order, so the message names the first missing
        // key.
        assertKeyExist(params, "channel");
        assertKeyExist(params, "sdkV");
        assertKeyExist(params, "apkV");
        mUpmInterface.reportInfo(params, listener);
    }

    /**
     * 获取验证码
     *
     * @param params   参数
     * @param listener 回调
     */
    public void getVerifyCode(Map<String, Object> params, AuthListener listener) {
        // Only the listed keys are checked; any other keys in the map pass through untouched.
        assertKeyExist(params, "phone");
        assertKeyExist(params, "type");
        mUpmInterface.getVerifyCode(params, listener);
    }

    /**
     * 手机登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userLoginBySms(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "phone");
        assertKeyExist(params, "verifyCode");
        mUpmInterface.userLoginBySms(params, listener);
    }

    /**
     * 注册并且登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userRegisterAndLogin(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "phone");
        assertKeyExist(params, "passwd");
        assertKeyExist(params, "verifyCode");
        mUpmInterface.userRegisterAndLogin(params, listener);
    }

    /**
     * 注册并且登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userRegisterAndLoginByLoginSms(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "phone");
        assertKeyExist(params, "passwd");
        assertKeyExist(params, "verifyCode");
        mUpmInterface.userRegisterAndLoginByLoginSms(params, listener);
    }

    /**
     * 第三方用户注册登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userRegisterAndLoginByAccount(Map<String, Object> params, AuthListener listener) {
        // Both account-based entry points require account, accountType and passwd, checked in that
        // order.
        assertKeyExist(params, "account");
        assertKeyExist(params, "accountType");
        assertKeyExist(params, "passwd");
        mUpmInterface.userRegisterAndLoginByAccount(params, listener);
    }

    /**
     * 第三方用户登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userLoginByAccount(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "account");
        assertKeyExist(params, "accountType");
        assertKeyExist(params, "passwd");
        mUpmInterface.userLoginByAccount(params, listener);
    }

    /**
     * 密码登录
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userLogin(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "phone");
        assertKeyExist(params, "passwd");
        mUpmInterface.userLogin(params, listener);
    }

    /**
     * 验证三方用户是否注册过
     */
    public void thirdUserRegisterCheck(Map<String, Object> params,
                                       UpmResult<String> result) {
        // Unlike the account login calls, passwd is not required here, and the answer comes back
        // through UpmResult typed as String instead of AuthListener.
        assertKeyExist(params, "account");
        assertKeyExist(params, "accountType");
        mUpmInterface.thirdUserRegisterCheck(params, result);
    }

    /**
     * 重置密码
     *
     * @param params   参数
     * @param listener 回调
     */
    public void resetPasswd(Map<String, Object> params, AuthListener listener) {
        assertKeyExist(params, "phone");
        assertKeyExist(params, "newPasswd");
        assertKeyExist(params, "verifyCode");
        mUpmInterface.resetPasswd(params, listener);
    }

    /**
     * 修改手机号
     *
     * @param params   参数
     * @param listener 回调
     */
    public void modifyPhone(Map<String, Object> params, AuthListener listener) {
        // modifyPhone and the later calls without assertKeyExist hand the map to the
        // implementation as is, including a null or empty map.
        mUpmInterface.modifyPhone(params, listener);
    }

    /**
     * 获取用户信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void getUserExtInfo(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.getUserExtInfo(params, listener);
    }

    /**
     * 更新用户信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void updateUserExtInfo(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.updateUserExtInfo(params, listener);
    }

    /**
     * 用户登出
     *
     * @param params   参数
     * @param listener 回调
     */
    public void userLogout(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.userLogout(params, listener);
    }

    /**
     * 获取用户登录二维码
     */
    public void getUserLoginQR(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.getUserLoginQR(params, listener);
    }

    /**
     * 刷新Token
     *
     * @param params   参数
     * @param listener 回调
     */
    public void reletToken(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.reletToken(params, listener);
    }

    /**
     * D卡充值
     *
     * @param params   参数
     * @param listener 回调
     */
    public void dCardRecharge(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.dCardRecharge(params, listener);
    }

    /**
     * 系统赠送
     *
     * @param params   参数
     * @param listener 回调
     */
    public void dCardSystemHandsel(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.dCardSystemHandsel(params, listener);
    }

    /**
     * 获取账户信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void getCashAccountInfo(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.getCashAccountInfo(params, listener);
    }

    /**
     * 获取消费明细
     *
     * @param params   参数
     * @param listener 回调
     */
    public void getConsumeDetail(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.getConsumeDetail(params, listener);
    }

    /**
     * 查询影片价格
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryPrice(Map<String, Object> params, AuthListener listener) {
        // resourceId is the only key required for the public price query.
        assertKeyExist(params, "resourceId");
        mUpmInterface.queryPrice(params, listener);
    }

    /**
     * 查询影片价格, 内部使用
     *
     * @param params   参数
     * @param listener 回调
     */
    public void _queryPrice(Map<String, Object> params, AuthListener listener) {
        // The internal variant also requires resourceName and goes to a separate implementation
        // method.
        assertKeyExist(params, "resourceId");
        assertKeyExist(params, "resourceName");
        mUpmInterface._queryPrice(params, listener);
    }

    /**
     * 查询套餐价格
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryPlanPrice(Map<String, Object> params, AuthListener listener) {
        // planId must be present and non-empty before the plan price query is sent.
        assertKeyExist(params, "planId");
        mUpmInterface.queryPlanPrice(params, listener);
    }

    /**
     * 查询订单状态
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryOrderStatus(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryOrderStatus(params, listener);
    }

    /**
     * 查询该影片有的套餐信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryOrderPlan(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryOrderPlan(params, listener);
    }

    /**
     * 查询是否订购全站套餐
     *
     * @param listener 回调
     */
    public void queryIsOrderAllSitePlan(AuthListener listener) {
        mUpmInterface.queryIsOrderAllSitePlan(listener);
    }

    /**
     * 查询用户是否免广告
     *
     * @param listener 回调
     */
    public void verifyUserIsAdFree(AuthListener listener) {
        mUpmInterface.verifyUserIsAdFree(listener);
    }

    /**
     * 生成客户端订单
     */
    public String generateClientOrder() {
        // Returns synchronously, unlike the callback-based queries; the order string comes
        // entirely from the implementation.
        return mUpmInterface.generateClientOrder();
    }

    /**
     * 生成支付请求URL
     */
    public String buildPayUrl(String orderSku, Map<String, String> params) {
        // Synchronous as well; orderSku and the String-to-String params go to the implementation
        // unchanged.
        return mUpmInterface.buildPayUrl(orderSku, params);
    }

    /**
     * 获取配置
     */
    public void getConfig(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.getConfig(params, listener);
    }

    /**
     * 查询用户有效套餐类型
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryAllOrderPlan(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryAllOrderPlan(params, listener);
    }

    /**
     * 查看用户是否是该套餐包
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryOrderPlanByCategoryBizId(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryOrderPlanByCategoryBizId(params, listener);
    }

    /**
     * 更新用户影片播放时长和剩余限时
     *
     * @param params   参数
     * @param listener 回调
     */
    public void playVideoCount(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.playVideoCount(params, listener);
    }

    /**
     * 查询某用户下所有订单
     */
    public void queryOrderPlanByUser(AuthListener listener) {
        mUpmInterface.queryOrderPlanByUser(listener);
    }

    /**
     * 查询优酷会员标识和优酷会员类型
     */
    public void queryYoukuId(AuthListener listener) {
        mUpmInterface.queryYoukuId(listener);
    }

    /**
     * 查询优酷价格
     */
    public void queryYoukuPrice(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryYoukuPrice(params, listener);
    }

    /**
     * 查询资源类型
     */
    public void queryResourceType(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryResourceType(params, listener);
    }

    /**
     * 根据套餐ID查询套餐有效期
     *
     * @param params   参数
     * @param listener 回调
     */
    public void queryPlanValidity(Map<String, Object> params, AuthListener listener) {
        mUpmInterface.queryPlanValidity(params, listener);
    }

    /**
     * 搜狐套餐授权接口
     *
     * @param planBean 参数
     * @param result   回调
     */
    public void sohuPlanGrant(SohuPlanBean planBean, UpmResult<String> result) {
        // From here on, results come back through UpmResult with a typed payload instead of the
        // untyped AuthListener.
        mUpmInterface.sohuPlanGrant(planBean, result);
    }

    /**
     * 查询订单到期时间
     *
     * @param planExpireQueryBean 参数
     * @param result              回调
     */
    public void queryPlanExpireTime(PlanExpireQueryBean planExpireQueryBean, UpmResult<String> result) {
        mUpmInterface.queryPlanExpireTime(planExpireQueryBean, result);
    }

    /**
     * 海信用户注册接口
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseUserRegister(Map<String, Object> params, UpmResult<HisenseUserInfo> authListener) {
        mUpmInterface.hisenseUserRegister(params, authListener);
    }

    /**
     * 海信用户登录接口
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseUserLogin(Map<String, Object> params, UpmResult<HisenseUserInfo> authListener) {
        mUpmInterface.hisenseUserLogin(params, authListener);
    }

    /**
     * 海信用户Token验证
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseTokenCheck(Map<String, Object> params, UpmResult<HisenseUserInfo> authListener) {
        mUpmInterface.hisenseTokenCheck(params, authListener);
    }

    /**
     * 查询海信用户信息
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseQueryUserInfo(Map<String, Object> params, UpmResult<HisenseUserInfo> authListener) {
        mUpmInterface.hisenseQueryUserInfo(params, authListener);
    }

    /**
     * 查询海信套餐购买信息
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseQueryPrice(Map<String, Object> params, UpmResult<HisensePriceInfo> authListener) {
        mUpmInterface.hisenseQueryPrice(params, authListener);
    }

    /**
     * 获取搜狐授权
     *
     * @param params       参数
     * @param authListener 回调
     */
    public void hisenseObtainSohuRights(Map<String, Object> params, UpmResult<HisenseSohuOrderInfo> authListener) {
        mUpmInterface.hisenseObtainSohuRights(params, authListener);
    }

    /**
     * 第三方查询套餐信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void thirdQueryPlanInfo(Map<String, Object> params, UpmResult<LeiniaoBookInfo> listener) {
        mUpmInterface.thirdQueryPlanInfo(params, listener);
    }

    /**
     * 第三方查询订购信息
     *
     * @param params   参数
     * @param listener 回调
     */
    public void thirdQueryDemandInfo(Map<String, Object> params, UpmResult<LeiniaoBookInfo> listener) {
        mUpmInterface.thirdQueryDemandInfo(params, listener);
    }

    /**
     * 询价
     *
     * @param params   参数
     * @param listener 回调
     */
    public void spQueryVisualPlanList(Map<String, Object> params, UpmResult<SpQueryVisualPlanInfo> listener) {
        mUpmInterface.spQueryVisualPlanList(params, listener);
    }

    /**
     * 查询最高套餐信息
     *
     * @param listener 回调
     */
    public void queryHighestPlanInfo(Map<String, Object> params, UpmResult<QueryHighestPlanInfo> listener) {
        this.mUpmInterface.queryHighestPlanInfo(params, listener);
    }

    /**
     * 查询是否已领取套餐包
     *
     * @param params   参数
     * @param listener 回调
     */
    @Override
    public void queryHasReceivedPackage(Map<String, Object> params, UpmResult<RightResult> listener) {
        mUpmInterface.queryHasReceivedPackage(params, listener);
    }

    /**
     * 通过tvid激活权益
     *
     * @param params   参数
     * @param listener 回调
     */
    @Override
    public void activateRightsByTvid(Map<String, Object> params, UpmResult<RightResult> listener) {
        mUpmInterface.activateRightsByTvid(params, listener);
    }

    @Override
    public void queryPriceByHotelId(Map<String, Object> params, UpmResult<PriceByHotelIdInfo> result) {
        mUpmInterface.queryPriceByHotelId(params, result);
    }

    @Override
    public void queryYoukuInfoForMigu(Map<String, Object> params, UpmResult<MiguYoukuInfo> listener) {
        mUpmInterface.queryYoukuInfoForMigu(params, listener);
    }

    @Override
    public void verifyToken(String token, String extraParams, final AuthListener authListener) {
        // token and extraParams are forwarded as raw strings, without any assertKeyExist checks.
        mUpmInterface.verifyToken(token, extraParams, authListener);
    }

    public void xhyyjEnquiry(Map<String, Object> params, final AuthListener authListener) {
        // Fails fast when the activity URL was never set, before params is touched; before init
        // mAuthConfig is null, so this line throws NullPointerException instead.
        if(TextUtils.isEmpty(mAuthConfig.getXhyyjActivityUrl())){
            throw new IllegalArgumentException("接口地址为空");
        }
        if(params == null || authListener == null){
            throw new IllegalArgumentException("参数和回调为空");
        }
        // The caller's map is modified in place, and these five entries overwrite any same-named
        // keys it already held, e.g. a caller-supplied siteId is replaced by the configured one.
        params.put("userKey", getValue("userKey"));
        params.put("tvId", getValue("tvid"));
        params.put("token", getValue("token"));
        params.put("deviceId", getValue("deviceId"));
        params.put("siteId", mAuthConfig.siteId);

        // Posts directly through UPMDataFetchModule rather than mUpmInterface, asking it to parse
        // the reply into XHYYJEnquiryResult.
        UPMDataFetchModule.getInstance().fetchObjectPost(mAuthConfig.getXhyyjActivityUrl(), null, null
                , buildPostBody(params), XHYYJEnquiryResult.class, new DataFetchListener.ObjectListener() {
                    @Override
                    public void onObjectGet(int code, String msg, ObjectBase obj) {
                        // A non-zero code is reported with a null object so the callback never
                        // sees a partial result; code 0 forwards the parsed object.
                        if(code != 0){
                            authListener.result(code, msg, null);
                            return;
                        }
                        authListener.result(0, msg, obj);
                    }
                });
    }

    /**
     * Joins entries as key=value pairs separated by &, e.g. a=1 and b=x give "a=1&b=x" in the
     * map's iteration order; values go through string concatenation, so a null value becomes
     * "null".
     */
    private byte[] buildPostBody(Map<String, Object> headers){
        StringBuilder req = new StringBuilder();
        try{
            for(String key : headers.keySet()){
                req.append(key).append("=").append(headers.get(key)).append("&");
            }
            // Trims the & appended after the last pair; an empty map skips the trim and yields an
            // empty byte array.
            return req.length() == 0 ? req.toString().getBytes("utf-8") :
                    req.substring(0, req.length() -1).getBytes("utf-8");
        }catch (Exception e){
            // On failure the body is null, and that null is what fetchObjectPost receives.
            Log.e(tag, "build post body error: " + e.toString());
            return null;
        }
    }

}
