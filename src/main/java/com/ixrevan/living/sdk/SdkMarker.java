package com.ixrevan.living.sdk;

/**
 * Marker interface.
 */
public interface SdkMarker {

}
