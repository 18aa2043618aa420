/*
 * Adds nothing to MediaPlayerApi; MediaListPlayer implements it.
 */
package com.ixrevan.living.sdk;

public interface MediaListPlayerApi extends MediaPlayerApi {
}
