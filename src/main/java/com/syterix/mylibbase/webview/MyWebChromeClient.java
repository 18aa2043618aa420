package com.syterix.mylibbase.webview;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient of the library's web views.
 */
public class MyWebChromeClient extends WebChromeClient {
}
