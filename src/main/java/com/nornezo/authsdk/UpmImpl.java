/*
 * Implements the SDK's authentication, account, payment and plan-query calls on top of a key-value
 * store and the UPMDataFetchModule singleton. init must run first, because it sets the Context and
 * AuthConfig that almost every method dereferences. register or login then obtain a deviceId and,
 * when the server enables it, an encryption version and a Base64 key. Later calls read tvid,
 * deviceId, userKey and token through getValue and merge them into the caller's map. They POST a
 * JSON body, encrypted by buildPostBody once a key exists, under a header from buildHeader.
 * Callbacks receive the transport ret or a mapped code such as 604 for server errors and 3 for
 * parse failures.
 */
package com.nornezo.authsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.nornezo.authsdk.crypt.ClientCryptUtils;
import com.nornezo.authsdk.entity.HisensePriceInfo;
import com.nornezo.authsdk.entity.HisenseSohuOrderInfo;
import com.nornezo.authsdk.entity.HisenseUserInfo;
import com.nornezo.authsdk.entity.LeiniaoBookInfo;
import com.nornezo.authsdk.entity.MiguYoukuInfo;
import com.nornezo.authsdk.entity.OrderPlanList;
import com.nornezo.authsdk.entity.PlanExpireQueryBean;
import com.nornezo.authsdk.entity.PlanValidity;
import com.nornezo.authsdk.entity.PriceByHotelIdInfo;
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.authsdk.entity.QueryHighestPlanInfo;
import com.nornezo.authsdk.entity.RightResult;
import com.nornezo.authsdk.entity.SohuPlanBean;
import com.nornezo.authsdk.entity.SpQueryVisualPlanInfo;
import com.nornezo.authsdk.entity.UserOrderPlan;
import com.nornezo.authsdk.entity.YoukuInfo;
import com.nornezo.authsdk.help.Tools;
import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.log.WLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 接口实现
 * moudule接口
 * 对外接口
 */
public class UpmImpl implements IUpmInterface {

    /**
     * Sent as the Content-Type header by register, login and buildHeader, so every request built
     * here declares JSON even when buildPostBody has encrypted the body.
     */
    private static final String CONTENT_TYPE = "application/json";
    /**
     * Log tag shared by every WLog and Log call in this class.
     */
    private static final String tag = "UpmImpl";

    /**
     * Set once in init and used for DataUtils storage, for the Tools device queries and for the
     * package name in the register body; it is null until init runs.
     */
    private Context mContext;
    /**
     * Configuration from init that supplies siteId, sdkV, tvidPre and the manage, pay, play and
     * config URLs. Any call that reads it before init dereferences null and throws
     * NullPointerException.
     */
    private AuthConfig mConfig = null;
    /**
     * Encryption version that buildHeader writes into the V header. It stays 0 until login stores
     * the server's encryptV, or until checkEncryptV reloads a stored non-zero value after a
     * restart.
     */
    private int mEncryVersion = 0;
    /**
     * Base64 key text from a successful login whose encryptV is above 0. login also persists it
     * under publicKey, so buildPostBody can rebuild the cipher later.
     */
    private String mPublicKey = "";
    /**
     * Cipher shared by request-body encryption and response decryption. It is null until login
     * receives a key, setmPublicKey is called, or buildPostBody builds one from a stored
     * publicKey. Each fetch call reads it while its arguments are evaluated, so a request uses
     * whichever instance exists at that moment.
     */
    private encryptImpl mEncryptImpl;
    public int getmEncryVersion() {
        return mEncryVersion;
    }

    /**
     * Exposes the live cipher, which may still be null before any key is known.
     */
    public encryptImpl getEncryptImpl() {
        return mEncryptImpl;
    }

    /**
     * Sets the version for the V header without persisting it. If it is set to 0 while a value is
     * stored, checkEncryptV overwrites it on the next buildHeader call.
     */
    public void setmEncryVersion(int mEncryVersion) {
        this.mEncryVersion = mEncryVersion;
    }

    public String getmPublicKey() {
        return mPublicKey;
    }

    /**
     * Replaces the key and rebuilds the cipher from it at once, without persisting the key or
     * changing mEncryVersion. A string that is not valid Base64 makes Base64.decode throw after
     * mPublicKey has been updated, so mEncryptImpl keeps its previous value.
     */
    public void setmPublicKey(String mPublicKey) {
        this.mPublicKey = mPublicKey;
        mEncryptImpl = new encryptImpl(this.mPublicKey);
    }

    /**
     * Set true only by a successful login callback, and nothing in this class sets it back to
     * false. queryPrice and queryPlanPrice run login first while it is false and go straight to
     * their request once it is true.
     */
    private boolean mbLogin = false;

    /**
     * In-memory mirror of the DataUtils store, filled lazily by getValue and updated by saveValue.
     * Keys are setting names, except that deviceId values live under the current tvid string, so
     * each tvid keeps its own deviceId. Empty results are cached as "" too, so a missing value is
     * not reloaded until saveValue or userLogout touches that key.
     */
    private HashMap<String, String> mKeyMap = new HashMap<>();

    /**
     * Must run before any other call. It stores the context and config, initializes the fetch
     * module and refreshes the cached mac, then checks the stored tvid. If the tvid no longer
     * starts with the configured tvidPre, or ends with the fixed suffix tested below, clearCache
     * wipes device and user credentials and the next login registers again. For example, with
     * tvidPre "AB" a stored tvid beginning "CD" triggers the clear.
     */
    @Override
    public void init(Context context,AuthConfig config) {
        this.setContext(context);
        mConfig = config;

        // The fetch module is given the Context here, before any request; register and login both
        // fetch through it.
        UPMDataFetchModule.getInstance().init(getContext());

        // Saved before the tvid check because getValue and saveValue build a fallback tvid as
        // tvidPre plus this mac.
        saveValue("mac", Tools.getMacAddress(getContext()));

        //清除之前的deviceId缓存:
        //清除不一致的tvid、缓存原始tvid的cache
        final String tvid = getValue("tvid");
        // getValue builds and saves tvidPre plus mac when no tvid is stored, and a tvid built that
        // way starts with tvidPre. So the clear is triggered by a tvid stored under an earlier
        // prefix, or by one carrying the suffix tested below.
        if (!TextUtils.isEmpty(tvid)) {
            if (!tvid.startsWith(mConfig.tvidPre) || tvid.endsWith("020000000000")) {
                WLog.d(tag,"clear cache for tvid changed");
                clearCache();
            }
        }
    }

    /**
     * Blanks the stored credentials through saveValue, so both the cache and DataUtils are
     * updated. Saving an empty tvid does not leave it blank: saveValue substitutes tvidPre plus
     * mac. The empty deviceId is then stored under that new tvid, which makes isRegister false.
     */
    private void clearCache() {
        // tvid must be reset first, because the deviceId save below is keyed by whatever tvid is
        // current at that moment. In the other order, the blank deviceId would be written under
        // the old tvid.
        saveValue("tvid", "");
        saveValue("deviceId", "");
        saveValue("phone", "");
        saveValue("passwd", "");
        saveValue("userKey", "");
        saveValue("token", "");
        saveValue("encryptV", "");
        saveValue("publicKey", "");
        saveValue("expireTime", "");
    }

    private Context getContext() {
        return mContext;
    }

    private void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Bridges ClientCryptUtils to the fetch module's IDecryptInterface, using one key decoded from
     * the Base64 text given to the constructor. The same instance encrypts request bodies in
     * buildPostBody and is passed to each fetch call for the responses.
     */
    class encryptImpl implements IDecryptInterface{

        private byte[] mKeys;

        public encryptImpl(String key) {
            // android.util.Base64 throws IllegalArgumentException on malformed input, so a bad key
            // fails here at construction rather than on first use.
            mKeys = Base64.decode(key, Base64.DEFAULT);
        }

        /**
         * Decrypts a response body and decodes it as UTF-8; the headers are ignored. Any failure
         * is printed and null is returned, so the caller receives null instead of an exception.
         */
        @Override
        public String decrypt(Map<String, String> headers,byte[] bs) {
            String ret = null;
            try {
                byte[] result = ClientCryptUtils.decrypt(bs, mKeys);
                ret = new String(result, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Encrypts a request body with the decoded key. If ClientCryptUtils throws, the original
         * bytes are returned unchanged and that request is sent as plain JSON.
         */
        @Override
        public byte[] encrypt(byte[] bs) {
            try {
                byte[] dest = ClientCryptUtils.encrypt(bs, mKeys);
                return dest;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bs;
        }
    }

    /*************************others****************************/

    @Override
    public void dCardImport(Map<String,Object> params,AuthListener callback) {
    }

    /**
     * Private and marked deprecated; every call throws UnsupportedOperationException.
     */
    @Deprecated
    private void fetchTvidAsync(AuthListener listener) {
        throw new UnsupportedOperationException();

    }

    /******************************登录注册******************************/

    @Override
    public boolean isLogin() {
        // Returns true whatever mbLogin holds. The isLogin test in queryIsOrderAllSitePlan
        // therefore never short-circuits, and only the userKey check there decides.
        return true;
    }

    /**
     * Reads a setting from mKeyMap first, then from DataUtils. deviceId is looked up under the
     * current tvid value, siteId and sdkv come straight from mConfig and are never cached, and a
     * missing tvid is generated as tvidPre plus mac and persisted. Every other missing key yields
     * "" rather than null. The method is synchronized and Java monitors are reentrant, so the
     * nested getValue and saveValue calls on the same thread do not block.
     */
    @Override
    public synchronized String getValue(String key) {
        if (key.equals("deviceId")) {
            // The tvid is resolved first, generating and saving one if needed, because it is the
            // storage key for deviceId. A device whose tvid changes therefore reads an empty
            // deviceId and counts as unregistered.
            final String tvid = getValue("tvid");

            // getValue never returns null, so the concatenation leaves the tvid string unchanged
            // and the lookup key matches the put below.
            if (mKeyMap.containsKey("" + tvid)) {
                return mKeyMap.get(tvid);
            }

            // Loaded with the tvid string as the DataUtils key, matching the deviceId branch of
            // saveValue.
            String value = DataUtils.load(getContext(), tvid);
            // null or empty loads become "", so callers such as isRegister can compare against the
            // empty string.
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            // Cached even when empty, so later lookups skip DataUtils until saveValue("deviceId",
            // ...) replaces the entry.
            mKeyMap.put(tvid, value);
            return value;
        } else if(key.equals("siteId")) {
            // Config values are returned as they are, without caching or storage; a saveValue for
            // these keys writes entries that getValue never reads.
            return mConfig.siteId;
        } else if (key.equals("sdkv")) {
            return mConfig.sdkV;
        }

        if (mKeyMap.containsKey(key)) {
            return mKeyMap.get(key);
        }
        // On a cache miss, falls back to DataUtils, which persists values across restarts.
        String value = DataUtils.load(getContext(), key);
        if (TextUtils.isEmpty(value)) {
            // A missing tvid is built from the configured prefix and the mac and then saved, so
            // the same tvid is returned until it changes. For example, tvidPre "TV" and mac
            // "0011AA" give "TV0011AA".
            if (key.equals("tvid")) {
                value = mConfig.tvidPre + getValue("mac");
                saveValue(key,value);
            } else {
                value = "";
            }
        }

        // Empty results are cached as "", so the store is not read again for this key.
        mKeyMap.put(key, value);
        return value;
    }

    /**
     * Writes a setting to both mKeyMap and DataUtils. null and empty values are stored as "",
     * except tvid, which is regenerated as tvidPre plus mac and so can never be blanked. deviceId
     * is stored under the current tvid value rather than under its own name.
     */
    @Override
    public synchronized void saveValue(String key, String value) {
        // Evicts the cached value first. For deviceId this entry is not the real slot: the real
        // one is keyed by the tvid and is overwritten below.
        mKeyMap.remove(key);

        if (TextUtils.isEmpty(value)) {
            // A blank tvid becomes tvidPre plus mac, which is how clearCache ends up with a fresh
            // prefix-based tvid instead of an empty one.
            if (key.equals("tvid")) {
                value = mConfig.tvidPre + getValue("mac");
            } else {
                value = "";
            }
        }
        // Mirrors getValue: deviceId is cached and persisted under the tvid string, so each tvid
        // keeps its own registration.
        if (key.equals("deviceId")) {
            mKeyMap.put("" + getValue("tvid"), value);
            DataUtils.save(getContext(), getValue("tvid"), value);
        } else {
            mKeyMap.put(key, value);
            DataUtils.save(getContext(), key,value);
        }
    }

    /**
     * Registered means a non-empty deviceId exists for the current tvid. getValue returns ""
     * rather than null, so the equals test is enough.
     */
    @Override
    public boolean isRegister() {
        return !"".equals(getValue("deviceId"));
    }

    /**
     * 1101001 注册设备
     * @param callback
     */
    @Override
    public void register(final AuthListener callback) {
        // Registration (request 1101001) builds its own header with V fixed at 0, and its body
        // comes from buildRegisterBody unencrypted. No cipher is passed to the fetch call, so the
        // response is not decrypted either.
        final Map<String, String> header = new HashMap<String, String>();
        header.put("Msg", "1101001");
        header.put("V", "0");
        header.put("Content-Type", CONTENT_TYPE);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();

        // Concatenation turns a null Build.HARDWARE into the text "null". The value is sent as
        // cpuSerial, alongside chip, which reads Build.HARDWARE directly.
        final String hardware = Build.HARDWARE + "";
        // buildRegisterBody saves the tvid it sends before the request starts, so the deviceId
        // saved on success is keyed by that same tvid.
        fetch.fetchJsonPost(mConfig.manageUrl, null, header, buildRegisterBody(hardware), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                // Logged before the callback check, so a response is logged even when no callback
                // was given.
                if (json != null) {
                    WLog.d(tag, "[1101001]: " + json.toString());
                }
                // With no callback the method returns here, which also skips saving the deviceId
                // from a successful response.
                if (callback == null) {
                    return;
                }
                // ret is the status reported by the fetch module. Only when it is 0 is the
                // server's JSON code examined; otherwise ret and message pass through unchanged.
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        // Codes 0 and 130 both count as success and must carry deviceId. A
                        // response missing it throws JSONException and is reported as 3, with
                        // nothing saved.
                        if (code == 0 || code == 130) {
                            final String deviceId = json.getString("deviceId");
                            saveValue("deviceId", deviceId);
                            callback.result(0, desc, null);
                        } else if(code == 131) {
                            callback.result(605, "(错误码: " + code + ")" + desc,null);
                        } else {
                            callback.result(604, "(错误码: " + code + ")" + desc,null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WLog.e(tag, "register device parse exception: " + e.toString());
                        // 3 reports a response that could not be parsed; message and payload are
                        // both null.
                        callback.result(3,null,null);
                    }
                } else {
                    callback.result(ret, message, null);
                }
            }
        });
    }

    /**
     * Exchanges a stored deviceId for the session's encryption settings, registering first when no
     * deviceId exists. The callback must be non-null; otherwise the call only logs. On the
     * register path the callback receives the registration result and no 1101002 request is made,
     * so mbLogin stays false. Callers such as queryPrice then call login again, and this time it
     * finds a deviceId.
     */
    @Override
    public void login(final AuthListener callback) {
        //参数检测
        if (callback == null) {
            Log.e(tag, "[login]callback is null, just return");
            return;
        }
        // tvidPre is required because the tvid, and so the deviceId key, is built from it. A null
        // or blank prefix reports 602 synchronously.
        if (mConfig.tvidPre == null || "".equals(mConfig.tvidPre.trim())) {
            Log.e(tag, "login failed, tvidPre is null");
            callback.result(602,null,null);
            return;
        }
        //未注册，执行注册流程
        if (!isRegister()) {
            // Registration replaces login here and uses the same callback, so a ret of 0 means
            // only that the device registered.
            register(callback);
            return;
        }
        //设置请求参数
        final Map<String, String> header = new HashMap<String, String>();
        header.put("Msg", "1101002");
        header.put("V", "0");
        header.put("Content-Type", CONTENT_TYPE);
        //发送请求
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        // buildLoginBody sends deviceId, tvid, mac and siteId.
        fetch.fetchJsonPost(mConfig.manageUrl, null, header, buildLoginBody(null), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            if(code == 131) {
                                callback.result(605, "(错误码: " + code + ")" + desc,null);
                            } else {
                                callback.result(604, "(错误码: " + code + ")" + desc,null);
                            }
                        } else {
                            // encryptV is required on success. If it is missing, JSONException
                            // yields 3, mbLogin stays false and nothing is saved.
                            mEncryVersion = json.getInt("encryptV");
                            // A positive version requires publicKey, builds the shared cipher and
                            // persists the key. With version 0 the existing cipher and the stored
                            // key are left as they were.
                            if (mEncryVersion > 0) {
                                mPublicKey = json.getString("publicKey");
                                mEncryptImpl = new encryptImpl(mPublicKey);
                                saveValue("publicKey", mPublicKey);
                            }
                            // Stored even when it is 0, so the encryptV check in _queryPrice
                            // passes after any successful login, and checkEncryptV can restore a
                            // non-zero version after a restart.
                            saveValue("encryptV", "" + mEncryVersion);

                            // Set only after everything is saved; from now on queryPrice and
                            // queryPlanPrice skip login.
                            mbLogin = true;
                            callback.result(0, desc,null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WLog.e(tag, "login parse exception: " + e.toString());
                        callback.result(3,null,null);
                    }
                } else {
                    callback.result(ret, message,null);
                }
            }
        });
    }

    /**
     * Sends request 1102031 after adding tvId and deviceId to the caller's map, which is modified
     * in place. params must be non-null and a deviceId must be stored; both checks throw
     * synchronously on the caller's thread. The callback may be null, in which case the response
     * is dropped. Success delivers the response JSON as UTF-8 bytes; failures deliver the
     * JSONObject itself.
     */
    @Override
    public void reportInfo(final Map<String,Object> params, final AuthListener callback) {
        if (params == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102031"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (callback == null) {
                    return;
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604,
                                    "(错误码: " + code + ")" + desc,json);
                        } else {
                            // The success payload is the whole response re-encoded as UTF-8 bytes,
                            // and callers decode it themselves, as queryIsOrderAllSitePlan does
                            // for queryOrderPlan.
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        // Catches Exception rather than only JSONException, so a missing code and
                        // a failed encoding step both end up as 3 with the raw JSON attached.
                        e.printStackTrace();
                        WLog.e(tag, "reportInfo parse exception");
                        callback.result(3, message,json);
                    }
                } else {
                    WLog.e(tag, "reportInfo failed: " + message);
                    callback.result(ret, message,json);
                }
            }
        }, mEncryptImpl);
    }

    /**
     * Requests 1101003 with tvId and deviceId added. Both params and callback are required, and an
     * unregistered device throws IllegalStateException before any request. Results follow the same
     * shape as reportInfo: bytes on success, the JSONObject on failure.
     */
    @Override
    public void getVerifyCode(final Map<String,Object> params, final AuthListener callback) {
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101003"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604,
                                    "(错误码: " + code + ")" + desc,json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLog.e(tag, "getVerifyCode parse exception: " + e.toString());
                        callback.result(3, message,json);
                    }
                } else {
                    WLog.e(tag, "getVerifyCode failed: " + message);
                    callback.result(ret, message,json);
                }
            }
        }, mEncryptImpl);
    }

    /**
     * Logs in with request 1102026 after adding tvId, deviceId, mac and siteId. On success it
     * stores userKey, token, phone and expireTime. The callback then receives expireTime as an
     * Integer, not the byte payload its sibling methods use.
     */
    @Override
    public void userLoginBySms(final Map<String,Object> params, final AuthListener callback) {
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102026"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            // optString yields "" for an absent field, and saveValue stores that
                            // "", so a response without token clears the stored token.
                            final String userKey = json.optString("userKey");
                            final String token = json.optString("token");
                            // expireTime is read strictly before any save. A response without it
                            // reports 3 and leaves every stored credential unchanged.
                            final int expireTime = json.getInt("expireTime");
                            final String phone = json.optString("phone");

                            saveValue("userKey", userKey);
                            saveValue("token", token);
                            saveValue("phone", phone);
                            // Stored as decimal text, so 7200 becomes "7200".
                            saveValue("expireTime", String.valueOf(expireTime));

                            callback.result(0, message, expireTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userLoginBySms failed: " + message);
                    callback.result(ret, message,json);
                }
            }
        }, mEncryptImpl);
    }

    /**
     * Registers a user and logs in with request 1101069, adding tvId, deviceId, mac and siteId. On
     * success userKey, token and expireTime must all be present. They are saved, and the callback
     * gets a small JSON document as UTF-8 bytes; expireTime 7200 yields {"expireTime":7200}.
     */
    @Override
    public void userRegisterAndLoginByLoginSms(final Map<String,Object> params, final AuthListener callback) {
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        // Saved before the request, so the phone is kept even if the call fails. A non-String
        // value throws ClassCastException at the cast, and null is stored as "".
        saveValue("phone", (String) params.get("phone"));

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101069"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            // getString and getInt fail on absent fields, and all three reads
                            // happen before any save, so an incomplete response stores nothing and
                            // reports 3.
                            final String userKey = json.getString("userKey");
                            final String token = json.getString("token");
                            final int expireTime = json.getInt("expireTime");

                            saveValue("userKey", userKey);
                            saveValue("token", token);
                            saveValue("expireTime", String.valueOf(expireTime));

                            callback.result(0, message, new JSONStringer().object().key("expireTime")
                                    .value(expireTime).endObject().toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userRegisterAndLoginByLoginSms failed: " + message);
                    callback.result(ret, message,json);
                }
            }
        }, mEncryptImpl);
    }

    /**
     * Same flow and success payload as userRegisterAndLoginByLoginSms, under request 1101004, with
     * the password also written to storage before the request.
     */
    @Override
    public void userRegisterAndLogin(final Map<String, Object> params, final AuthListener callback) {
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        saveValue("phone", (String) params.get("phone"));
        // passwd goes to DataUtils directly, bypassing saveValue and mKeyMap. A value already
        // cached under passwd keeps being returned by getValue until saveValue replaces it. Any
        // exception from the write is printed and ignored.
        try {
            DataUtils.save(getContext(), "passwd", (String) params.get("passwd"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101004"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            final String userKey = json.getString("userKey");
                            final String token = json.getString("token");
                            final int expireTime = json.getInt("expireTime");

                            saveValue("userKey", userKey);
                            saveValue("token", token);
                            saveValue("expireTime", String.valueOf(expireTime));

                            callback.result(0, message, new JSONStringer().object().key("expireTime")
                                    .value(expireTime).endObject().toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userRegisterAndLogin failed: " + message);
                    callback.result(ret, message,json);
                }
            }
        },mEncryptImpl);

    }

    /**
     * 账号注册并登陆
     *
     * @param params
     * @param callback
     */
    @Override
    public void userRegisterAndLoginByAccount(final Map<String, Object> params, final AuthListener callback) {
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        // Saved through saveValue before the request, so both values are kept even if registration
        // fails; null is stored as "".
        saveValue("account", (String) params.get("account"));
        saveValue("passwd", (String) params.get("passwd"));

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101015"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        // optInt with default -1 means a response lacking code maps to 604 with
                        // "-1" in the message instead of throwing.
                        final int code = json.optInt("code", -1);
                        final String desc = json.optString("description");
                        if (code != 0 && code != 104) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            //账号已被注册场景
                            if (code == 104) {
                                // A fresh map carries only the three credential fields.
                                // userLoginByAccount adds tvId, deviceId, mac and siteId itself
                                // and saves account and passwd again.
                                final Map<String, Object> extparams = new HashMap();
                                extparams.put("account", params.get("account"));
                                extparams.put("accountType", params.get("accountType"));
                                extparams.put("passwd", params.get("passwd"));
                                //走账号登陆接口
                                userLoginByAccount(extparams, callback);
                            } else {
                                // These reads are lenient: an empty userKey or token leaves the
                                // stored value untouched, while expireTime defaults to 0 and is
                                // saved as "0".
                                final String userKey = json.optString("userKey");
                                final String token = json.optString("token");
                                final int expireTime = json.optInt("expireTime");

                                if (!TextUtils.isEmpty(userKey)) {
                                    saveValue("userKey", userKey);
                                }
                                if (!TextUtils.isEmpty(token)) {
                                    saveValue("token", token);
                                }
                                saveValue("expireTime", String.valueOf(expireTime));

                                // The success payload here is the response as a String, not bytes.
                                callback.result(0, message, json.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userRegisterAndLoginByAccount failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }


    /**
     * 账号登陆
     *
     * @param params
     * @param callback
     */
    @Override
    public void userLoginByAccount(final Map<String, Object> params, final AuthListener callback) {
        // Logs in with an account through request 1102015 after saving account and passwd. A
        // missing code reads as -1 and maps to 604. A success without userKey reports 603 and
        // saves nothing, and an empty token keeps the stored token. The success payload is the
        // response JSON as a String.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        saveValue("account", (String) params.get("account"));
        saveValue("passwd", (String) params.get("passwd"));

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102015"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.optInt("code", -1);
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            final String userKey = json.optString("userKey");
                            final String token = json.optString("token");
                            final int expireTime = json.optInt("expireTime");

                            // userKey is the one field this success path insists on; returning
                            // here keeps an empty value from overwriting a stored userKey.
                            if (TextUtils.isEmpty(userKey)) {
                                callback.result(603, "服务端返回的数据无效", json);
                                return;
                            }

                            saveValue("userKey", userKey);
                            if (!TextUtils.isEmpty(token)) {
                                saveValue("token", token);
                            }
                            saveValue("expireTime", String.valueOf(expireTime));

                            callback.result(0, message, json.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userRegisterAndLoginByAccount failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }


    /**
     * 用户登陆, 成功后保存userKey、token等鉴权信息
     * @param params
     * @param callback
     * msgcode:1102005
     */
    @Override
    public void userLogin(final Map<String, Object> params, final AuthListener callback) {
        // Logs in with request 1102005, sending the stored userKey, which may be "", together with
        // tvId, deviceId and mac. phone is saved and passwd written straight to DataUtils before
        // the request. On success userKey, token and expireTime are required and saved, and the
        // callback gets the {"expireTime":N} byte payload.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        saveValue("phone", (String) params.get("phone"));
        try {
            DataUtils.save(getContext(), "passwd", (String) params.get("passwd"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("userKey", getValue("userKey"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102005"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            WLog.e(tag,desc);
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            final String userKey = json.getString("userKey");
                            final String token = json.getString("token");
                            final int expireTime = json.getInt("expireTime");

                            saveValue("userKey", userKey);
                            saveValue("token", token);
                            saveValue("expireTime", String.valueOf(expireTime));

                            callback.result(0, message, new JSONStringer().object().key("expireTime")
                                    .value(expireTime).endObject().toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "userLogin failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void thirdUserRegisterCheck(final Map<String, Object> params, final UpmResult<String> callback) {
        // Asks request 1102041 for the userKey tied to the caller's parameters, after adding tvId
        // and deviceId. The returned userKey, or "" when absent, goes to onSuccess but is not
        // saved. params must be non-null; only the deviceId is checked up front.
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102041"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            WLog.e(tag,desc);
                            callback.onFailed(604, "(错误码: " + code + ")" + desc);
                        } else {
                            final String userKey = json.optString("userKey", "");

                            callback.onSuccess(userKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(3, message);
                    }
                } else {
                    WLog.e(tag, "thirdUserRegisterCheck failed: " + message);
                    callback.onFailed(ret, message);
                }
            }
        },mEncryptImpl);
    }

    /**
     * 重置密码
     *
     * @param params
     * @param callback
     * msgcode:1101006
     */
    @Override
    public void resetPasswd(final Map<String, Object> params, final AuthListener callback) {
        // Request 1101006 with tvId, deviceId, mac and the stored userKey and token added. Unlike
        // modifyPhone, it does not require a non-empty userKey. Both success and failure pass the
        // JSONObject itself rather than bytes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101006"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "resetPasswd failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void modifyPhone(final Map<String, Object> params, final AuthListener callback) {
        // Request 1101007 for a registered device with a stored userKey; both are checked and
        // throw IllegalStateException synchronously. This call leaves the stored phone value
        // unchanged. Success passes the JSONObject.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101007"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "modifyPhone failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void getUserExtInfo(final Map<String, Object> params, final AuthListener callback) {
        // Reads extended user data with request 1101009, sending tvId, deviceId, userKey and
        // token; it requires a stored deviceId and userKey. Success delivers the response as UTF-8
        // bytes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101009"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "getUserExtInfo failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void updateUserExtInfo(final Map<String, Object> params, final AuthListener callback) {
        // Writes the caller's fields with request 1101010 plus tvId, deviceId, userKey and token.
        // Preconditions match getUserExtInfo, but success passes the JSONObject itself.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1101010"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "updateUserExtInfo failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void userLogout(final Map<String, Object> params, final AuthListener callback) {
        // Logs the user out with request 1102008. Whatever ret and server code come back, the
        // handler removes userKey, token and expireTime from both the cache and DataUtils. It then
        // reports 0 with the response, which may be null. phone, passwd and account stay stored.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("mac", getValue("mac"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102008"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                //清除本地缓存
                mKeyMap.remove("userKey");
                mKeyMap.remove("token");
                mKeyMap.remove("expireTime");

                // Both layers must be cleared. Removing only the cache entries would reload the
                // old values from DataUtils on the next getValue, and deleting only the store
                // would leave the cached values in use.
                DataUtils.delete(getContext(), "userKey");
                DataUtils.delete(getContext(), "token");
                DataUtils.delete(getContext(), "expireTime");

                callback.result(0, message, json);
            }
        },mEncryptImpl);
    }

    @Override
    public void getUserLoginQR(final Map<String, Object> params, final AuthListener callback) {
        // Requests login QR data with 1102012, adding only deviceId. Success delivers the response
        // as UTF-8 bytes for the caller to decode.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102012"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "getUserLoginQR failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void reletToken(final Map<String, Object> params, final AuthListener callback) {
	    // Renews the session with request 1102016. With no stored token it reports 0 at once on
	    // the caller's thread without contacting the server. A non-zero server code is passed
	    // through as the ret itself, not mapped to 604, with the description as the message.
	    // Success saves the new userKey and token and passes a null payload; expireTime is not
	    // updated.
	    if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        final String token = getValue("token");
        // getValue returns "" rather than null, so the emptiness test decides; an absent token
        // means there is nothing to renew.
        if (token == null || TextUtils.isEmpty(token)) {
            //token为空时直接返回成功
            callback.result(0, null, null);
            return;
        }

        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("token", getValue("token"));
        params.put("userKey", getValue("userKey"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102016"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description","");
                        if (code != 0) {
                            callback.result(code, desc, json);
                        } else {
                            final String userKey = json.getString("userKey");// 用户标识
                            final String token = json.getString("token"); // 登录凭证

                            saveValue("userKey", userKey);
                            saveValue("token", token);

                            callback.result(0, message, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "reletToken failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);

    }

        /**********************cash************************/

    @Override
    public void dCardRecharge(final Map<String, Object> params, final AuthListener callback) {
        // Sends recharge request 1103105 to payUrl with userKey, phone, token, tvId and deviceId;
        // changePs carries the same value as userKey. A stored deviceId and userKey are required.
        // Success delivers the response as UTF-8 bytes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("userKey", getValue("userKey"));
        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("changePs", getValue("userKey"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.payUrl, null, buildHeader("1103105"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "dCardRecharge failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void dCardSystemHandsel(final Map<String, Object> params, final AuthListener callback) {
        // Same parameters and result handling as dCardRecharge, under request code 1103107.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("userKey", getValue("userKey"));
        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("changePs", getValue("userKey"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.payUrl, null, buildHeader("1103107"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "dCardSystemHandsel failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void getCashAccountInfo(final Map<String, Object> params, final AuthListener callback) {

        // Queries request 1103103 on payUrl with phone, token, userKey and deviceId, without tvId;
        // a stored deviceId and userKey are required.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.payUrl, null, buildHeader("1103103"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "getCashAccountInfo failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);

    }

    @Override
    public void getConsumeDetail(final Map<String, Object> params, final AuthListener callback) {
        // Same fields and checks as getCashAccountInfo, under request 1103104; success delivers
        // the response as UTF-8 bytes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.payUrl, null, buildHeader("1103104"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "getConsumeDetail failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }


    /****************************order*************************/

    @Override
    public void queryPrice(final Map<String, Object> params, final AuthListener callback) {
        // Fetches prices with request 1104111; the reply is parsed against PriceInfo. Until
        // mbLogin is set it runs login first and retries itself on success. For an unregistered
        // device this takes three passes: login registers and returns 0; the retry calls login
        // again, which now sends 1101002 and sets mbLogin; the third pass sends the request. A
        // login failure is reported with login's ret and message.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (!mbLogin) {
            login(new AuthListener() {
                @Override
                public void result(int ret, String message, Object obj) {
                    if (ret == 0) {
                        queryPrice(params,callback);
                    } else {
                        callback.result(ret,message,obj);
                    }
                }
            });
            return;
        }

        // Stored values may be "" when no user is logged in; they are sent as empty strings rather
        // than omitted.
        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104111"), buildPostBody(params), PriceInfo.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    callback.result(ret, message, null);
                } else {
                    // The payload is the ObjectBase that the fetch module built for
                    // PriceInfo.class; on failure it is null.
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void _queryPrice(final Map<String, Object> params, final AuthListener callback) {
        // Variant of queryPrice that uses request 1104011 and never logs in. Instead it requires a
        // stored deviceId, encryptV and publicKey and throws IllegalArgumentException otherwise.
        // login stores publicKey only when encryptV is above 0, so this works only after a login
        // that enabled encryption.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalArgumentException("参数deviceId为空");
        }
        if (TextUtils.isEmpty(getValue("encryptV"))) {
            throw new IllegalArgumentException("参数encryptV为空");
        }
        if (TextUtils.isEmpty(getValue("publicKey"))) {
            throw new IllegalArgumentException("参数publicKey为空");
        }

        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104011"), buildPostBody(params), PriceInfo.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryPlanPrice(final Map<String, Object> params, final AuthListener callback) {
        // Same login-then-retry pattern as queryPrice, under request 1104113, but only siteId,
        // tvId and deviceId are added; user credentials are not sent.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (!mbLogin) {
            login(new AuthListener() {
                @Override
                public void result(int ret, String message, Object obj) {
                    if (ret == 0) {
                        queryPlanPrice(params,callback);
                    } else {
                        callback.result(ret,message,obj);
                    }
                }
            });
            return;
        }

        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104113"), buildPostBody(params), PriceInfo.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryOrderStatus(final Map<String, Object> params, final AuthListener callback) {
        // Queries request 1104020 with userKey and deviceId added. Except on transport failure,
        // the payload is the server code as an Integer rather than the JSON. The code is read
        // before ret is checked and defaults to -1, so a null response with ret 0 reports 604 with
        // message "(错误码: -1)null". A response without code reports 3 with -1.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }

        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104020"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                int code = -1;
                try {
                    String desc = null;
                    if (json != null) {
                        code = json.getInt("code");
                        desc = json.optString("description");
                    }

                    if (ret != 0) {
                        WLog.e(tag, "getUserExtInfo failed: " + message);
                        callback.result(ret, message, json);
                    } else {
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, new Integer(code));
                        } else {
                            callback.result(0, message, new Integer(code));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.result(3, message, new Integer(code));
                }
            }
        },mEncryptImpl);
    }

    /**
     * msgCode 1104122
     *
     * @param callback
     */
    @Override
    public void queryAllOrderPlan(Map<String, Object> params, final AuthListener callback) {
        // Lists all order plans with request 1104122, parsed against OrderPlanList. The tvid goes
        // out under the lowercase key tvid rather than the tvId key used elsewhere, and no user
        // credentials are added.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        params.put("tvid", getValue("tvid"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104122"), buildPostBody(params), OrderPlanList.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryOrderPlanByCategoryBizId(Map<String, Object> params, final AuthListener callback) {
        // Sends the caller's parameters unchanged, with no stored values added, under request
        // 1104130; the result is parsed against OrderPlanList.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104130"), buildPostBody(params), OrderPlanList.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryOrderPlanByUser(final com.nornezo.authsdk.AuthListener callback) {
        // Builds its own map with userKey, siteId and token for request 1104029, parsed against
        // UserOrderPlan. On failure it still passes whatever object the fetch module supplied,
        // where queryPrice passes null.
        final Map<String, Object> params = new HashMap<>();
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104029"), buildPostBody(params), UserOrderPlan.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    WLog.e(tag, "queryOrderPlanByUser failed: " + message);
                    callback.result(ret, message, object);
                } else {
                    callback.result(0, message, object);
                }
            }
        }, mEncryptImpl);
    }

    @Override
    public void getConfig(Map<String, Object> params, final AuthListener callback) {
        // Reads configuration from configUrl with request 1107001, sending the caller's map
        // unchanged; success delivers the response as UTF-8 bytes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.configUrl, null, buildHeader("1107001"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "getConfig failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);

    }

    @Override
    public void queryResourceType(Map<String, Object> params, final AuthListener callback) {
        // Request 1104057 with userKey, siteId and token added; the map must be non-null. On
        // success the payload is the integer type field, and a response lacking it reports 3.
        // Every failure passes null.
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("token", getValue("token"));
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();

        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104057"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, null);
                        } else {
                            callback.result(0, message, json.getInt("type"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, null);
                    }
                } else {
                    WLog.e(tag, "queryYoukuResourceType failed: " + message);
                    callback.result(ret, message, null);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryPlanValidity(Map<String, Object> params, final AuthListener callback) {
        // Request 1104046, parsed against PlanValidity. queryPlanExpireTime sends the same code
        // but reads only expireTime from the raw JSON.
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("token", getValue("token"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104046"), buildPostBody(params), PlanValidity.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    WLog.e(tag, "queryYoukuPlanValidity failed: " + message);
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void sohuPlanGrant(final SohuPlanBean params, final UpmResult<String> callback) {
        // Without a stored userKey this reports 9 through onFailed on the caller's thread and
        // sends nothing. Otherwise only thirdChannel is taken from the bean and combined with
        // userKey, siteId, deviceId and tvId for request 1104063. onSuccess receives cmsOrderKey,
        // or "" when it is absent.
        if (TextUtils.isEmpty(getValue("userKey"))) {
            callback.onFailed(9, "用户未登录");
            return;
        }

        Map param = new HashMap();
        param.put("userKey", getValue("userKey"));
        param.put("thirdChannel", params.thirdChannel);
        param.put("siteId", mConfig.siteId);
        param.put("deviceId", getValue("deviceId"));
        param.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104063"), buildPostBody(param), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, "[1104063]" +  json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.onFailed(604, "(错误码: " + code + ")" + desc);
                        } else {

                            callback.onSuccess(json.optString("cmsOrderKey"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(3, message);
                    }
                } else {
                    WLog.e(tag, "sohuPlanGrant failed: " + message);
                    callback.onFailed(ret, message);
                }
            }
        },mEncryptImpl);
    }

    @Override
    public void queryPlanExpireTime(final PlanExpireQueryBean params, final UpmResult<String> callback) {
        // Same userKey guard as the grant call above. It sends categoryBizId with the stored
        // identifiers under request 1104046 and passes expireTime as a String, or "" when absent.
        if (TextUtils.isEmpty(getValue("userKey"))) {
            callback.onFailed(9, "用户未登录");
            return;
        }

        Map param = new HashMap();
        param.put("userKey", getValue("userKey"));
        param.put("categoryBizId", params.categoryBizId);
        param.put("siteId", mConfig.siteId);
        param.put("deviceId", getValue("deviceId"));
        param.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104046"), buildPostBody(param), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret,String message,JSONObject json) {
                if (json != null) {
                    WLog.d(tag, "[1104046]" + json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.onFailed(604, "(错误码: " + code + ")" + desc);
                        } else {

                            callback.onSuccess(json.optString("expireTime"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(3, message);
                    }
                } else {
                    WLog.e(tag, "queryPlanExpireTime failed: " + message);
                    callback.onFailed(ret, message);
                }
            }
        },mEncryptImpl);
    }

    /**
     * 请求海信开户
     *
     * @param callback
     * msgcode:1102201
     */
    @Override
    public void hisenseUserRegister(final Map<String,Object> params, final UpmResult<HisenseUserInfo> callback) {
        // Opens an account with request 1102201, sending accountType fixed at 5 with siteId,
        // deviceId and tvId. JSON.parseObject binds the whole response to the callback's result
        // type. A null bean fails with WError.makeError(101, 3), a non-zero code fails with 604,
        // and success saves only userKey before onSuccess.
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));
        params.put("accountType", 5);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102201"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisenseUserInfo bean = JSON.parseObject(json.toString(), HisenseUserInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else if (json.optInt("code") != 0) {
                    // The server code is checked only after binding, so a response that fails to
                    // bind reports the WError value even if it also carried an error code.
                    callback.onFailed(604, "(错误码: " + json.optInt("code") + ")" + json.optString("description"));
                } else {
                    saveValue("userKey", bean.userKey);
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 海信用户登录
     *
     * @param callback
     * msgcode:1102202
     */
    @Override
    public void hisenseUserLogin(final Map<String,Object> params, final UpmResult<HisenseUserInfo> callback) {
        // Request 1102202. A userKey already in params is kept; otherwise the stored one is sent.
        // Parsing and error mapping match the account-opening call above. Success saves both
        // userKey and token, and a null token in the bean is saved as "".
        if (!params.containsKey("userKey")) {
            params.put("userKey", getValue("userKey"));
        }
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102202"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisenseUserInfo bean = JSON.parseObject(json.toString(), HisenseUserInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else if (json.optInt("code") != 0) {
                    callback.onFailed(604, "(错误码: " + json.optInt("code") + ")" + json.optString("description"));
                } else {
                    saveValue("userKey", bean.userKey);
                    saveValue("token", bean.token);
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 海信token校验
     *
     * @param callback
     * msgcode:1102203
     */
    @Override
    public void hisenseTokenCheck(final Map<String,Object> params, final UpmResult<HisenseUserInfo> callback) {
        // Checks the stored userKey and token with request 1102203. The server code is not
        // examined: any response that binds to a bean goes to onSuccess, so the caller must
        // inspect the bean's fields. Nothing is saved.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102203"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisenseUserInfo bean = JSON.parseObject(json.toString(), HisenseUserInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 海信用户信息获取
     *
     * @param callback
     * msgcode:1102204
     */
    @Override
    public void hisenseQueryUserInfo(final Map<String,Object> params, final UpmResult<HisenseUserInfo> callback) {
        // Request 1102204 with the stored userKey but no token. As with the token check, onSuccess
        // receives any bound bean regardless of the server code.
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102204"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisenseUserInfo bean = JSON.parseObject(json.toString(), HisenseUserInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 海信用户价格包查询
     *
     * @param callback
     * msgcode:1104101
     */
    @Override
    public void hisenseQueryPrice(final Map<String,Object> params, final UpmResult<HisensePriceInfo> callback) {
        // Price lookup with request 1104101 on playUrl, sending userKey, token, siteId, deviceId
        // and tvId. The server code is not checked, so a bound bean reaches onSuccess even for
        // error responses.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104101"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisensePriceInfo bean = JSON.parseObject(json.toString(), HisensePriceInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 海信领取搜狐权益
     *
     * @param callback
     * msgcode:1104103
     */
    @Override
    public void hisenseObtainSohuRights(final Map<String,Object> params, final UpmResult<HisenseSohuOrderInfo> callback) {
        // Request 1104103 with the same five identifiers; result handling matches the price lookup
        // above.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104103"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                HisenseSohuOrderInfo bean = JSON.parseObject(json.toString(), HisenseSohuOrderInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询权益包信息
     *
     * @param callback
     * msgcode:1104042
     */
    @Override
    public void thirdQueryPlanInfo(final Map<String,Object> params, final UpmResult<LeiniaoBookInfo> callback) {
        // Request 1104042 with userKey, token, siteId, deviceId and tvId. The response is bound to
        // the callback's result type, and onSuccess receives it without a server code check.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104042"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                LeiniaoBookInfo bean = JSON.parseObject(json.toString(), LeiniaoBookInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询点播权益信息
     *
     * @param callback
     * msgcode:1104069
     */
    @Override
    public void thirdQueryDemandInfo(final Map<String,Object> params, final UpmResult<LeiniaoBookInfo> callback) {
        // Same fields, binding and handling as thirdQueryPlanInfo, under request 1104069.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104069"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                LeiniaoBookInfo bean = JSON.parseObject(json.toString(), LeiniaoBookInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询可见价格包列表
     *
     * @param callback
     */
    @Override
    public void spQueryVisualPlanList(Map<String,Object> params, final UpmResult<SpQueryVisualPlanInfo> callback) {
        // A null map is replaced by a new one, so callers may pass null here. siteId, deviceId and
        // tvId are added for request 1104068, and the bound result goes to onSuccess without a
        // server code check.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104068"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                if (json != null) {
                    Log.d(tag, json.toString());
                }
                SpQueryVisualPlanInfo bean = JSON.parseObject(json.toString(), SpQueryVisualPlanInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询用户领取的价格最高的包和权益
     *
     * @param callback
     */
    @Override
    public void queryHighestPlanInfo(Map<String,Object> params, final UpmResult<QueryHighestPlanInfo> callback) {
        // Same handling as spQueryVisualPlanList under request 1104058, but params is not
        // null-checked, so the caller must supply a map.
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104058"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                if (json != null) {
                    Log.d(tag, json.toString());
                }
                QueryHighestPlanInfo bean = JSON.parseObject(json.toString(), QueryHighestPlanInfo.class);
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询用户是否领取某个包
     *
     * @param callback
     */
    @Override
    public void queryHasReceivedPackage(final Map<String,Object> params, final UpmResult<RightResult> callback) {
        // Request 1104075 with the stored identifiers. A null response with ret 0 is reported as
        // WError.makeError(101, 3) instead of being parsed, and a bound RightResult goes to
        // onSuccess whatever its server code.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104075"), buildPostBody(params), (int ret, String message, JSONObject json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                if (json != null && json.toString() != null) {
                    Log.d(tag, json.toString());
                    RightResult bean = JSON.parseObject(json.toString(), RightResult.class);
                    if (bean == null) {
                        callback.onFailed(WError.makeError(101, 3), message);
                    } else {
                        callback.onSuccess(bean);
                    }
                } else {
                    callback.onFailed(WError.makeError(101, 3), message);
                }
            }

        },mEncryptImpl);
    }

    /**
     * tvId激活权益包
     *
     * @param callback
     */
    @Override
    public void activateRightsByTvid(final Map<String,Object> params, final UpmResult<RightResult> callback) {
        // Same flow as queryHasReceivedPackage, under request 1104076.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104076"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                if (json != null && json.toString() != null) {
                    Log.d(tag, json.toString());
                    RightResult bean = JSON.parseObject(json.toString(), RightResult.class);
                    if (bean == null) {
                        callback.onFailed(WError.makeError(101, 3), message);
                    } else {
                        callback.onSuccess(bean);
                    }
                } else {
                    callback.onFailed(WError.makeError(101, 3), message);
                }
            }

        },mEncryptImpl);
    }

    @Override
    public void queryPriceByHotelId(final Map<String,Object> params, final UpmResult<PriceByHotelIdInfo> callback) {
        // Request 1104077. Here parsing is wrapped in a try, so malformed JSON becomes the same
        // WError.makeError(101, 3) failure as a null bean instead of an exception escaping the
        // listener.
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104077"), buildPostBody(params), (ret, message, json) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                PriceByHotelIdInfo bean = null;
                try {
                    bean = JSON.parseObject(json.toString(), PriceByHotelIdInfo.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (bean == null) {
                    callback.onFailed(WError.makeError(101, 3), message);
                } else {
                    callback.onSuccess(bean);
                }
            }

        },mEncryptImpl);
    }

    /**
     * 查询优酷id
     *
     * @param callback
     * msgcode:1102061
     */
    @Override
    public void queryYoukuId(final com.nornezo.authsdk.AuthListener callback) {
        // Builds its own map for request 1102061 on manageUrl. The stored userKey is sent under
        // the lowercase key userkey, together with siteId and token. The payload is the object the
        // fetch module built for the given class, and failures pass null.
        final Map<String, Object> params = new HashMap<>();
        params.put("userkey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("token", getValue("token"));
        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.manageUrl, null, buildHeader("1102061"), buildPostBody(params), YoukuInfo.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    WLog.e(tag, "queryYoukuId failed: " + message);
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        }, mEncryptImpl);
    }

    /**
     * 查询优酷价格
     *
     * @param callback
     * msgcode:1104056
     */
    @Override
    public void queryYoukuPrice(Map<String, Object> params, final com.nornezo.authsdk.AuthListener callback) {
        // Price lookup with request 1104056 that adds userKey, siteId, token, deviceId and tvId to
        // the caller's map. The reply is parsed against PriceInfo; failures are logged and pass
        // null.
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);
        params.put("token", getValue("token"));
        params.put("deviceId", getValue("deviceId"));
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchObjectPost(mConfig.playUrl, null, buildHeader("1104056"), buildPostBody(params), PriceInfo.class, new DataFetchListener.ObjectListener() {

            @Override
            public void onObjectGet(int ret, String message, ObjectBase object) {
                if (ret != 0) {
                    WLog.e(tag, "queryYoukuPrice failed: " + message);
                    callback.result(ret, message, null);
                } else {
                    callback.result(0, message, object);
                }
            }
        }, mEncryptImpl);
    }

    @Override
    public void queryYoukuInfoForMigu(Map<String, Object> params, final UpmResult<MiguYoukuInfo> callback) {
        // Adds only tvId and mac to the caller's map for request 1102062 on playUrl. Parsing is
        // guarded as in queryPriceByHotelId, and a null response also fails with
        // WError.makeError(101, 3).
        params.put("tvId", getValue("tvid"));
        params.put("mac", getValue("mac"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1102062"), buildPostBody(params), (ret, message, object) -> {
            if (ret != 0) {
                callback.onFailed(ret, message);
            } else {
                if (object != null) {
                    MiguYoukuInfo req = null;
                    try {
                        req = JSON.parseObject(object.toString(), MiguYoukuInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (req == null) {
                        callback.onFailed(WError.makeError(101, 3), message);
                    } else {
                        callback.onSuccess(req);
                    }
                } else {
                    callback.onFailed(WError.makeError(101, 3), message);
                }


            }

        }, mEncryptImpl);
    }

    @Override
    public void verifyToken(String userKey, String token, AuthListener listener) {
        // Checks an explicit userKey and token, not the stored ones, with request 1102006. A null
        // listener only logs, and empty arguments report 14 synchronously. The listener receives
        // ret, message and the raw JSONObject unchanged; the server code is not interpreted.
        if (listener == null) {
            WLog.e(tag, "verifyToken listener can not be null ! ");
            return;
        }
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(token)) {
            listener.result(14, "verifyToken userKey and token can not be empty", null);
            return;
        }
        //msgCode=1102006&userKey=&token=
        Map<String, Object> params = new HashMap<>();
        params.put("userKey", userKey);
        params.put("token", token);

        DataFetchListener.JsonListener jsonListener = new DataFetchListener.JsonListener() {
            @Override
            public void onJsonGet(int ret, String message, JSONObject object) {
                listener.result(ret, message, object);
            }
        };
        UPMDataFetchModule.getInstance().fetchJsonPost(mConfig.manageUrl, null, buildHeader("1102006"), buildPostBody(params), jsonListener,mEncryptImpl);
    }


    @Override
    public void queryOrderPlan(final Map<String, Object> params, final AuthListener callback) {
        // Request 1104115 on playUrl with userKey, token and siteId; a stored userKey is required.
        // Success delivers the response as UTF-8 bytes, which queryIsOrderAllSitePlan decodes.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104115"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret, String message, JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret != 0) {
                    WLog.e(tag, "queryOrderPlan failed: " + message);
                    callback.result(ret, message, json);
                } else {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                }
            }
        }, mEncryptImpl);
    }

    /**
     * 判断用户是否具有全网无广告权益
     *
     * @param callback
     */
    @Override
    @Deprecated
    public void queryIsOrderAllSitePlan(final AuthListener callback) {
        // isLogin returns true, so only an empty stored userKey takes this branch and reports 0
        // with false synchronously. The branch also keeps queryOrderPlan from throwing its
        // missing-userKey exception.
        if (!isLogin() || getValue("userKey").length() <= 0) {
            callback.result(0, null, false);
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        // The result flag is true when any entry in the subscribes array has adFree true, and the
        // loop stops at the first such entry. For [{"adFree":false},{"adFree":true}] the flag ends
        // true; for an absent or empty array it stays false.
        queryOrderPlan(params, new AuthListener() {
            @Override
            public void result(int ret, String message, Object obj) {
                boolean mbFree = false;
                if (ret == 0) {
                    try {
                        // queryOrderPlan reports ret 0 only together with its byte[] payload, so
                        // this cast holds on that path.
                        JSONObject jsonObject = new JSONObject(new String((byte[]) obj, "utf-8"));
                        JSONArray jsonArray = jsonObject.optJSONArray("subscribes");
                        if (jsonArray != null) {
                            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                if (json != null) {
                                    mbFree = json.optBoolean("adFree", false);
                                    if (mbFree) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Errors keep their ret and message but still report false. A JSON error after a
                // ret of 0 is printed and reported as success with false.
                callback.result(ret, message, mbFree);
            }
        });
    }

    @Override
    public void verifyUserIsAdFree(final AuthListener callback) {
        // Sends request 1104028 directly with only userKey and siteId, and requires a stored
        // deviceId and userKey. Unlike queryIsOrderAllSitePlan, it returns the raw response as
        // UTF-8 bytes and leaves interpretation to the caller.
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("userKey", getValue("userKey"));
        params.put("siteId", mConfig.siteId);

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104028"), buildPostBody(params), (ret, message, json) -> {
            if (json != null) {
                WLog.d(tag, json.toString());
            }
            if (ret != 0) {
                WLog.e(tag, "verifyUserIsAdFree failed: " + message);
                callback.result(ret, message, json);
            } else {
                try {
                    final int code = json.getInt("code");
                    final String desc = json.optString("description");
                    if (code != 0) {
                        callback.result(604, "(错误码: " + code + ")" + desc, json);
                    } else {
                        callback.result(0, message, json.toString().getBytes("utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.result(3, message, json);
                }
            }
        },mEncryptImpl);
    }

    /*****************************tool******************************/

    /**
     * 生成订单号
     * 包含生产商代码、时间、随机数
     */
    @Override
    public String generateClientOrder() {
        // An order number is tvidPre, then the local time as 14 digits, then a random whole number
        // from 0 to 999 with no padding, so the suffix is one to three digits long. With tvidPre
        // "TV" and random value 7, the result is "TV", the 14 time digits, then "7". Two calls
        // within the same second differ only in that suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        Date date = new Date();
        String val = sdf.format(date);
        String order = mConfig.tvidPre + val + (int) (Math.random() * 1000);
        return order;
    }

    @Override
    public String buildPayUrl(String uri,Map<String,String> params) {
        // Adds tvId, deviceId and manufacturer (the configured tvidPre) to the caller's map,
        // modifying it, then passes it to HttpRequestModule.composeUri to build the URI.
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("manufacturer", mConfig.tvidPre);

        uri = HttpRequestModule.composeUri(uri, params);
        return uri;
    }

    /********************************internal interface*************************************/

    //msgcode + V + content-type
    private Map<String, String> buildHeader(String msgCode) {
        // Refreshes mEncryVersion from storage first, so after a restart the V header carries the
        // saved version before any login. For example, a stored "1" with the field at 0 yields V
        // "1".
        checkEncryptV();
        final Map<String, String> header = new HashMap<>();
        header.put("Msg", msgCode);
        // V is the only part that varies; register and login build their headers inline with V
        // "0".
        header.put("V", mEncryVersion + "");
        header.put("Content-Type", CONTENT_TYPE);
        return header;
    }

    /**
     * Builds the registration JSON and returns it as UTF-8 bytes, or null if any step throws;
     * register then hands null to the fetch call as the body. register fills the cpuSerial
     * parameter with Build.HARDWARE.
     */
    private byte[] buildRegisterBody(String cpuSerial) {
        final JSONStringer stringer = new JSONStringer();
        try {
            String tvid = getValue("tvid");
            // Fallback for an empty stored tvid. The value is then saved, so the deviceId from
            // this registration is keyed by the tvid sent here.
            if (tvid == null || TextUtils.isEmpty(tvid)) {
                tvid = mConfig.tvidPre + getValue("mac");
            }

            final String wifiMac = Tools.getWifiMacAddress(getContext());
            // Persisting the tvid before the request ties the later deviceId save to exactly this
            // value.
            saveValue("tvid", tvid);

            stringer.object();
            stringer.key("device").value(Build.DEVICE);
            stringer.key("tvId").value(tvid);
            stringer.key("memSize").value(Tools.getMemSize(getContext()));
            stringer.key("chip").value(Build.HARDWARE);
            stringer.key("wifiMac").value(wifiMac);
            stringer.key("eth0Mac").value(getValue("mac"));
            stringer.key("cpuSerial").value("" + cpuSerial);
            stringer.key("androidV").value(""+ Build.VERSION.RELEASE);
            stringer.key("appName").value(getContext().getApplicationInfo().packageName);
            stringer.key("appV").value(Tools.getVersion(getContext()));
            stringer.key("sdkV").value(mConfig.sdkV);
            stringer.key("manufacturer").value(""+ Build.MANUFACTURER);
            // memSize, appV, wifiMac and registerIp all come from Tools. If any value makes
            // JSONStringer throw, the whole body is dropped.
            stringer.key("registerIp").value(Tools.getLocalIpAddress());
            WLog.d(tag, stringer.toString());
            stringer.endObject();
            return stringer.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "build register body error: " + e.toString());
        }
        return null;
    }

    /**
     * Login body with deviceId, tvid, mac and siteId as plain UTF-8 JSON; it returns null if
     * building throws. The cpuSerial argument does not affect the output.
     */
    private byte[] buildLoginBody(String cpuSerial) {
        final JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            stringer.key("deviceId").value(getValue("deviceId"));
            stringer.key("tvId").value(getValue("tvid"));
            stringer.key("mac").value(getValue("mac"));
            stringer.key("siteId").value(mConfig.siteId);
            stringer.endObject();
            return stringer.toString().getBytes("utf-8");
        } catch (Exception e) {
            Log.e(tag, "build login body error: " + e.toString());
        }
        return null;
    }

    /**
     * Serializes the map into one JSON object and encrypts it when a cipher is available; a null
     * map gives a null body. HashMap iteration order decides the field order, so that order is not
     * fixed. Values go through JSONStringer.value, so 5 is written as a number and strings are
     * quoted. A NaN or infinite double throws, which is logged and yields null.
     */
    private byte[] buildPostBody(Map<String, Object> params) {
        if (params == null) {
            return null;
        }

        final JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            for (String key : params.keySet()) {
                stringer.key(key).value(params.get(key));
            }
            stringer.endObject();
            // 请求体可能含密码、token，只记录字段名
            WLog.d(tag, "post body keys: " + params.keySet());

            byte[] result = stringer.toString().getBytes("utf-8");
            // Uses the current cipher when login or setmPublicKey has already set one.
            if (mEncryptImpl != null) {
                return mEncryptImpl.encrypt(result);
            }

            // After a restart the cipher is null even though a key may be stored. Building it here
            // also stores it in mEncryptImpl. Java evaluates arguments left to right, so the fetch
            // call that invoked this method then receives the new cipher for its response.
            if(!TextUtils.isEmpty(getValue("publicKey"))) {
                mEncryptImpl = new encryptImpl(getValue("publicKey"));
                return mEncryptImpl.encrypt(result);
            } else {
                // With no key known yet, the body goes out as plain UTF-8 JSON.
                return result;
            }
        } catch (Exception e) {
            Log.e(tag, "build post body error: " + e.toString());
        }
        return null;
    }

    /**
     * Restores mEncryVersion from the stored encryptV only while the field is 0. A stored "2"
     * makes it 2; a stored "0" or a non-numeric value leaves it at 0, and the parse is retried on
     * every later header.
     */
    private void checkEncryptV() {
        if (mEncryVersion == 0 && !TextUtils.isEmpty(getValue("encryptV"))) {
            try {
                mEncryVersion = Integer.parseInt(getValue("encryptV"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1104025 更新用户视频播放数量
     *
     * @param callback
     */
    @Override
    public void playVideoCount(final Map<String, Object> params, final AuthListener callback) {
        // Reports play counts with request 1104025, adding userKey, deviceId, siteId and tvId
        // without checking that they are set. Success delivers the response as UTF-8 bytes, and
        // failures deliver the JSONObject.
        if (params == null || callback == null) {
            throw new IllegalArgumentException("参数或回调为空\t");
        }
        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));
        params.put("siteId", mConfig.siteId);
        params.put("tvId", getValue("tvid"));

        final UPMDataFetchModule fetch = UPMDataFetchModule.getInstance();
        fetch.fetchJsonPost(mConfig.playUrl, null, buildHeader("1104025"), buildPostBody(params), new DataFetchListener.JsonListener() {

            @Override
            public void onJsonGet(int ret, String message, JSONObject json) {
                if (json != null) {
                    WLog.d(tag, json.toString());
                }
                if (ret == 0) {
                    try {
                        final int code = json.getInt("code");
                        final String desc = json.optString("description");
                        if (code != 0) {
                            callback.result(604, "(错误码: " + code + ")" + desc, json);
                        } else {
                            callback.result(0, message, json.toString().getBytes("utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(3, message, json);
                    }
                } else {
                    WLog.e(tag, "playVideoCount failed: " + message);
                    callback.result(ret, message, json);
                }
            }
        },mEncryptImpl);
    }
}
