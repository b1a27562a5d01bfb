// Stands in for com.just.agentweb.WebViewClient: a WebViewClient that tells its AgentWeb about page
// starts/finishes and main-frame errors (to show or hide the error page). Java, so that subclasses may
// override with nullable or non-null parameter types.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    interface PageListener {
        void onPageStarted();

        void onPageFinished();

        void onMainFrameError();
    }

    PageListener pageListener;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) pageListener.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) pageListener.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // super dereferences request and error; tests may pass a null error.
        if (request != null && error != null) super.onReceivedError(view, request, error);
        if (pageListener != null && request != null && request.isForMainFrame()) pageListener.onMainFrameError();
    }
}
