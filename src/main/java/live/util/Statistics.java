/*
 * Sends analytics events to the log-statistics service. init2 configures it with STS credentials
 * and terminal details, and the report methods then build JSON payloads and pass them to
 * LogStatistic. Every payload comes from buildParams, which fills each field from its argument or,
 * when that is empty, from UserManager or the IP provider. reportPayClick and reportPayFinished
 * share channel state through LiveRequests.currentChannelId and currentChannelName.
 */
package live.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.log_service.statistic.LogStatistic;
import com.nornezo.log_service_base.model.LogStatisticConfig;
import com.nornezo.stshelper.bean.STSConfig;

import live.api.LiveRequests;
import live.user.UserManager;

public class Statistics {

    public static Statistics instance;

    /**
     * Creates the single instance lazily on the first call; every later call returns that same
     * object.
     */
    public static Statistics getInstance() {
        if (instance == null) {
            instance = new Statistics();
        }
        return instance;
    }

    /**
     * Initializes log statistics with the STS credentials and the terminal info.
     * @param context
     */
    public void init2(Context context) {
        // The access key id, the secret and the role ARN are not used as written: each literal is
        // passed through LiveRequests.takeEvenCharsReversed, and only the returned strings go into
        // the STS config.
        String key = "unN9G4k4S38jU3nb1VxFR1w0rn6GN7UpkRB3ts58IVA6T4L1";
        String accessKeyId = LiveRequests.takeEvenCharsReversed(key);
        key = "zXOsJzz6sq7dowfNs3Z2B5O7U9eSMlb67JGFG4TmTdSXVRwHo1F2SOURh6z8";
        String accessKeySecret = LiveRequests.takeEvenCharsReversed(key);

        key = "sdt8sS-xk8c6e1hXc6-PgCoelQstl4sO/4eil4o0r1:g5A614A2y540O9h3z5555230Q549Q3012:y:Ym2agrC:rs5c2aF";
        String roleArn = LiveRequests.takeEvenCharsReversed(key);
        STSConfig stsConfig = new STSConfig();
        stsConfig.setEndPoint("sts.cn-hangzhou.aliyuncs.com")
                .setAccessKeyId(accessKeyId)
                .setAccessKeySecret(accessKeySecret)
                .setRoleArn(roleArn);

        LogStatisticConfig logStatisticConfig = new LogStatisticConfig();
        logStatisticConfig.setPlayHeartEnable(true);


        logStatisticConfig.setProject("example-project").setLogStore("ip-sdk");
        logStatisticConfig.setStsConfig(stsConfig);

        // tvid comes from stored user info and app_version from the running app; terminal,
        // project_id, tvid9 and count_version are fixed values.
        logStatisticConfig.setTerminal("TVZW").setProject_id("iplive").setTvid9("03019Q990").setTvid(UserManager.getInstance().getInfo("key_tvid")).setApp_version(LiveRequests.getAppVersionName()).setCount_version("1.1");
        LogStatistic.getInstance().setSLSlogEnable(true);
        LogStatistic.getInstance().init(context, logStatisticConfig);
    }

    public void reportLoad(String thirdUserKey, String stbId, String area) {
        // The "regist" preference marks the first load. While it is empty, a one-time regist event
        // is sent and the flag is set to "1". Every call, first or not, then sends a load event
        // with freshly built params.
        String isRegisted = LiveRequests.getPreference("regist");
        if (TextUtils.isEmpty(isRegisted)) {
            LiveRequests.putPreference("regist", "1");
            JSONObject params = buildParams(thirdUserKey, UserManager.getInstance().resolveTvid(stbId), area);
            LogStatistic.getInstance().regist(params.toJSONString());
        }
        JSONObject params = buildParams(thirdUserKey, UserManager.getInstance().resolveTvid(stbId), area);
        LogStatistic.getInstance().load(params.toJSONString());
    }

    /**
     * page_id and page_name take LiveRequests.currentChannelId and currentChannelName, or "" when
     * they are null.
     */
    public void reportPayClick() {
        // Starts from baseParams, which passes empty arguments, so third_user_key, stb_id and area
        // all take their stored or IP-provider fallbacks.
        JSONObject params = baseParams();
        String pageId = "";
        if (LiveRequests.currentChannelId != null)
            pageId = LiveRequests.currentChannelId;
        params.put("page_id", pageId);

        String pageName = "";
        if (LiveRequests.currentChannelName != null)
            pageName = LiveRequests.currentChannelName;
        params.put("page_name", pageName);
        LogStatistic.getInstance().pay_btn_click("", "", "", "", "2", params.toJSONString());
    }

    /**
     * Both fields are cleared after this report, so a later reportPayClick without new values sends
     * empty page_id and page_name.
     */
    public void reportPayFinished(String payResult) {
        JSONObject params = baseParams();
        LogStatistic.getInstance().pay_finished(payResult, params.toJSONString());
        LiveRequests.currentChannelId = "";
        LiveRequests.currentChannelName = "";
    }

    public JSONObject baseParams() {
        return buildParams("","","");
    }

    /**
     * third_user_key, stb_id and area each take the argument when it is non-empty (TextUtils
     * treats null as empty) and otherwise a stored or looked-up value. region, user_key and ip
     * always come from storage or the IP provider, and sdk_version is fixed at "6.4".
     */
    public JSONObject buildParams(String thirdUserKey, String stbId, String area) {
        JSONObject params = new JSONObject();
        params.put("region", LiveRequests.getIpProvider().getRegion());
        params.put("user_key", UserManager.getInstance().getInfo("key_userKey"));
        if (!TextUtils.isEmpty(thirdUserKey)) {
            params.put("third_user_key", thirdUserKey);
        } else {
            params.put("third_user_key", UserManager.getInstance().getInfo("key_third_userid"));
        }
        if (!TextUtils.isEmpty(stbId)) {
            params.put("stb_id", stbId);
        } else {
            params.put("stb_id", UserManager.getInstance().resolveTvid(UserManager.getInstance().getInfo("key_stbid")));
        }
        params.put("ip", LiveRequests.getIpProvider().getIp());
        params.put("sdk_version", "6.4");
        if (!TextUtils.isEmpty(area)) {
            params.put("area", area);
        } else {
            params.put("area", LiveRequests.getIpProvider().getProvinceId());
        }
        // Outside test mode the is_test_mode key is left out entirely rather than being sent as
        // "false".
        if (WasuSDK.isTestModel) {
            params.put("is_test_mode", "true");
        }
        return params;
    }
}
