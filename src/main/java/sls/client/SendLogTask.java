/*
 * A Runnable that carries one log and its IP to SlsClient.uploadLog, so that sendLog and
 * StsTokenListener can post uploads to the main-thread handler.
 */
package sls.client;

import com.nornezo.log_service_base.model.Log;

public class SendLogTask implements Runnable {

    public final SlsClient client;
    public final Log log;
    public final String ip;

    public SendLogTask(SlsClient client, Log log, String ip) {
        this.client = client;
        this.log = log;
        this.ip = ip;
    }

    @Override
    public void run() {
        client.uploadLog(log, ip);
    }
}
