package sls.net;

import com.nornezo.log_service_base.iface.IPInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks a "what is my IP" service (plain text answer) for the public IP that goes into the logs.
 */
public class RemoteIpFetcher {
    public static RemoteIpFetcher instance;
    public OkHttpClient client = new OkHttpClient();

    /** The listener gets the trimmed answer, or "" when the lookup fails. */
    public void fetch(String url, final IPInterface listener) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ip;
                try {
                    ip = response.isSuccessful() && response.body() != null ? response.body().string().trim() : "";
                } finally {
                    response.close();
                }
                listener.onResult(ip);
            }
        });
    }
}
