/*
 * Links an IP lookup to sending: once the IP arrives, the held log is passed with it to
 * SlsClient.sendLog, which uses it as the log group's source.
 */
package sls.client;

import com.nornezo.log_service_base.iface.IPInterface;
import com.nornezo.log_service_base.model.Log;

/**
 * 收到 IP 后发送日志
 */

public class LogResultListener implements IPInterface {

    public final SlsClient client;
    public final Log log;

    public LogResultListener(SlsClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    @Override
    public void onResult(String ip) {
        client.sendLog(log, ip);
    }
}
