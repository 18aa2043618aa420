/* Stand-in for the YingPu (videoyi) ad SDK's listener: ad start, stop and click. */
package com.videoyi.sdk;

public interface AdListener {
    void Adstart();

    void Adstop();

    void Adclick(String url);
}
