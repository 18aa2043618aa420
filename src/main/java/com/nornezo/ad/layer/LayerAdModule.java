package com.nornezo.ad.layer;

import android.net.Uri;
import android.text.TextUtils;

import com.nornezo.ad.vast.util.AdUrlBuildType;
import com.nornezo.ad.vast.util.OkADUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Settings of the layer ads: closed until configured with the box's tvid, the strategy server and
 * the VAST server. Builds the strategy request and sends tracking pings.
 */
public class LayerAdModule {
    private static LayerAdModule instance;

    public boolean layerPlayOpen = false;
    private String tvid;
    private String strategyServer;
    private final Statics statics = new Statics();
    private final Map<String, String> mediaTypes = new HashMap<>();

    private LayerAdModule() {
        mediaTypes.put("image/png", "image");
        mediaTypes.put("image/jpeg", "image");
        mediaTypes.put("image/jpg", "image");
        mediaTypes.put("image/gif", "gif");
    }

    public static synchronized LayerAdModule getInstance() {
        if (instance == null) {
            instance = new LayerAdModule();
        }
        return instance;
    }

    /** Opens layer ads for this box with the strategy and VAST servers. */
    public void init(String tvid, String strategyServer, String vastServer) {
        this.tvid = tvid;
        this.strategyServer = strategyServer;
        AdUrlBuildType.VAST_SERVER = vastServer == null ? "" : vastServer;
        layerPlayOpen = !TextUtils.isEmpty(strategyServer);
    }

    /** The strategy request of a content, or "" with no server. */
    public String getUrl(String ccid, String cid, String st, int duration) {
        if (TextUtils.isEmpty(strategyServer)) {
            return "";
        }
        Uri.Builder b = Uri.parse(strategyServer).buildUpon();
        if (!TextUtils.isEmpty(ccid)) {
            b.appendQueryParameter("ccid", ccid);
        }
        if (!TextUtils.isEmpty(cid)) {
            b.appendQueryParameter("cid", cid);
        }
        if (!TextUtils.isEmpty(st)) {
            b.appendQueryParameter("st", st);
        }
        b.appendQueryParameter("vd", String.valueOf(duration / 1000));
        if (!TextUtils.isEmpty(tvid)) {
            b.appendQueryParameter("tvid", tvid);
        }
        return b.build().toString();
    }

    public String getTvid() {
        return tvid;
    }

    public Statics getStatics() {
        return statics;
    }

    /** MIME type to the kind of view that shows it. */
    public Map<String, String> getMediaTypes() {
        return mediaTypes;
    }

    /** Tracking pings and the anonymous id used when no tvid is known. */
    public static class Statics {
        private final String uid = UUID.randomUUID().toString().replace("-", "");

        public String getUID() {
            return uid;
        }

        public void sendRequests(List<String> urls) {
            OkADUtil.getInstance().sendRequests(urls);
        }
    }
}
