/*
 * Answers each UPM request synchronously, before the method returns, with result code 0 and a
 * fixed placeholder payload: null, an empty string, Boolean false, Integer 0, a zero-priced
 * PriceInfo, or a small JSON byte array. No request map is ever read. The only state is mContext,
 * which init stores and which getValue and saveValue pass to DataUtils for persisted key/value
 * storage, so init has to run before either of them. init also saves the device MAC and a tvid
 * built from it, and getValue resolves deviceId through that saved tvid. Status checks return
 * true, plain accessors return null or 0, and the two setters discard their argument.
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
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.authsdk.entity.QueryHighestPlanInfo;
import com.nornezo.authsdk.entity.RightResult;
import com.nornezo.authsdk.entity.SohuPlanBean;
import com.nornezo.authsdk.entity.SpQueryVisualPlanInfo;
import com.nornezo.authsdk.help.Tools;

import java.util.Map;

import org.json.JSONStringer;

/**
 * fake UPM实现类，不发起请求，直接以成功结果回调传入的回调函数
 */
public class FakeUpmImpl implements IUpmInterface {
    /**
     * Context kept from init. It stays null until init runs, and getValue and saveValue pass it to
     * DataUtils as it is.
     */
    private Context mContext;

    /**
     * Runs three steps in order: read the MAC through Tools.getMacAddress, save it under "mac",
     * then save under "tvid" the plain concatenation of config.tvidPre and that MAC. For example,
     * prefix "TV" and MAC "aa" give "TVaa".
     */
    @Override
    public void init(Context context, AuthConfig config) {
        // Assigned first because Tools.getMacAddress and both saveValue calls below read mContext.
        mContext = context;
        String mac = Tools.getMacAddress(mContext);
        saveValue("mac",mac);
        // Java string concatenation turns a null prefix or a null MAC into the text "null" instead
        // of failing. For example, a null prefix with MAC "aa" gives "nullaa".
        saveValue("tvid", config.tvidPre+mac);
    }

    /**
     * "deviceId" takes a two-step lookup. getValue("tvid") loads the saved tvid, and that tvid
     * string is then used as the DataUtils key. For example, with tvid "TVaa", deviceId is
     * whatever was saved under key "TVaa". Every other key is loaded directly. A null key throws
     * NullPointerException at key.equals.
     */
    @Override
    public String getValue(String key) {
        if(key.equals("deviceId"))
            return DataUtils.load(mContext,getValue("tvid"));
        return DataUtils.load(mContext, key);
    }

    /**
     * Writes straight through DataUtils with the context from init. This class keeps no copy of
     * the value.
     */
    @Override
    public void saveValue(String key, String value) {
        DataUtils.save(mContext, key, value);
    }


    /**
     * Reports success with a null message and null data at once, and records no registration
     * state.
     */
    @Override
    public void register(AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void login(AuthListener listener) {
        listener.result(0,null,null);
    }

    /**
     * Returns true whatever is stored, so the reported registration state never depends on
     * register having run.
     */
    @Override
    public boolean isRegister() {
        return true;
    }

    /**
     * Returns true regardless of any login call or stored token.
     */
    @Override
    public boolean isLogin() {
        return true;
    }


    /**
     * The map is ignored, and the listener runs on the caller's thread before this method returns.
     * That holds for every AuthListener method in this class.
     */
    @Override
    public void reportInfo(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void getVerifyCode(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userLoginBySms(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userRegisterAndLogin(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userRegisterAndLoginByLoginSms(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userRegisterAndLoginByAccount(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userLoginByAccount(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void userLogin(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    /**
     * Succeeds with an empty string as the payload. The map is not read.
     */
    @Override
    public void thirdUserRegisterCheck(Map<String, Object> map, UpmResult<String> result) {
        result.onSuccess("");
    }

    @Override
    public void resetPasswd(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void modifyPhone(Map<String, Object> map, AuthListener listener) {
            listener.result(0,null,null);
    }

    @Override
    public void getUserExtInfo(Map<String, Object> map, AuthListener listener) {
            listener.result(0,null,null);
    }

    @Override
    public void updateUserExtInfo(Map<String, Object> map, AuthListener listener) {
            listener.result(0,null,null);
    }

    @Override
    public void userLogout(Map<String, Object> map, AuthListener listener) {
            listener.result(0,null,null);
    }

    /**
     * No QR data is produced; the listener gets null data.
     */
    @Override
    public void getUserLoginQR(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);

    }

    /**
     * No token is renewed or saved, so values later read through getValue are unchanged.
     */
    @Override
    public void reletToken(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);

    }


    /**
     * dCardImport, dCardRecharge and dCardSystemHandsel all report code 0 with null data.
     */
    @Override
    public void dCardImport(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void dCardRecharge(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);

    }

    @Override
    public void dCardSystemHandsel(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);

    }
    /**
     * No balance is returned; the data argument is null.
     */
    @Override
    public void getCashAccountInfo(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void getConsumeDetail(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    /**
     * Passes a PriceInfo with original and current price both 0.0 instead of null, so a caller
     * reading its price fields gets zeros.
     */
    @Override
    public void queryPrice(Map<String, Object> map, AuthListener listener) {
        PriceInfo priceInfo = new PriceInfo();
        priceInfo.setOriginalPrice(0d);
        priceInfo.setPrice(0d);
        listener.result(0,null, priceInfo);

    }

    /**
     * Builds a fresh zero-priced PriceInfo on each call, the same as queryPrice.
     */
    @Override
    public void _queryPrice(Map<String, Object> map, AuthListener listener) {
        PriceInfo priceInfo = new PriceInfo();
        priceInfo.setOriginalPrice(0d);
        priceInfo.setPrice(0d);
        listener.result(0,null, priceInfo);
    }

    /**
     * Also a fresh PriceInfo with both prices at 0.0.
     */
    @Override
    public void queryPlanPrice(Map<String, Object> map, AuthListener listener) {
        PriceInfo priceInfo = new PriceInfo();
        priceInfo.setOriginalPrice(0d);
        priceInfo.setPrice(0d);
        listener.result(0,null, priceInfo);
    }

    /**
     * The data argument is the int 0, autoboxed to Integer by the call.
     */
    @Override
    public void queryOrderStatus(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null, 0);
    }

    @Override
    public void queryOrderPlan(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    /**
     * The data argument is Boolean false, so the listener sees no all-site plan.
     */
    @Override
    public void queryIsOrderAllSitePlan(AuthListener listener) {
        listener.result(0,null,false);
    }

    /**
     * Serialises the JSON object shown below with JSONStringer, encodes it as UTF-8, and passes
     * the resulting byte array as data. A listener must decode bytes, not expect a String or
     * JSONObject.
     */
    @Override
    public void verifyUserIsAdFree(AuthListener listener) {
        try {
//            {"code":0,"isFree":0,"expireTime":"","description":""}

            listener.result(0,null,new JSONStringer().
                    object().key("code").value(0).
                    key("isFree").value(0).
                    key("expireTime").value("").
                    key("description").value("").
                    endObject().toString().getBytes("utf-8"));
        } catch (Exception e) {
            // If building or encoding the JSON throws, the listener still gets code 0, but with
            // null data. It therefore has to accept both a byte array and null.
            listener.result(0,null,null);
        }
    }

    /**
     * No configuration values are returned; the data argument is null.
     */
    @Override
    public void getConfig(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryAllOrderPlan(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);

    }

    @Override
    public void queryOrderPlanByCategoryBizId(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void playVideoCount(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryOrderPlanByUser(AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryYoukuId(AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryYoukuPrice(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryResourceType(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    @Override
    public void queryPlanValidity(Map<String, Object> map, AuthListener listener) {
        listener.result(0,null,null);
    }

    /**
     * Returns null, so callers get no UpmImpl.encryptImpl instance.
     */
    @Override
    public UpmImpl.encryptImpl getEncryptImpl() {
        return null;
    }

    /**
     * Both arguments are ignored and null is returned in place of a URL.
     */
    @Override
    public String buildPayUrl(String client, Map<String, String> params) {
        return null;
    }

    /**
     * Returns null in place of a client order number.
     */
    @Override
    public String generateClientOrder() {
        return null;
    }

    /**
     * Always 0, because setmEncryVersion below does not store its argument.
     */
    @Override
    public int getmEncryVersion() {
        return 0;
    }

    @Override
    public String getmPublicKey() {
        return null;
    }

    /**
     * Discards the value, so getmEncryVersion keeps returning 0.
     */
    @Override
    public void setmEncryVersion(int mEncryVersion) {

    }

    /**
     * Discards the value, so getmPublicKey keeps returning null.
     */
    @Override
    public void setmPublicKey(String mPublicKey) {

    }

    /**
     * Succeeds with an empty string. The bean is not read.
     */
    @Override
    public void sohuPlanGrant(SohuPlanBean sohuPlanBean, UpmResult<String> result) {
        result.onSuccess("");
    }

    /**
     * Succeeds with an empty string without reading the query bean.
     */
    @Override
    public void queryPlanExpireTime(PlanExpireQueryBean planExpireQueryBean, UpmResult<String> result) {
        result.onSuccess("");
    }

    /**
     * This method and every typed UpmResult method after it, down to queryYoukuInfoForMigu, call
     * onSuccess with a null payload. Handlers must null-check the entity before using it.
     */
    @Override
    public void hisenseUserRegister(Map<String, Object> map, UpmResult<HisenseUserInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void hisenseUserLogin(Map<String, Object> map, UpmResult<HisenseUserInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void hisenseTokenCheck(Map<String, Object> map, UpmResult<HisenseUserInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void hisenseQueryUserInfo(Map<String, Object> map, UpmResult<HisenseUserInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void hisenseQueryPrice(Map<String, Object> map, UpmResult<HisensePriceInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void hisenseObtainSohuRights(Map<String, Object> map, UpmResult<HisenseSohuOrderInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void thirdQueryPlanInfo(Map<String, Object> map, UpmResult<LeiniaoBookInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void thirdQueryDemandInfo(Map<String, Object> map, UpmResult<LeiniaoBookInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void spQueryVisualPlanList(Map<String, Object> map, UpmResult<SpQueryVisualPlanInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void queryHighestPlanInfo(Map<String, Object> map, UpmResult<QueryHighestPlanInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void queryHasReceivedPackage(Map<String, Object> map, UpmResult<RightResult> result) {
        result.onSuccess(null);
    }

    @Override
    public void activateRightsByTvid(Map<String, Object> map, UpmResult<RightResult> result) {
        result.onSuccess(null);
    }

    @Override
    public void queryPriceByHotelId(Map<String, Object> map, UpmResult<PriceByHotelIdInfo> result) {
        result.onSuccess(null);
    }

    @Override
    public void queryYoukuInfoForMigu(Map<String, Object> map, UpmResult<MiguYoukuInfo> result) {
        result.onSuccess(null);
    }

    /**
     * Unlike the other methods, this one skips a null listener, and it passes "ok" as the message.
     * tvid and token are not examined.
     */
    @Override
    public void verifyToken(String tvid, String token, AuthListener authListener) {
        if (authListener!=null)
            authListener.result(0, "ok",null);
    }

}
