/*
 * Shows a web page named by the launching intent's "url" extra in a WebView, with a loading dialog
 * shown while it loads. onCreate first installs the WebView provider by reflection, then lets the
 * base class run, configures the view, appends the area cp value to the URL and loads it.
 * MyWebViewClient keeps every navigation inside the same view, hides the dialog when a page
 * finishes, and tears the view down on main-frame errors. The webView field is shared by the
 * activity and the inner client. unregisterWebView detaches and destroys it and is reached from
 * onCreate, onReceivedError and onDestroy.
 */
package com.dalsaria.standard.live.activity.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsaria.gonzalez.layout.GonFrameLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.base.activity.BaseActivity;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.NetworkUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description ：网页加载显示Activity
 */
public class HtmlActivity extends BaseActivity {

    /**
     * Assigned in initData and shared with MyWebViewClient, which loads into it, focuses it and
     * tears it down.
     */
    private WebView webView;
    private GonFrameLayout rootView;

    /**
     * 启动页面
     *
     * @param context
     * @param url     加载的地址
     */
    public static void startHtmlActivity(Context context, String url) {
        // A null or empty url starts nothing, so the activity is only launched with the extra that
        // onCreate requires.
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(context, HtmlActivity.class);
            i.putExtra("url", url);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the provider is installed before anything the base
        // class does during creation.
        hookWebView();
        super.onCreate(savedInstanceState);
        // A missing intent or empty url closes the activity at once, before any WebView setup or
        // loading.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            finish();
            return;
        }

        // initWebViewSetting and loadWebUrl dereference webView, which only initData assigns, so
        // initData must already have run by this point.
        initWebViewSetting();
        loadWebUrl();
        // Below API 21 with no network the load is abandoned at once: the dialog is hidden and the
        // view destroyed. This is the same teardown that onReceivedError performs for main-frame
        // failures on systems that have that callback.
        if (Build.VERSION.SDK_INT < 21 && !NetworkUtil.isNetworkAvailable()) {
            cancelLoadingDialog();
            unregisterWebView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html_db_layout;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initData() {
        webView = (WebView) findViewById(R.id.activity_html_webView);
        rootView = (GonFrameLayout) findViewById(R.id.activity_html_root_view);
    }

    @Override
    protected void initListener() {

    }

    private void initWebViewSetting() {
        // Both calls make the view's background transparent, so whatever lies behind it in the
        // layout shows through transparent areas of the page.
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        webView.setBackgroundResource(R.color.transparent);
        webView.setFocusable(true);
        // Focusable for key navigation but not in touch mode; onPageFinished requests focus once a
        // page has loaded.
        webView.setFocusableInTouchMode(false);
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        // MyWebViewClient keeps link navigation inside this view and handles the dialog and error
        // teardown.
        webView.setWebViewClient(new MyWebViewClient());
    }

    private void loadWebUrl() {
        // The cp parameter is joined with '&', so the incoming url is expected to already carry a
        // query string. For example, a url ending in "?id=1" ends in "?id=1&cp=" followed by the
        // value from LiveCpUtil.getAreaCp().
        String url = getIntent().getStringExtra("url") + "&cp=" + LiveCpUtil.getAreaCp();
        try {
            // Passing true also drops disk-cached files, so each opening fetches the page afresh.
            // The loading dialog is shown only if loadUrl returns without throwing.
            webView.clearCache(true);
            webView.loadUrl(url);
            showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the base class finishes tearing the activity down.
        unregisterWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is nothing to go back to does
        // the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void unregisterWebView() {
        if (null != webView) {
            // Detaching from the parent first also makes onReceivedError's getParent check false,
            // so a later main-frame error does not run this teardown again.
            if (null != webView.getParent()) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(false);
            if (webView.getChildCount() > 0) {
                webView.removeAllViews();
            }
            webView.destroy();
        }
    }

    /**
     * Creates the WebView provider through hidden WebViewFactory members and stores it in
     * sProviderInstance, unless one is already set. API 23 and above use getProviderClass, API 22
     * uses getFactoryClass, and any other level returns without changes. The provider is built
     * around a newly constructed WebViewDelegate. Every failure, including missing hidden members,
     * is caught as Throwable and ignored, so the caller always carries on.
     */
    public static void hookWebView() {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            // An existing provider instance is left in place.
            if (sProviderInstance != null) {
                return;
            }

            Method getProviderClassMethod = null;
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            }
            if (getProviderClassMethod == null) {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);

            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);

            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                Object webViewDelegate = declaredConstructor.newInstance();
                sProviderInstance = providerConstructor.newInstance(webViewDelegate);
                // sProviderInstance is static, so Field.set ignores its first argument and writes
                // the class field.
                field.set("sProviderInstance", sProviderInstance);
            }
        } catch (Throwable e) {
            return;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every link is loaded into this same view and true is returned, so no other app opens it
         * and the page joins this view's back history.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            // evaluateJavascript exists only from KitKat; older versions run the page's enable()
            // function through a javascript: URL instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("enable();", null);
            } else {
                view.loadUrl("javascript:enable();");
            }
            // Hides the dialog shown in loadWebUrl. It runs for every finished page, including
            // links followed later.
            cancelLoadingDialog();
            webView.requestFocus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // After each resource loads, passes the page's html element content, wrapped in head
            // tags, to getSource on the page's window.java_obj object.
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload exists only from API 23. Only main-frame failures shut the view down,
            // and failed subresources leave the page showing. The parent check limits the teardown
            // to one run, because unregisterWebView detaches the view.
            if (request.isForMainFrame() && webView.getParent() != null) {
                cancelLoadingDialog();
                unregisterWebView();
            }

        }

    }

}
