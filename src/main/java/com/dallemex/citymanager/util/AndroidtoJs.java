package com.dallemex.citymanager.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 网页中以"jscall"调用的对象：jscall.getGps()在地图上选点，jscall.showGps(经度, 纬度)查看点；
 * 选中的点由setGps回传网页的setGps(经度, 纬度)
 */
public class AndroidtoJs {
    private final GetGps mGetGps;
    private final WebView mWebView;

    public AndroidtoJs(GetGps getGps, WebView webView) {
        mGetGps = getGps;
        mWebView = webView;
    }

    // JS在后台线程调用，转到主线程
    @JavascriptInterface
    public void getGps() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mGetGps.getGps();
            }
        });
    }

    @JavascriptInterface
    public void showGps(final double longitude, final double latitude) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mGetGps.showGps(longitude, latitude);
            }
        });
    }

    public void setGps(double latitude, double longitude) {
        final String js = "javascript:setGps(" + longitude + "," + latitude + ")";
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js);
            }
        });
    }
}
