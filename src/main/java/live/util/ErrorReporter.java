/*
 * Forwards error details to LogStatistic together with the base statistics parameters, but only
 * when FunctionConfig.UPLOAD_ERROR is on. The singleton is created lazily without synchronization.
 */
package live.util;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.log_service.statistic.LogStatistic;

import java.util.HashMap;
import java.util.Map;

public class ErrorReporter {
	
	public static ErrorReporter instance;
	
	public static ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}
	
	public void reportError(String module, String errCode1, String errCode2, String errMsg) {
		if (!FunctionConfig.UPLOAD_ERROR) {
			return;
		}
        
        Map<String, String> errParams = new HashMap<>();
        errParams.put("moduleName", module != null ? module : "");
        errParams.put("errCode1", errCode1 != null ? errCode1 : "");
        errParams.put("errCode2", errCode2 != null ? errCode2 : "");
        errParams.put("errMsg", errMsg != null ? errMsg : "");
		
		// The base parameters from Statistics are sent as a JSON string alongside the raw codes,
		// message and module name.
		JSONObject baseParams = Statistics.getInstance().baseParams();
        LogStatistic.getInstance().error(errCode1, errCode2, errMsg, module, baseParams.toJSONString());
    }
}
