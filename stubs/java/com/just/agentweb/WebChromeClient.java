// Stands in for com.just.agentweb.WebChromeClient: a WebChromeClient whose progress drives the
// AgentWeb's indicator.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    interface ProgressListener {
        void onProgress(int progress);
    }

    ProgressListener progressListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressListener != null) progressListener.onProgress(newProgress);
    }
}
