/*
 * Repeats a request when its ParentRetryRequestParam tag allows it. proceedWithRetry runs the
 * call, and on a non-2xx response or a timeout, retryRequest raises the tag's counter and
 * recurses. Requests without the tag pass straight through.
 */
package live.retry;

import com.nornezo.iptv.bean.ParentRetryRequestParam;

import java.io.IOException;
import java.net.SocketTimeoutException;

import live.util.SdkLog;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对网络请求进行重试的拦截器
 */
public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithRetry(chain);
    }

    public Response proceedWithRetry(Chain chain) throws IOException {
        // 1.获取request
        Request request = chain.request();
        // 2.响应
        Response response = null;

        // 尝试取自定义参数
        ParentRetryRequestParam paramTag = request.tag(ParentRetryRequestParam.class);

        // The counter lives in the tag, so it persists across the recursion. With retryCount 1,
        // the first attempt runs at count 0 and a failure raises it to 1. The second attempt then
        // takes the plain branch, so at most two attempts run and the last response or exception
        // reaches the caller.
        if (paramTag != null && paramTag.getCurrentCount() < paramTag.getRetryCount()) {
            // 启用自动重试才做处理
            if (paramTag.isRetryWhenException()) {
                // 有参数就进入异常处理
                try {
                    //2.1 执行请求
                    response = chain.proceed(request);
                    // 再次判断 response是否成功，如果不成功继续重试
                    if (!response.isSuccessful()) {
                        // The failed response is closed before retrying so its body and connection
                        // are released.
                        response.close();
                        return retryRequest(paramTag, chain, "not Successful");
                    }
                } catch (org.apache.http.conn.ConnectTimeoutException e) {
                    return retryRequest(paramTag, chain, "ConnectTimeout");
                } catch (SocketTimeoutException e) {
                    return retryRequest(paramTag, chain, "SocketTimeout");
                }
            } else {
                // 未启用自动重试时直接执行请求
                response = chain.proceed(request);
            }
        } else {
            // 没有传递自定义参数或已达到重试次数
            // 如果没有重试其实也应该要返回次请求的response
            response = chain.proceed(request);
        }
        return response;
    }

    public final Response retryRequest(ParentRetryRequestParam requestParam, Chain chain, String msg) throws IOException {
        // 记录重试次数
        requestParam.setCurrentCount(requestParam.getCurrentCount() + 1);
        SdkLog.logError("RetryIntercepter：" + msg + " error ！" + "进行第" + requestParam.getCurrentCount() + "次重试");
        return proceedWithRetry(chain);
    }
}
