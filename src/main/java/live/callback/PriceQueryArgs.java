/*
 * Holds one price query's inputs in final fields so that the IP listener, the response handler and
 * any province retry all read the same values; UpmClient.queryPrice creates one for each attempt.
 */
package live.callback;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

/**
 * Values captured by a price query, shared by its ip and response callbacks.
 */
public class PriceQueryArgs {
    public final UpmClient owner;
    public final String resourceId;
    public final String account;
    public final String stbId;
    public final String provinceId;
    /**
     * The province id actually sent in the enquiry; provinceId keeps the caller's value so that a
     * rejected reply can compare the two and retry with the caller's.
     */
    public final String cachedProvinceId;
    public final WasuSDK.onQueryResult<QueryPriceResult.DataBean> callback;
    public final String reqUrl;
    public final String reqFreeUrl;

    public PriceQueryArgs(UpmClient owner, String resourceId, String account, String stbId, String provinceId,
            String cachedProvinceId, WasuSDK.onQueryResult<QueryPriceResult.DataBean> callback, String reqUrl,
            String reqFreeUrl) {
        this.owner = owner;
        this.resourceId = resourceId;
        this.account = account;
        this.stbId = stbId;
        this.provinceId = provinceId;
        this.cachedProvinceId = cachedProvinceId;
        this.callback = callback;
        this.reqUrl = reqUrl;
        this.reqFreeUrl = reqFreeUrl;
    }
}
