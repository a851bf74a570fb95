/*
 * Forwards WebView load events to one optional listener. Page start and finish pass their URL
 * straight through, and a failed main-frame load passes its URL and an error code. A client
 * certificate request goes to the listener instead of the default handling. The start, finish and
 * error callbacks run the WebViewClient default first, so the client works with no listener set.
 */
package com.belvovio.digitaldnang.controller.web;

import android.graphics.Bitmap;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that reports page loading events, errors and client certificate requests to a
 * listener.
 */
public class DigitalDNAWebClient extends WebViewClient {

    public interface onPageLoadListener {
        void onReceivedClientCertRequest(ClientCertRequest request);

        void onPageLoadError(String url, int errorCode);

        void onPageLoadStart(String url);

        void onPageLoadEnd(String url);
    }

    /**
     * Null until setPageLoadListener is called, and may be cleared again with null; every callback
     * checks it, so events arriving with no listener are dropped.
     */
    private onPageLoadListener pageLoadListener;

    public DigitalDNAWebClient() {
    }

    public void setPageLoadListener(onPageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageLoadListener != null) {
            pageLoadListener.onPageLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoadListener != null) {
            pageLoadListener.onPageLoadEnd(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the main page counts as a load error, not its sub-resources.
        if (pageLoadListener != null && request != null && request.isForMainFrame()) {
            // A missing error maps to ERROR_UNKNOWN, so the listener always receives a code.
            pageLoadListener.onPageLoadError(String.valueOf(request.getUrl()), error != null ? error.getErrorCode() : ERROR_UNKNOWN);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // With a listener set, the listener owns the request and must itself proceed, ignore or
        // cancel it; the default handling, which cancels it, runs only when no listener is set.
        if (pageLoadListener != null) {
            pageLoadListener.onReceivedClientCertRequest(request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }
}
