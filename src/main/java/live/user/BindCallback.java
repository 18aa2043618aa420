/*
 * Receives the result of a device-area bind query and reports it to an IBindListener. Both
 * outcomes first clear the SDK's qrLocating flag and qrSession, so the SDK is idle again before
 * the listener runs. A success with a non-empty province id becomes onBindAreaSuccess. An empty id
 * means the device is outside the region and becomes onBindAreaFailed with the region, and a query
 * error is passed on to onBindFailed.
 */
package live.user;

import android.text.TextUtils;

import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.player.Iinterface.IBindListener;
import com.nornezo.iptv.upm.bean.ResultQueryBean;

import live.text.StringUtils2;
import live.util.SdkLog;

public class BindCallback implements WasuSDK.onQueryResult {
    public final WasuLiveSDK sdk;
    public final IBindListener listener;

    public BindCallback(WasuLiveSDK sdk, IBindListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        ResultQueryBean bean = (ResultQueryBean) result;
        sdk.qrLocating = false;
        sdk.qrSession = null;
        String area_id = bean.getProvinceId();
        if (!TextUtils.isEmpty(area_id)) {
            SdkLog.logInfo("bind 设备绑定成功，省分id:" + area_id);
            listener.onBindAreaSuccess(area_id);
        } else {
            SdkLog.logInfo(StringUtils2.newBuilder("bind 设备绑定失败，不在区域内。Region = ")
                    .append(bean.getRegion())
                    .toString());
            listener.onBindAreaFailed(bean.getRegion());
        }
    }

    @Override
    public void onFailed(String retcode, String extramsg) {
        sdk.qrLocating = false;
        sdk.qrSession = null;
        SdkLog.logInfo("bind 设备绑定失败，retcode = " + retcode + " ,extraMsg = " + extramsg);
        listener.onBindFailed(retcode, extramsg);
    }
}
