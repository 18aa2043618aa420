package com.dalsaria.update.parser;

import android.text.TextUtils;

import com.dalsaria.update.bean.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the update server's JSON reply (snake_case keys, the market app under "dangbeimarket")
 * into an UpdateInfo. Missing text fields become "", and the market part is always present.
 */
public class JsonParser {

    /**
     * @return null for an empty reply
     */
    public UpdateInfo parse(String json) throws JSONException {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        JSONObject o = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        info.setAppKey(o.optString("appkey"));
        info.setChannel(o.optString("channel"));
        info.setUpdate(o.optString("update"));
        info.setIsMktUpt(o.optString("is_mkt_upt"));
        info.setMd5(o.optString("md5v"));
        info.setCode(o.optString("code"));
        info.setNewVersion(o.optString("new_version"));
        info.setApkUrl(o.optString("apk_url"));
        info.setSize(o.optString("size"));
        info.setContentLength(o.optInt("content_length"));
        info.setAppId(o.optString("appid"));
        info.setAppIcon(o.optString("appico"));
        info.setDetailUrl(o.optString("detail_url"));
        info.setUpdateLog(o.optString("update_log"));
        info.setReUrl(o.optString("reurl"));
        info.setReUrl2(o.optString("reurl2"));
        info.setUpdateMdl(o.optString("update_mdl"));
        info.setDbscDownUrl(o.optString("dbsc_downurl"));
        info.setUpdateTime(o.optString("update_time"));
        info.setFromDb(o.optString("fromdb"));
        info.setAppName(o.optString("app_name"));

        UpdateInfo.DangbeimarketBean market = new UpdateInfo.DangbeimarketBean();
        JSONObject m = o.optJSONObject("dangbeimarket");
        if (m != null) {
            market.setAppId(m.optString("appid"));
            market.setMd5(m.optString("md5v"));
            market.setDbPackage(m.optString("dbpackage"));
            market.setDbscDownUrl(m.optString("dbsc_downurl"));
            market.setReUrl(m.optString("reurl"));
            market.setReUrl2(m.optString("reurl2"));
            market.setContentLength(m.optInt("content_length"));
        }
        info.setDangbeimarket(market);
        return info;
    }
}
