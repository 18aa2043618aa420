package com.nornezo.ad.vast.util;

/** Steps of an asynchronous ad request. */
public interface AsyncRequestListener {
    void onPreExecute();

    void onProgressUpdate(Integer progress);

    void onPostExecute(Object result);

    void onCancelled();
}
