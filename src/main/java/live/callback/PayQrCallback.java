/*
 * Handles the OkHttp reply to a payment QR code request. A reply counts as success only when its
 * code is 0 and it carries a non-empty QR code URL; the parsed bean is then handed to the caller's
 * result callback on the main thread. Any other reply goes to the query client's error handler.
 * That handler either reissues the request with the original user, product, token, pay type,
 * price, subject and extra values, or lets ErrorHandler report the code and description. Network
 * errors, empty bodies, null parses and exceptions are each reported as failures.
 */
package live.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.upm.bean.PayQRResultBean;

import java.io.IOException;

import live.text.StringUtils2;
import live.util.ErrorHandler;
import live.util.SdkLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PayQrCallback implements Callback {
    
    public final PayQrRequest request;
    
    public PayQrCallback(PayQrRequest request) {
        this.request = request;
    }
    
    
    @Override
    public void onFailure(Call call, IOException exception) {
        // A connection-level failure is classified by ErrorHandler as a secondary-server network
        // error.
        ErrorHandler.getInstance().handleNetworkFailure(request.result, "支付二维码获取", exception);
    }
    
    
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Kept outside the try so the catch message can include whatever body was read.
        String body = "";
        
        try {
            body = response.body().string();
            
            if (!TextUtils.isEmpty(body)) {
                PayQRResultBean qrResultBean = JSON.parseObject(body, PayQRResultBean.class);
                
                if (qrResultBean != null) {
                    // A zero code with an empty QR URL is still treated as an error, so the caller
                    // never receives a success without a code to display.
                    if (qrResultBean.code == 0 && !TextUtils.isEmpty(qrResultBean.getQrCodeUrl())) {
                        // The raw body is logged through logEncrypted, which encrypts it unless
                        // the app signature matches the built-in value.
                        SdkLog.logEncrypted("支付二维码获取成功：", body);
                        ErrorHandler.getInstance().notifySuccess(request.result, qrResultBean);
                    } else {
                        // Unlike the logout path, the account id and the token fill the two id
                        // slots of handleUpmError; a true result means the request should be sent
                        // again.
                        boolean shouldRetry = request.queryClient.handleUpmError("QR二维码",
                                "getPayQrCode",
                                request.accountId, request.token,
                                qrResultBean.code,
                                qrResultBean.getDescription());
                        
                        if (shouldRetry) {
                            request.queryClient.getPayQr(request.userId,
                                    request.productId,
                                    request.token,
                                    request.payType,
                                    request.price,
                                    request.subject,
                                    request.extra,
                                    request.result);
                        } else {
                            SdkLog.logEncrypted("支付二维码获取失败，content = ", body);
                            
                            if (TextUtils.isEmpty(qrResultBean.getQrCodeUrl())) {
                                // When the URL is missing, a note is appended to the server
                                // description, so that a code-0 reply with no URL still explains
                                // the failure.
                                qrResultBean.setDescription(qrResultBean.getDescription() + "支付二维码为空！");
                            }
                            
                            ErrorHandler.getInstance().dealUpmError("支付二维码", qrResultBean.code, qrResultBean.getDescription(), request.result);
                        }
                    }
                    return;
                }
                
                
                // The body was not empty, but fastjson parsed it to null.
                SdkLog.logEncrypted("服务器返回的支付二维码数据解析为null", body);
                ErrorHandler.getInstance().reportFailure("支付二维码", request.result, "0202", "", "服务器返回的支付二维码数据解析为null");
                return;
            }
            
            // Reached only for an empty body.
            ErrorHandler.getInstance().reportFailure("支付二维码", request.result, "0202", "", "服务器返回的支付二维码数据为空");
        } catch (Exception exception) {
            // Exceptions from reading or parsing, including a missing body, are reported as 0202
            // with the raw body appended.
            ErrorHandler.getInstance().reportFailure("支付二维码", request.result, "0202", "", StringUtils2.concat("无法解析的支付二维码数据, content=", body));
            exception.printStackTrace();
        }
    }
    
}
