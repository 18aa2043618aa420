/*
 * Declares the UPM client contract that FakeUpmImpl implements. It covers init with a Context and
 * AuthConfig, persisted key/value access, register and login with state checks, map-plus-listener
 * user, D-card, price, order and plan operations, and typed partner queries through UpmResult.
 * Compared with IAuthInterface it adds init, dCardImport, _queryPrice, and getters and setters for
 * encryption version and public key. getEncryptImpl returns UpmImpl.encryptImpl. In FakeUpmImpl,
 * init must come before getValue and saveValue because both use the context it stores.
 */
package com.nornezo.authsdk;

import android.content.Context;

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

import java.util.Map;

/**
 * UPM sdk对外接口
 */
public interface IUpmInterface {

    /**
     * upm sdk初始化
     */
    void init(Context context, AuthConfig config);

    /**
     * 查询属性
     * @param key
     * 可查询的内容包含：
     * Auth.KEY_USERKEY
     * Auth.KEY_DEVICEID
     * @return
     */
    String getValue(String key);

    /**
     * 保存属性
     * @param key
     */
    void saveValue(String key, String value);

    /**
     * 发起注册：token失效或者未注册状态时
     * listener中返回{@link AuthErrorCode}
     */
    void register(AuthListener listener);

    /**
     * 发起登录：token失效或者未属性状态时
     * listener中返回{@link AuthErrorCode}
     */
    void login(AuthListener listener);

    /**
     * 当前状态：是否以注册
     * @return
     */
    boolean isRegister();

    /**
     * 当前状态：是否已登录
     * @return
     */

    boolean isLogin();


    /**
     * 上报用户信息接口。
     * 主要在用户启动应用、切换前后台时，上报一些已方便展开频率控制
     * */
    void reportInfo(Map<String, Object> map, AuthListener listener);

    /**
     * 获取短信验证码。
     * 1. 此接口获取验证码短信，前提必须在“盈控-带宽客户-运营工具”模块已添加配置。
     * 2. 通过->输出主要参数: phone, md5Str, productId,validTime
     * 3. 验证码有效生命周期为${validTime}秒，默认为300秒。
     * 4. 用户短信登录、第三方登录注册、用户找回密码时，都需要调用此接口获取验证码短信
     * md5Str值是将phone和type做upee编码并MD5得到
     * 取得后在下次调用userLoginBySms（短信登录）或userRegisterAndLogin（短信找回密码）时传入调用者
     */
    void getVerifyCode(Map<String,Object> map, AuthListener listener);

    /**
     * 用户短信登录，如手机号未注册，则自动完成注册并返回用户信息
     * 登录成功后,将user_key、买家昵称、手机号以及是否可营销等保存到UPM sdk中
     * */
    void userLoginBySms(Map<String,Object> map, AuthListener listener);

    /**
     * 用户短信登录注册
     * 登录成功后,将user_key、买家昵称、手机号以及是否可营销等保存到TPM sdk 中,
     * 注册成功后,将user_key、买家昵称以及是否可营销、登录名等保存到UPM sdk 中
     * 如果已经有手机号，则此接口可以适用
     * */
    void userRegisterAndLogin(Map<String, Object> map, AuthListener listener);

    /**
     * 验证短信验证码并进行用户注册；同时如果发现用户被封，那么就直接返回错误信息，不进行注册处理。
     * */
    void userRegisterAndLoginByLoginSms(Map<String, Object> map, AuthListener listener);


    /**
     * 用户注册登录接口。适用于没有手机号且需进行微信登录的情况
     * */
    void userRegisterAndLoginByAccount(Map<String, Object> map, AuthListener listener);

    /**
     * 用户账号密码登录，密码传送规则为将密码MD5加密。
     * 如果用户未注册则自动进行注册，注册成功后，将user_key、买家昵称、手机号以
     * 及是否可营销等保存到UPM sdk 中
     * */
    void userLoginByAccount(Map<String, Object> map, AuthListener listener);

    /**
     * 统一用户登录接口
     * 1、同时满足账号密码非空、短信验证码非空则优先使用账号密码进行验证登录；
     * 2、只有账号密码为空时，则判断是否满足短信登录的条件，如果满足则验证短信验证码；
     * 3、只有账号密码为空且短信登录条件为空时，如果开启了第三方登录且满足第三方登录条件，则进入第三方登录处理；
     * 4、完全匹配不到时使用其中一个非空条件返回提示。
     * */
    void userLogin(Map<String, Object> map, AuthListener listener);


    /**
     * 第三方注册前查询是否注册。返回：0 表示登录； 3 表示注册
     * */
    void thirdUserRegisterCheck(Map<String, Object> map, UpmResult<String> result);

    /**
     * 重置登录密码
     * */
    void resetPasswd(Map<String, Object> map, AuthListener listener);

    /**
     * 修改用户手机号：他包括了修改手机号所需验证的旧手机号的验证码以及短信登录需要传递的手机、验证码
     * 以及md5str
     * */
    void modifyPhone(Map<String, Object> map, AuthListener listener);

    /**
     * 获取用户扩展属性
     * */
    void getUserExtInfo(Map<String, Object> map, AuthListener listener);

    /**
     * 更新用户扩展属性
     * */
    void updateUserExtInfo(Map<String, Object> map, AuthListener listener);

    /**
     * 用户注销
     */
    void userLogout(Map<String, Object> map, AuthListener listener);

    /**
     * 用户扫码登录二维码
     * */
    void getUserLoginQR(Map<String, Object> map, AuthListener listener);

    /**
     * reletToken
     *
     * */
    void reletToken(Map<String, Object> map, AuthListener listener);


    /**
     * D-card import
     * */
    void dCardImport(Map<String, Object> map, AuthListener listener);

    /**
     * D-card recharge
     * */
    void dCardRecharge(Map<String, Object> map, AuthListener listener);

    /**
     * D-card system handsel
     * */
    void dCardSystemHandsel(Map<String, Object> map, AuthListener listener);

    /**
     * 获取账户现金及D卡额度
     */
    void getCashAccountInfo(Map<String, Object> map, AuthListener listener);

    /**
     * 获取账户消费记录
     */
    void getConsumeDetail(Map<String, Object> map, AuthListener listener);

    /**
     * 查询资费各类型的原价以及当前
     */
    void queryPrice(Map<String, Object> map, AuthListener listener);

    /**
     * 查询单品资费价格信息，用于跳转路由
     * */
    void _queryPrice(Map<String, Object> map, AuthListener listener);

    /**
     * 查询资费各类型的原价以及当前
     */
    void queryPlanPrice(Map<String, Object> map, AuthListener listener);

    /**
     * 查询订单状态
     */
    void queryOrderStatus(Map<String, Object> map, AuthListener listener);

    /**
     * 用户购买套餐同步认证中心
     */
    void queryOrderPlan(Map<String, Object> map, AuthListener listener);

    /**
     * 查询用户全站套餐权限
     */
    void queryIsOrderAllSitePlan(AuthListener listener);

    /**
     * 查询用户是否免广告
     * */
    void verifyUserIsAdFree(AuthListener listener);

    /**
     * 获取配置
     * */
    void getConfig(Map<String, Object> map, AuthListener listener);

    /**
     * 查询用户当前的套餐记录，筛选掉过期订单
     */
    void queryAllOrderPlan(Map<String, Object> map, AuthListener listener);

    /**
     * 判断用户是否有权限直接/加密播放
     */
    void queryOrderPlanByCategoryBizId(Map<String, Object> map, AuthListener listener);

    /**
     * 视频播放时候的计次接口，用于在线视频观看网络带宽及计次
     */
    void playVideoCount(Map<String, Object> map, AuthListener listener);

    /**
     * 查询用户的订购套餐
     */
    void queryOrderPlanByUser(AuthListener listener);

    /**
     * 对比版本，获取优酷登陆凭证
     * */
    void queryYoukuId(AuthListener listener);

    /**
     * 对比版本，获取优酷商品ID
     */
    void queryYoukuPrice(Map<String, Object> map, AuthListener listener);


    /**
     *  判断点播类型
     * */
    void queryResourceType(Map<String, Object> map, AuthListener listener);

    /**
     * 判断套餐包剩余使用天数
     */
    void queryPlanValidity(Map<String, Object> map, AuthListener listener);


    /**
     * Returns the nested UpmImpl.encryptImpl type. FakeUpmImpl returns null.
     */
    UpmImpl.encryptImpl getEncryptImpl();

    /**
     * 拼接支付地址
     * @param apiUrl 支付接口URL
     * @param params 支付接口参数列表
     * */
    String buildPayUrl(String apiUrl, Map<String, String> params);

    /**
     * 生成客户端订单号
     * 规则：1、TVID+时间戳
     */
    String generateClientOrder();

    /**
     * Read side of the encryption version, paired with setmEncryVersion. FakeUpmImpl keeps no
     * state behind the pair: the getter returns 0 and the setter does nothing.
     */
    int getmEncryVersion();

    /**
     * Read side of the public key, paired with setmPublicKey. FakeUpmImpl returns null.
     */
    String getmPublicKey();

    /**
     * A value set here is only visible through getmEncryVersion if the implementation stores it,
     * and FakeUpmImpl does not.
     */
    void setmEncryVersion(int mEncryVersion);

    /**
     * FakeUpmImpl ignores the argument.
     */
    void setmPublicKey(String mPublicKey);

    /**
     * Delivers a String through UpmResult. FakeUpmImpl passes an empty string.
     */
    void sohuPlanGrant(final SohuPlanBean sohuPlanBean, final UpmResult<String> result);

    /**
     * The request is a PlanExpireQueryBean, not a parameter map. FakeUpmImpl answers with an empty
     * string.
     */
    void queryPlanExpireTime(PlanExpireQueryBean planExpireQueryBean, UpmResult<String> result);

    /**
     * The hisense methods from here to hisenseObtainSohuRights use the same payload types as their
     * IAuthInterface counterparts.
     */
    void hisenseUserRegister(Map<String, Object> map, UpmResult<HisenseUserInfo> result);

    void hisenseUserLogin(Map<String, Object> map, final UpmResult<HisenseUserInfo> result);

    void hisenseTokenCheck(Map<String, Object> map, final UpmResult<HisenseUserInfo> result);

    void hisenseQueryUserInfo(Map<String, Object> map, final UpmResult<HisenseUserInfo> result);

    void hisenseQueryPrice(Map<String, Object> map, final UpmResult<HisensePriceInfo> result);

    void hisenseObtainSohuRights(Map<String, Object> map, final UpmResult<HisenseSohuOrderInfo> result);

    /**
     * thirdQueryPlanInfo and thirdQueryDemandInfo share LeiniaoBookInfo as their payload.
     */
    void thirdQueryPlanInfo(Map<String, Object> map, final UpmResult<LeiniaoBookInfo> result);

    void thirdQueryDemandInfo(Map<String, Object> map, final UpmResult<LeiniaoBookInfo> result);

    /**
     * Success payload is SpQueryVisualPlanInfo; FakeUpmImpl passes null.
     */
    void spQueryVisualPlanList(Map<String, Object> map, final UpmResult<SpQueryVisualPlanInfo> result);

    void queryHighestPlanInfo(Map<String, Object> map, final UpmResult<QueryHighestPlanInfo> result);

    /**
     * queryHasReceivedPackage and activateRightsByTvid share RightResult.
     */
    void queryHasReceivedPackage(Map<String, Object> map, final UpmResult<RightResult> result);

    void activateRightsByTvid(Map<String, Object> map, final UpmResult<RightResult> result);

    /**
     * Success payload is PriceByHotelIdInfo; FakeUpmImpl passes null.
     */
    void queryPriceByHotelId(Map<String, Object> map, final UpmResult<PriceByHotelIdInfo> result);

    /**
     *咪咕免费鉴权接口
     * @param result
     */
    void queryYoukuInfoForMigu(Map<String, Object> map, final UpmResult<MiguYoukuInfo> result);

    /**
     * tvid and token are explicit arguments, not map entries, and the outcome comes through
     * AuthListener. FakeUpmImpl ignores both values and only calls the listener when it is
     * non-null.
     */
    void verifyToken(String tvid, String token, AuthListener authListener);
}
