/* Stand-in for the YingPu (videoyi) ad SDK's URL filter: says which ad URLs may be opened. */
package com.videoyi.sdk;

public interface AdUrlListener {
    boolean adurl(String url);
}
