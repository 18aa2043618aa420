package live.callback;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.upm.bean.PayQRResultBean;

/**
 * The arguments of one pay-QR call, in getPayQr's order (userId, productId = tvId, token = the
 * caller's province id, payType = planId, price = planName, subject = price, extra = spOrderId),
 * plus accountId, the province id that was sent. Kept for PayQrCallback's retry.
 */
public class PayQrRequest {
    public final UpmClient queryClient;
    public final String accountId;
    public final String userId;
    public final String productId;
    public final String token;
    public final String payType;
    public final String price;
    public final String subject;
    public final String extra;
    public final WasuSDK.onQueryResult<PayQRResultBean> result;

    public PayQrRequest(UpmClient queryClient, String accountId, String userId, String productId, String token,
                        String payType, String price, String subject, String extra,
                        WasuSDK.onQueryResult<PayQRResultBean> result) {
        this.queryClient = queryClient;
        this.accountId = accountId;
        this.userId = userId;
        this.productId = productId;
        this.token = token;
        this.payType = payType;
        this.price = price;
        this.subject = subject;
        this.extra = extra;
        this.result = result;
    }
}
