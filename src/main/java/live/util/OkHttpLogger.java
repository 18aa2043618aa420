/*
 * Routes output from OkHttp's logging interceptor through SdkLog.logEncrypted, tagged as OkHttp
 * output.
 */
package live.util;

import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpLogger implements HttpLoggingInterceptor.Logger {
    
    @Override
    public void log(String message) {
        SdkLog.logEncrypted("OkHttp输出:", message);
    }
}
