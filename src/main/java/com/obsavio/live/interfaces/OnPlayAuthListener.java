/*
 * Play-URL outcome per videoId: the URL with its type and tryTimes, or an error.
 */
package com.obsavio.live.interfaces;

public interface OnPlayAuthListener {
    void onPlayUrlSuccess(String videoId, String type, int tryTimes, String playUrl);

    void onPlayUrlFailure(String videoId, String errorCode, String errorMessage);
}
