/*
 * Checks whether a user can reach playable content. It fetches the content URL list for a fixed
 * test channel and then requests the first "movie" link in that list. The work runs on
 * AquaPaas.fixedThreadPool. The user and callback travel to the task inside a JSONObject and are
 * read back in run(). The callback therefore fires on a pool thread, not the caller's thread.
 */
package com.syterix.scn.aquapass.schedule;

import android.text.TextUtils;

import com.syterix.aquapass.schedule.scn.BuildConfig;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConnectivityTest {

    public interface Callback {
        void success();
        void fail();
    }

    // 测试专用CCTV1频道ID。
    private final static String CCTV1_CHANNEL_ID = "101";

    /**
     * Returns at once; the result arrives later through success() or fail(), and neither is called
     * when callback is null.
     */
    public static void testConnectivity(User user, Callback callback) {
        /**
         * 版本号
         */
        System.out.println("data_aquaPasS_schedule_SCN:1.0.0.3.h1" + (BuildConfig.DEBUG ? "DEBUG" : "REALESE"));
        System.out.println("testConnectivity()");
        JSONObject param = new JSONObject();
        // MyRunnable carries this JSONObject as obj, which is how run() gets the user and
        // callback.
        JSONUtils.put(param, "user", user);
        JSONUtils.put(param, "callback", callback);
        AquaPaas.fixedThreadPool.execute(new MyRunnable(param) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject)obj;
                User user = (User)JSONUtils.getObject(jsonObject, "user");
                Callback callback = (Callback)JSONUtils.getObject(jsonObject, "callback");
                boolean success = false;
                ContentURLRequest.GetListReqParam reqParam =
                        new ContentURLRequest.GetListReqParam.Builder().channel_id(CCTV1_CHANNEL_ID).build();
                ArrayList<ContentURL> urlList = new ArrayList<>();

                // isAsync is true here. The list request goes through ContentURLRequest's
                // two-minute cache, so repeated tests within that window can skip the channel,
                // ticket and list calls. The movie URL itself is still fetched each time.
                XHResult ret = ContentURLRequest.getContentURLsSync(user, reqParam, urlList, true);
                if (ret.isSuccess() && urlList.size() > 0) {
                    boolean get_ok = false;
                    // 只测试第一个可用的"movie"链接。
                    for (ContentURL item : urlList) {
                        // usage matches "movie" ignoring case; items with a null usage or an empty
                        // url are passed over.
                        if ((item.usage != null && item.usage.compareToIgnoreCase("movie") == 0) && (!TextUtils.isEmpty(item.url))) {
                            xhr.xhrParameter para = new xhr.xhrParameter();
                            para.url = item.url;
                            xhr.xhrResponse response = xhr.requestToServer(para);
                            // Success needs a 2xx status and a non-empty body, so a 204 with an
                            // empty body counts as failure.
                            if (response != null && response.code >= 200 && response.code <300 && !TextUtils.isEmpty(response.result)) {
                                get_ok = true;
                            }
                            // The loop stops at the first movie item whether or not its fetch
                            // worked, so later movie links are never tried.
                            break;
                        }
                    }
                    if (get_ok) {
                        success = true;
                        if (callback != null)
                            callback.success();
                    }
                }
                // 如果至此还不成功，回调失败。
                if (!success && callback != null)
                    callback.fail();
                // The list is local to this run; clearing it does not affect the cached JSON in
                // ContentURLRequest.
                urlList.clear();

            }
        });
    }

}
