/*
 * Manages the signed-in user and the device identity for the live SDK through a lazily created
 * singleton. initDeviceInfo fills the in-memory MAC and device tvid, which resolveTvid falls back
 * to when a caller passes no tvid. silentLogin compares the request with the account cached in SDK
 * preferences. A full match returns the cached user key without a network call, a different
 * account is logged out before switchAccount logs in the new one, and no cached account leads to a
 * login or to guest state. Results go to the caller's onQueryResult, which may be null.
 */
package live.user;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.authsdk.help.Tools;
import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;

import live.api.LiveRequests;
import live.callback.UpmClient;
import live.text.StringUtils2;
import live.util.SdkLog;

public class UserManager {

    public static UserManager instance;
    /**
     * Both stay empty until initDeviceInfo runs; getInfo returns them straight from memory.
     */
    public String macAddress = "";
    public String deviceTvid = "";

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * May be null; silentLogin then treats the cache as absent.
     */
    public final Context getContext() {
        return WasuLiveSDK.getInstance().getContext();
    }

    /**
     * An empty id falls back to deviceTvid, which stays "" until initDeviceInfo has run.
     */
    public String resolveTvid(String tvid) {
        if (TextUtils.isEmpty(tvid)) {
            return getInstance().getInfo("key_tvid");
        }
        return tvid;
    }

    // 账户为空时转为游客，否则以该账户登录
    public final void switchAccount(String thirdUserId, String tvId,
                                    String location, WasuSDK.onQueryResult<String> queryResult) {
        // Guest mode is signalled as success with an empty string; a null queryResult means nobody
        // is told.
        if (TextUtils.isEmpty(thirdUserId)) {
            SdkLog.logInfo("UserSDK, notHit, 登出转为游客");
            if (queryResult != null) {
                queryResult.onSuccess("");
            }
        } else {
            SdkLog.logInfo("UserSDK, notHit, 更新账户为：" + thirdUserId);
            UpmClient.getInstance().login(thirdUserId, resolveTvid(tvId), location, queryResult);
        }
    }

    public void silentLogin(final String thirdUserId, final String tvId,
                            final String location, final WasuSDK.onQueryResult<String> queryResult) {
        // An empty location fails before anything else and returns even when queryResult is null,
        // so nothing is reported in that case.
        if (TextUtils.isEmpty(location)) {
            if (queryResult != null) {
                SdkLog.logError("静默登录失败！provinceId 为空！");
                queryResult.onFailed(WErrdef.generalErrCode("0299", "0001"), "静默登录参数不可为空！");
            }
            return;
        }
        String resolvedTvId = resolveTvid(tvId);
        String hitLogic;
        if (getContext() != null) {
            final String spThirdUserId = LiveRequests.getPreference("thirdId");
            final String spLocation = LiveRequests.getPreference("location");
            final String spStbId = LiveRequests.getPreference("stbId");
            String spWasuUserKey = LiveRequests.getPreference("wasuUserKey");
            if (!TextUtils.isEmpty(spThirdUserId)) {
                // A hit needs a stored user key plus a matching user id, location and stbId, with
                // a tvid that resolves to a non-empty value; e.g. cached u1, 33, T with key K and
                // a call with u1, 33, T yields K, while u2 yields notHit.
                if (!TextUtils.isEmpty(spWasuUserKey)
                        && spThirdUserId.equals(thirdUserId)
                        && spLocation.equals(location)
                        && !TextUtils.isEmpty(resolveTvid(resolvedTvId))
                        && spStbId.equals(resolveTvid(resolvedTvId))) {
                    hitLogic = spWasuUserKey;
                } else {
                    hitLogic = "notHit";
                }
            } else {
                hitLogic = "none";
            }
        } else {
            hitLogic = "none";
        }
        // none and notHit are markers; any other value is the cached user key itself.
        switch (hitLogic) {
            case "none":
                // No cached account: a non-empty user id logs in, while an empty one stays guest.
                if (!TextUtils.isEmpty(thirdUserId)) {
                    SdkLog.logInfo("UserSDK, 从游客到登录：" + thirdUserId);
                    UpmClient.getInstance().login(thirdUserId, resolveTvid(tvId), location, queryResult);
                } else {
                    SdkLog.logInfo("UserSDK, 保持游客状态");
                    if (queryResult != null) {
                        queryResult.onSuccess("");
                    }
                }
                break;
            case "notHit":
                final String spThirdUserId = LiveRequests.getPreference("thirdId");
                final String spLocation = LiveRequests.getPreference("location");
                final String spStbId = LiveRequests.getPreference("stbId");
                // With all three cached fields the old account is logged out remotely first, and
                // switchAccount runs only after that succeeds; a failed logout is passed on and no
                // switch happens.
                if (!TextUtils.isEmpty(spThirdUserId) && !TextUtils.isEmpty(spLocation) && !TextUtils.isEmpty(spStbId)) {
                    UpmClient.getInstance().logout(spThirdUserId, spStbId, spLocation, new WasuSDK.onQueryResult() {
                        @Override
                        public void onSuccess(Object retmsg) {
                            onLoggedOut();
                        }

                        @Override
                        public void onFailed(String retcode, String extramsg) {
                            if (queryResult != null) {
                                queryResult.onFailed(retcode, extramsg);
                            }
                        }

                        public void onLoggedOut() {
                            switchAccount(thirdUserId, tvId, location, queryResult);
                        }
                    });
                } else {
                    SdkLog.logError("UserInfo 致命错误，清除本地缓存. spThirdUserId = " +
                            spThirdUserId + " , spLocation = " + spLocation + " , spStbId = " + spStbId);
                    // An incomplete cache is wiped and the switch proceeds without a remote
                    // logout.
                    LiveRequests.clearPreferences();
                    switchAccount(thirdUserId, tvId, location, queryResult);
                }
                break;
            default:
                // Full match: the cached key is returned without any network call.
                SdkLog.logInfo("UserSDK, hit：" + thirdUserId);
                if (queryResult != null) {
                    queryResult.onSuccess(hitLogic);
                }
                break;
        }
    }

    /**
     * Sends a logout for the cached account without a callback, so its result is not observed;
     * nothing happens when no user id is cached.
     */
    public void syncUser() {
        if (TextUtils.isEmpty(LiveRequests.getPreference("thirdId"))) {
            SdkLog.logInfo("当前未登录");
            return;
        }
        String thirdUserId = LiveRequests.getPreference("thirdId");
        String stbId = LiveRequests.getPreference("stbId");
        String location = LiveRequests.getPreference("location");
        UpmClient.getInstance().logout(thirdUserId, stbId, location, null);
    }

    public String getUserInfo() {
        if (WasuLiveSDK.getInstance().getContext() == null) {
            return "getUserInfo , Context is null !";
        } else {
            // Builds a diagnostic line that mixes the in-memory tvid with preference values.
            return "thirdUserId=" + getInfo("key_third_userid") +
                    "," + "location=" + getInfo("key_location") +
                    "," + "stbid=" + getInfo("key_stbid") +
                    "," + "spTvid=" + getInfo("key_tvid") +
                    "," + "spWasuUserKey=" + getInfo("key_userKey");
        }
    }

    /**
     * Empty or unknown keys yield "". Only key_mac and key_tvid read memory; the rest read
     * SDK preferences.
     */
    public String getInfo(String key) {
        if (TextUtils.isEmpty(key)) return "";
        switch (key) {
            case "key_mac":
                return macAddress;
            case "key_tvid":
                return deviceTvid;
            case "key_location":
                return LiveRequests.getPreference("location");
            case "key_stbid":
                return LiveRequests.getPreference("stbId");
            case "key_third_userid":
                return LiveRequests.getPreference("thirdId");
            case "key_userKey":
                return LiveRequests.getPreference("wasuUserKey");
        }
        return "";
    }

    /**
     * The MAC is cached in the SDK preferences after the first lookup. deviceTvid is the fixed prefix plus
     * the MAC, e.g. MAC "AA" gives "03019Q990AA".
     */
    public void initDeviceInfo() {
        macAddress = LiveRequests.getPreference("mac");
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = Tools.getMacAddress(WasuLiveSDK.getInstance().getContext());
            LiveRequests.putPreference("mac", macAddress);
        }
        deviceTvid = StringUtils2.newBuilder("03019Q990").append(macAddress).toString();
    }
}
