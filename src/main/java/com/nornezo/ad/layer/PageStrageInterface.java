/*
 * Callbacks for a PageStrageData result, a failure, or notOpen.
 */
package com.nornezo.ad.layer;

public interface PageStrageInterface {
    void onSuccess(PageStrageData pageStrageData);
    void onFaile();
    void notOpen();
}
