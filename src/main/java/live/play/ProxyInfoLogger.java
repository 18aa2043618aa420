/*
 * Logs proxy notifications at verbose level, giving types 1 to 4 a label and reading arg1, arg2
 * and arg3 according to the type; any other type is ignored.
 */
package live.play;

import com.media.proxy.ProxyListener;
import live.util.SdkLog;

public class ProxyInfoLogger implements ProxyListener {
    @Override
    public void onInfo(int type, String arg1, String arg2, int arg3) {
        switch (type) {
            case 1:
                SdkLog.logVerbose("proxyInfo, type = TYPE_HISENSE_LOG, code = " + arg1 + ", msg = " + arg2);
                break;
            case 2:
                // Only this type uses the integer argument, which it logs as a speed.
                SdkLog.logVerbose("proxyInfo, type = TYPE_HISENSE_CDN, ip = " + arg1 + ", tsid = " + arg2 + " , speed = " + arg3);
                break;
            case 3:
                SdkLog.logVerbose("proxyInfo, type = TYPE_HISENSE_ERROR, code = " + arg1 + ", msg = " + arg2);
                break;
            case 4:
                SdkLog.logVerbose("proxyInfo, type = TYPE_HISENSE_VIDEO_INFO, definition = " + arg1);
                break;
            default:
                break;
        }

    }
}
