/* Stand-in for the outside video-ad engine's ad view callbacks (load, start, stop, skip, error, buffering, click). */
package com.nornezo.ad;

import com.nornezo.ad.vast.model.AdExtension;

public interface AdViewListener {
    void AdLoaded(AdView.Property property);

    void AdStarted(AdExtension vastAd);

    void AdStopped();

    void AdSkipped();

    void AdError();

    void AdBufferStart();

    void AdBufferEnd();

    void AdClickThru(AdExtension vastAd);

    void AdUserClose();

    void AdPause();

    void AdResume();
}
