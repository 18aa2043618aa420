/*
 * Keeps the latest STS credentials and fetches new ones through a single in-flight request.
 * getStsToken queues the caller's listener and, only when isRequesting is false, starts a
 * tvid-server or AssumeRole request. That request's callback adapter reports back through
 * notifyTokenSuccess or notifyTokenFailed. Each notify hands the result to every queued listener
 * once and empties the queue.
 */
package com.nornezo.stshelper;

import android.content.Context;

import com.nornezo.stshelper.Iinterface.ImplBase;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.CredentialsBean;
import com.nornezo.stshelper.bean.STSConfig;

import java.util.ArrayList;
import java.util.List;

import sts.callback.StsCallbackAdapter;
import sts.request.AssumeRoleRequest;
import sts.request.TvidTokenRequest;

/**
 * Holds the current STS credentials and fetches new ones (AssumeRole, or the tvid token server when
 * the config says so). Callers asking while a request is out wait for its answer.
 */
public class STSUtils {
    /** Refresh a minute before the token runs out. */
    public static final long EXPIRE_MARGIN_MS = 60 * 1000;

    public Context context;
    public STSConfig config;
    public volatile boolean isRequesting = false;
    public CredentialsBean credentials;
    public final List<StsServerInterface> listeners = new ArrayList<>();

    public void init(Context context, STSConfig config) {
        this.context = context;
        this.config = config;
    }

    public void getStsToken(StsServerInterface listener) {
        // Queuing the listener and testing-and-setting isRequesting share one lock, so a caller
        // arriving mid-request waits for that request's answer instead of starting another.
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
            if (isRequesting) {
                return;
            }
            isRequesting = true;
        }
        ImplBase impl = config != null && config.isWasuSTSServer() ? new TvidTokenRequest() : new AssumeRoleRequest();
        try {
            impl.assumeRole(config, new StsCallbackAdapter(this));
        } catch (RuntimeException e) {
            isRequesting = false;
            notifyTokenFailed("0299", String.valueOf(e.getMessage()));
        }
    }

    public boolean isTokenexpired() {
        // With StsExpireTimeMs 1000000 and now 940000, 940000 + 60000 >= 1000000, so the token
        // already counts as expired.
        return credentials == null || System.currentTimeMillis() + EXPIRE_MARGIN_MS >= credentials.StsExpireTimeMs;
    }

    public void notifyTokenFailed(String code, String msg) {
        for (StsServerInterface l : takeListeners()) {
            l.getTokenFailed(code, msg);
        }
    }

    public void notifyTokenSuccess(CredentialsBean bean) {
        for (StsServerInterface l : takeListeners()) {
            l.getTokenSuccess(bean);
        }
    }

    /**
     * The list is copied and cleared under the lock so listeners are called outside it, each
     * exactly once.
     */
    private List<StsServerInterface> takeListeners() {
        synchronized (listeners) {
            List<StsServerInterface> copy = new ArrayList<>(listeners);
            listeners.clear();
            return copy;
        }
    }
}
