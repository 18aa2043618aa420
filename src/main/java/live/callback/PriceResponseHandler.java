/*
 * Final step of a price query: parses the enquiry reply with fastjson and settles the caller's
 * callback. A zero code with data is success, and a province mismatch starts a fresh queryPrice.
 * Other codes go to dealUpmError, and an empty, null or unparsable reply is reported as 0202.
 */
package live.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import live.text.StringUtils2;
import live.util.ErrorHandler;
import live.util.SdkLog;

public class PriceResponseHandler implements Callback {

    public final PriceQueryListener query;

    public PriceResponseHandler(PriceQueryListener q) {
        this.query = q;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ErrorHandler.getInstance().handleNetworkFailure(query.args.callback, "询价", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String content = "";
        try {
            content = response.body().string();
            if (!TextUtils.isEmpty(content)) {
                QueryPriceResult priceResult = JSON.parseObject(content, QueryPriceResult.class);
                if (priceResult != null) {
                    // A zero code with null data is not success; it falls through to the error
                    // branch.
                    if (priceResult.code == 0 && priceResult.data != null) {
                        SdkLog.logEncrypted("询价成功：", JSON.toJSONString(priceResult.data));
                        ErrorHandler.getInstance().notifySuccess(query.args.callback, priceResult.data);
                    } else {
                        if (query.args.owner.handleUpmError("询价", "queryPrice", query.args.cachedProvinceId, query.args.provinceId, priceResult.code, priceResult.getMessage())) {
                            // The retry passes the caller's province id, not the cached one, so
                            // queryPrice derives the cached id again after handleUpmError stored
                            // the new one; login, IP lookup and enquiry then all repeat.
                            query.args.owner.queryPrice(query.args.resourceId, query.args.account, query.args.stbId, query.args.provinceId, query.args.reqUrl, query.args.reqFreeUrl, query.args.callback);
                        } else {
                            SdkLog.logError("询价失败，priceResult.code = " + priceResult.code);
                            ErrorHandler.getInstance().dealUpmError("询价", priceResult.code, priceResult.getMessage(), query.args.callback);
                        }
                    }
                    return;
                }
            }
            // Reached when the body is empty or fastjson returns null.
            ErrorHandler.getInstance().reportFailure("询价",  query.args.callback, "0202", "", "服务器返回的询价数据为空");
        } catch (Exception e) {
            ErrorHandler.getInstance().reportFailure("询价",  query.args.callback, "0202", "", StringUtils2.concat("无法解析的询价数据, content=", content));
            e.printStackTrace();
        }
    }
}
