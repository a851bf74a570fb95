/*
 * Runs a tabbed in-app browser in which each TabHost tab holds its own Bit4WebView, and the
 * webView field is reassigned on tab creation and tab change so most handlers act on the visible
 * one. After each page load a JavaScript object is injected; its sign and verify calls come back
 * through WebViewJavaScriptInterface, which queues an AuthenticationRequest, opens a PIN screen
 * and resolves the request in onActivityResult. Client-certificate requests run a ClientAuthTask
 * and block the calling thread on two static lock and condition pairs until the PIN screen and the
 * task finish. Server certificates that the WebView rejects as untrusted are rechecked against a
 * trust store built at creation from one bundled certificate. Downloads go through the system
 * DownloadManager, and a completion banner opens a preview.
 */
package com.belvovio.digitaldnang.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.belvovio.Logger;
import com.belvovio.bit4browser.Bit4Browser;
import com.belvovio.bit4browser.models.WebTabElement;
import com.belvovio.bit4browser.storage.PreferencesStorage;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bit4webview.Bit4WebView;
import com.belvovio.bit4webview.client.interfaces.OnClientAuthenticationRequestListener;
import com.belvovio.bit4webview.client.interfaces.OnDownloadListener;
import com.belvovio.bit4webview.client.interfaces.OnErrorReceivedListener;
import com.belvovio.bit4webview.client.interfaces.OnPageLoadListener;
import com.belvovio.bit4webview.client.javascript.JSUtility;
import com.belvovio.bit4webview.client.javascript.SignVerifyDocumentInterface;
import com.belvovio.bit4webview.model.AuthCertificate;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.AuthenticationRequest;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.ClientAuthTask;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.controller.webapi.JavascriptMethodImpl;
import com.belvovio.digitaldnang.controller.webapi.JavascriptMethodInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the browser chrome (Bit4Browser navigation and actions) and to page loads, errors and
 * client-certificate requests from each Bit4WebView; these callbacks read webView, bit4Browser and
 * tmf, which onCreate sets up.
 */
public class BrowserActivity extends Hilt_BrowserActivity implements Bit4Browser.OnActionsListener, Bit4Browser.OnBrowserNavigationListener, OnPageLoadListener, OnErrorReceivedListener, OnClientAuthenticationRequestListener {

    private static final String LOG_TAG = BrowserActivity.class.getSimpleName();

    /**
     * Limits how often onPageLoadError answers error code -6 by blanking the page; onPageLoadStart
     * clears the counter, so it counts -6 errors since the last page start.
     */
    private static final int MAX_RETRY_COUNTER = 2;

    /**
     * Time in milliseconds (10 s) that the download-complete banner stays up after the latest
     * completion before the delayed check hides it.
     */
    private static final long DOWNLOAD_VIEW_TIMEOUT = 10 * 1000L;

    private Bit4WebView webView;
    private Bit4Browser bit4Browser;
    /**
     * PIN typed for the client-certificate flow. onActivityResult writes it under pinLock and
     * onPinRequested reads it after waking, with null meaning the screen was cancelled.
     */
    private String pin;
    /**
     * Static, so every instance of the activity shares it; with pinCondition it hands the PIN from
     * the UI thread to the thread blocked in onPinRequested.
     */
    private static final Lock pinLock = new ReentrantLock();
    private static final Condition pinCondition = pinLock.newCondition();

    /**
     * Result of the last ClientAuthTask. authCompleted is the flag the waiting thread loops on,
     * and certLock guards both.
     */
    private AuthCertificate authCertificate;
    private boolean authCompleted;
    private static final Lock certLock = new ReentrantLock();
    private static final Condition certCondition = certLock.newCondition();

    private GestureDetector gestureDetector;
    private ProgressBar progressBar;

    private boolean isBookmark;
    private TabHost tabHost;
    ArrayList<TabHost.TabSpec> tabSpecs = new ArrayList<>();
    private int currentPosition;
    private View containerView;

    /**
     * Set by the global layout listener when the soft keyboard appears to be open; while it is
     * true, scrolling never hides the header.
     */
    private boolean keyboardShown = false;

    private BroadcastReceiver receiver;
    /**
     * Sign requests from the page waiting for a PIN. push adds at the head and onActivityResult
     * pops from the head, so the most recent request receives the next result: with requests A
     * then B, the first result goes to B.
     */
    LinkedList<AuthenticationRequest> authenticationRequestQueue = new LinkedList<>();

    private LinearLayout webTabContent;

    private int retryCounter;
    /**
     * Full header height taken from the layout before any animation, so setHeaderVisibility can
     * restore it after collapsing the header to 0.
     */
    private int headerHeight;
    private RelativeLayout mHeader;

    /**
     * Built in loadCACertificates from the single bundled certificate. If loading failed it may be
     * null or uninitialized; onReceivedSslError then throws inside its try and cancels.
     */
    private TrustManagerFactory tmf;

    /**
     * Exception from the last ClientAuthTask, or null. onAuthenticationError uses it to choose
     * between the no-device dialog and returning home after a cancellation.
     */
    private Exception authClientException;

    @Inject Bit4Crash crashService;
    @Inject PreferencesStorage bookmarksStorage;

    private List<WebTabElement> bookmarks;
    private List<WebTabElement> panels;

    /**
     * Set in onCreate. urlString returns it for empty input, and selectWebView and
     * webViewCheckGoBack compare URLs against it to detect the home page.
     */
    private String HOMEPATH;

    /**
     * Set on every page start and cleared by the next scroll event, so the first scroll after a
     * navigation never hides the header.
     */
    private boolean pageChanged = false;

    /**
     * Static time in ms of the last setHeaderVisibility call. A scroll within 500 ms after the
     * header was last changed cannot hide it.
     */
    private static long modifyHeaderVisibilityTime;

    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;

    /**
     * Id of the latest enqueued download. The completion receiver looks up only this id, whichever
     * download actually finished.
     */
    private long lastWebDownloadId = 0;
    private String lastWebDownloadMimeType;

    /**
     * Request held while storage permission is asked for after a SecurityException;
     * onRequestPermissionsResult enqueues it if permission is granted.
     */
    private DownloadManager.Request pendingDownloadRequest;
    /**
     * Time of the latest completion broadcast. Each delayed hide compares against it, so only the
     * timer of the last download hides the banner.
     */
    private Date lastWebDownloadTime;

    /**
     * Request code passed to requestStoragePermissions when enqueuing a download threw
     * SecurityException; onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_CODE_PENDING_DOWNLOAD_REQUEST = 50001;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_browser);

        // Runs before any page loads, so tmf exists when onReceivedSslError needs it; it also
        // installs the default SSLContext.
        loadCACertificates();

        bookmarks = bookmarksStorage.getAll();
        HOMEPATH = "";

        containerView = findViewById(R.id.container_layout);
        progressBar = findViewById(com.belvovio.bit4browser.R.id.progressBar);
        mHeader = findViewById(R.id.header);
        // The layout height is read before any animation changes it.
        headerHeight = mHeader.getLayoutParams().height;

        bit4Browser = (Bit4Browser) findViewById(R.id.bit4Browser);
        tabHost = findViewById(R.id.WebTabHost);
        tabHost.setup();
        // tabHost.setup() must precede adding tabs; the home page link tiles are loaded next.
        loadHomePageTabs();

        // Adds one web view tab for each tab Bit4Browser reports open; each new tab reassigns
        // webView.
        initBit4Browser();
        webTabContent = findViewById(R.id.WebTabContent);

        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSecondary)));
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        configureViewListeners();

        setInitialBrowserActionsVisibility();

        Intent intent = getIntent();

        // A VIEW intent loads its data URL. A "web_link" extra does the same after hiding the home
        // page, and when both are present the extra loads second and replaces the first.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getDataString();
            if (url != null) onLoadUrl(url);
        }
        if (intent.hasExtra("web_link")) {
            hideHomepage();
            onLoadUrl(intent.getStringExtra("web_link"));
        }
        requestStoragePermissions();


        // Handles crypto failures broadcast inside the app. It stops the page, shows an error page
        // with the message, shows the header and clears client-certificate state so the next
        // attempt starts over.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("crypto_error_message")) {
                    String errorMessage = intent.getStringExtra("crypto_error_message");
                    webView.stopLoading();

                    String html = "<!DOCTYPE html><html><head><title>Error page</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body><div style=\"position: absolute;transform: translate(-50%, -50%);top: 50%;left: 50%;width:80%;\">" +
                            "   <div style=\"display: block;width: 100%;\">" +
                            "       <div style=\"display:table-cell;text-align:center;height:200px;vertical-align:middle;\">" +
                            "           <img src=\"infocamere.png\" style=\"display: inline-block;height:90%;\"/>" +
                            "       </div>" +
                            "       <div style=\"display:table-cell;width: 100%;height:200px;vertical-align:middle;text-align:center;font-size:3em;color:#00359A;\">" +
                            "[MESSAGE]</div>" +
                            "   </div>" +
                            "</div></body></html>";
                    // The message is HTML-encoded before substitution, so text containing < or &
                    // cannot change the page markup.
                    html = html.replace("[MESSAGE]", TextUtils.htmlEncode(errorMessage));
                    // about:blank first replaces the current page. The base URL points at the
                    // app's drawable resources, so the relative image path in the markup resolves
                    // there.
                    webView.loadUrl("about:blank");
                    webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null);

                    setHeaderVisibility(true);

                    // Resetting ClientAuthTask and clearing the WebView's remembered
                    // client-certificate answers makes the next certificate request ask again
                    // instead of reusing the failed answer.
                    ClientAuthTask.reset();
                    Bit4WebView.clearClientCertPreferences(null);
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.belvovio.digitaldnang.CRYPTO_ERROR_ACTION");
        // Not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Setting up download manager
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Fires on any DownloadManager completion but resolves lastWebDownloadId rather than the
        // id in the intent, so the banner describes the latest download started here.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {

                lastWebDownloadTime = new Date();

                // A null URI, as for a failed or unknown download, shows no banner.
                Uri uri = downloadManager.getUriForDownloadedFile(lastWebDownloadId);

                if (uri == null)
                    return;

                //A file saved into content:// is copied to a temporary file://
                boolean scheme = uri.getScheme() != null;
                // A content URI is copied to a temporary file in the external cache dir, named
                // from the display name without extension plus "_" and a random part, with the
                // extension as suffix, so the preview receives a file URI. On IOException the
                // content URI is kept and the error is shown.
                if (scheme && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

                    ContentResolver contentResolver = getContentResolver();
                    try (InputStream is = contentResolver.openInputStream(uri);
                         Cursor cursor = contentResolver.query(uri, null, null, null, null))
                    {
                        // Reads the display name from the first row the provider returns.
                        cursor.moveToFirst();
                        String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        File outputDir = getExternalCacheDir();
                        File outputFile = File.createTempFile(FileUtils.getFilePathWithoutExtension(name) + "_", FileUtils.getFileExtension(name), outputDir);

                        try (OutputStream os = new FileOutputStream(outputFile)) {
                            IOUtils.copy(is, os);
                        }

                        uri = Uri.fromFile(outputFile);

                    }
                    catch (IOException e)
                    {
                        crashService.log(e);
                        showMessage(e.getMessage(), true);
                    }
                }

                final View fileDownloadCompletedView = findViewById(R.id.file_download_completed);
                fileDownloadCompletedView.setVisibility(View.VISIBLE);
                TextView textView = fileDownloadCompletedView.findViewById(R.id.textView);
                Button button = fileDownloadCompletedView.findViewById(R.id.button);
                // The FILE_NAME token in the string resource becomes the last path segment, which
                // after a copy is the temporary file's name.
                textView.setText(getString(R.string.file_downloaded).replace("FILE_NAME", uri.getLastPathSegment()));
                final Uri activityFileUri = uri;
                // Opens FilePreviewActivity with this URI and the MIME type of the last download
                // started.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fileDownloadCompletedView.setVisibility(View.INVISIBLE);
                        Intent myIntent = new Intent(BrowserActivity.this, FilePreviewActivity.class);
                        myIntent.putExtra("mime_type", lastWebDownloadMimeType);
                        myIntent.putExtra(Intent.EXTRA_STREAM, activityFileUri);
                        startActivity(myIntent);
                    }
                });

                // Example: completions at 0 s and 6 s post checks for 10 s and 16 s. At 10 s only
                // 4 s have passed since the last completion, so the banner stays; the 16 s check
                // hides it.
                final Handler handler = new Handler(BrowserActivity.this.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Date dateNow = new Date();
                        if(dateNow.getTime() - lastWebDownloadTime.getTime() > DOWNLOAD_VIEW_TIMEOUT)
                        {
                            fileDownloadCompletedView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, DOWNLOAD_VIEW_TIMEOUT);
            }
        };
        filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);

        // Clears client-auth state that ClientAuthTask keeps statically from any earlier run.
        ClientAuthTask.reset();
        
        // The web view's touch listener feeds this detector.
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is destroyed only when the activity is finishing, so a plain pause keeps
        // the page.
        if (this.isFinishing()) {
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }

        // A load still in progress (progress below 100) is stopped after the receivers are
        // unregistered.
        if (webView.getProgress() != 100)
            webView.stopLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 130 answers the client-certificate PIN screen; 138 answers a sign request from the
        // page.
        switch (requestCode)
        {
            case 130:
                // This lock cannot be taken until onPinRequested releases it inside await, so the
                // signal never arrives before the waiter is ready. The signal is sent even on
                // cancel, leaving pin null, so the waiting thread always wakes.
                pinLock.lock();
                if(Activity.RESULT_OK == resultCode) {
                    pin = data.getStringExtra("auth_pin_value");
                }
                pinCondition.signal();
                pinLock.unlock();
                break;
            case 138:
                // Takes the most recently pushed request. RESULT_OK passes the PIN to accept; any
                // other result cancels, which reports operation_canceled to the page.
                AuthenticationRequest request = authenticationRequestQueue.pop();
                if(request != null) {
                    if(resultCode == Activity.RESULT_OK) {
                        request.accept(data.getStringExtra("auth_pin_value"));
                    }
                    else {
                        request.cancel();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_CODE_PENDING_DOWNLOAD_REQUEST) {
            // An empty result array counts as a denial, the same as a refused permission.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // A grant enqueues the held request; otherwise a snackbar offers to open this app's
            // system settings page.
            if(granted && pendingDownloadRequest != null) {
                lastWebDownloadId = downloadManager.enqueue(pendingDownloadRequest);

            }
            else {
                showSnackBar(R.string.need_to_grant_storage_permission, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                BrowserActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Re-applies the header rule: setHeaderVisibility keeps the full height in portrait and
        // collapses the header to 0 in landscape.
        setHeaderVisibility(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saving and restoring act only on the current tab's web view.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getDataString();
            if (url != null) onLoadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Bit4Browser handles back first; the activity's default back behavior runs only when it
        // declines.
        if(!bit4Browser.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onMaxNumberOfTabsError() {
        showMessage(getString(R.string.max_num_tabs));
    }

    @Override
    public void onOpeningWebTabElement(int position, WebTabElement element) {
        // With no open tab there is no web view to select, so one is created before selecting the
        // position.
        if (bit4Browser.getOpenedTabsCount() == 0)
            addNewWebView();
        selectWebView(position);
    }

    @Override
    public void onWebTabElementRemoved(int position) {
        Logger.debug("::::::::::::::::::::::: onWebTabElementRemoved() " + position);
    }

    @Override
    public void onUpdatingWebTabElement(WebTabElement element) {
        // The home page is stored with a fixed title, an empty URL and a snapshot of the browser
        // view; a web page is stored with its URL, title and a snapshot of the web view.
        if(isShowingLocalPage()) {
            element.setTitle("Homepage");
            element.setUrl("");
            element.setWebThumbnail(GraphicsUtility.createWebViewSnapShot(bit4Browser));
        }
        else {
            webView.buildDrawingCache();
            element.setUrl(webView.getUrl());
            element.setTitle(webView.getTitle());
            element.setWebThumbnail(GraphicsUtility.createWebViewSnapShot(webView));
        }
    }

    @Override
    public void onBackButtonPressed() {
        // While the home page is shown, back and forward only hide it, revealing the current web
        // page again.
        if(isShowingLocalPage())
            bit4Browser.hideHome();
        else
            webViewCheckGoBack();
    }

    @Override
    public void onForwardButtonPressed() {
        if(isShowingLocalPage())
            bit4Browser.hideHome();
        else
            webView.goForward();
    }

    @Override
    public void onShareButtonPressed() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
    }

    @Override
    public void onCancelLoading() {
        hideKeyboard();
    }


    @Override
    public void onLoadUrl(String url) {
        bit4Browser.hideHome();
        webTabContent.setVisibility(View.VISIBLE);
        loadUrl(url);
    }

    @Override
    public void onRefreshingUrl() {
        hideKeyboard();
    }

    private void initBit4Browser() {
        bit4Browser.setBrowserNavigationListener(this);
        bit4Browser.setActionsListener(this);

        for (int i = 0; i < bit4Browser.getOpenedTabsCount(); i++) {
            addNewWebView();
        }
    }

    /**
     * Reads the raw resource links as UTF-8 JSON shaped like
     * {"links":[{"name":…,"url":…,"icon_colored":…}]}, where icon_colored names a drawable in this
     * package. An IO or JSON error is logged and no tiles are loaded.
     */
    private void loadHomePageTabs() {
        try {
            Resources resources = DigitalDNAApplication.getAppContext().getResources();
            InputStream inputStream = resources.openRawResource(R.raw.links);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try (Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"))) {
                int n;
                // read returns -1 at end of stream; each chunk of up to 1024 chars is appended.
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            List<WebTabElement> links = new ArrayList<>();
            String jsonString = writer.toString();
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray linksJsonArray = jsonObject.getJSONArray("links");
            for (int i = 0; i < linksJsonArray.length(); i++) {
                WebTabElement tab = new WebTabElement(linksJsonArray.getJSONObject(i).getString("name"), linksJsonArray.getJSONObject(i).getString("url"), BitmapFactory.decodeResource(resources, resources.getIdentifier(linksJsonArray.getJSONObject(i).getString("icon_colored"), "drawable", DigitalDNAApplication.getAppContext().getPackageName())), false);
                links.add(tab);
            }
            bit4Browser.loadHomePageTabs(links);
        } catch (IOException | JSONException e) {
            crashService.log(e);
            Log.e("", e.getLocalizedMessage());
        }
    }

    private void configureViewListeners() {
        // Every tab switch shows the header, clears the scroll time stamp and points webView at
        // the new tab's web view, so later handlers act on the visible tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                modifyHeaderVisibilityTime = 0;
                setHeaderVisibility(true);
                webView = tabHost.getCurrentView().findViewById(R.id.webView);
                webView.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomepage();
            }
        });

        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the root view is more than 200 dp taller than
                // the container. Example: 2000 px against 1300 px gives 700 px, above the 400 px
                // threshold at a density of 2.
                int heightDiff = containerView.getRootView().getHeight() - containerView.getHeight();
                keyboardShown = heightDiff > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            }
        });
    }

    @Override
    public void onPageLoadEnd(String url) {
        // Injects the bridge object after every load, because a new page starts without the
        // previous page's script variables.
        loadJs();
    }

    @Override
    public void onPageLoadStart(String url) {
        // Prepares the token session for the new page, updates back and forward state for its URL
        // and clears the -6 counter.
        CryptokiProvider.prepareSession(this.getApplicationContext());
        pageChanged = true;
        bit4Browser.updateNavigationButtons(url);
        retryCounter = 0;
    }

    @Override
    public void onPageLoadError(Bit4WebView webView, String url, int errorCode) {
        // Error -6 is answered by stopping and loading about:blank, at most MAX_RETRY_COUNTER
        // times since the last page start. Any other error, or -6 past the limit, resets the
        // client-auth state.
        if (errorCode == -6 && retryCounter < MAX_RETRY_COUNTER) {
            this.webView.stopLoading();
            this.webView.loadUrl("about:blank");

            retryCounter++;
        } else {
            ClientAuthTask.reset();
        }
    }

    /**
     * Proceeds only when an untrusted server certificate validates against the bundled Let's Encrypt trust store.
     */

    @Override
    public void onReceivedSslError(Bit4WebView webView, SslErrorHandler handler, SslError error) {
        // Only a certificate whose primary error is untrusted and that has no host-name mismatch
        // is re-examined; every other SSL error is cancelled.
        boolean sslTrusted = false;
        if(error.getPrimaryError() == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_IDMISMATCH))
        {
            SslCertificate sslCertificate = error.getCertificate();

            try {
                // Older API levels of SslCertificate do not expose its X509Certificate, so it is
                // read from the private field by reflection. Any failure here leaves sslTrusted
                // false.
                Field field = sslCertificate.getClass().getDeclaredField("mX509Certificate");
                field.setAccessible(true);
                X509Certificate x509Certificate = (X509Certificate) field.get(sslCertificate);

                // Only the leaf is checked, as a one-element chain, against trust managers holding
                // the single bundled CA. A leaf issued directly by that CA passes; one issued by
                // any other certificate fails.
                final X509Certificate[] chain = {x509Certificate};
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        try {
                            ((X509TrustManager) tm).checkServerTrusted(chain, "generic");
                            // The WebView reports only the untrusted error, so the host name is checked here.
                            sslTrusted = OkHostnameVerifier.INSTANCE.verify(Uri.parse(error.getUrl()).getHost(), x509Certificate);
                            // The first trust manager that accepts the chain decides. A thrown
                            // check moves on to the next one.
                            break;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if(sslTrusted)
        {
            handler.proceed();
        }
        else
        {
            handler.cancel();
        }
    }

    /**
     * Builds a key store holding only the bundled certificate, keeps its factory in tmf and
     * installs an SSLContext using it as the process-wide default, which later
     * SSLContext.getDefault callers receive. On error the failure is logged and tmf may be unset
     * or uninitialized.
     */
    private void loadCACertificates() {
        try
        {

            // Load CA certificates
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate ca;
            try (InputStream assetInputStream = DigitalDNAApplication.getAppContext().getAssets().open("letsencrypt.cer")) {
                ca = (X509Certificate) cf.generateCertificate(assetInputStream);
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) creates an empty key store to hold the single entry.
            keyStore.load(null);
            keyStore.setCertificateEntry("letsencrypt_intermediate", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();


            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);


            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
        }
        catch (CertificateException | KeyStoreException | NoSuchAlgorithmException | IOException | KeyManagementException e)
        {
            crashService.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthenticationError(final ClientCertRequest clientCertRequest, AuthCertificate clientAuthCertificate) {
        // Closes the token session before any UI is shown.
        CryptokiProvider.closeSession();

        // With no recorded exception, a modal dialog reports that no device is available;
        // dismissing it ignores the pending request, or hides the home page when there is none. An
        // OperationCanceledException, as after a cancelled PIN screen, returns to the home page;
        // other exceptions show nothing.
        if (authClientException == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(BrowserActivity.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.service_no_device)
                            .setCancelable(false)
                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (clientCertRequest == null) {
                                BrowserActivity.this.hideHomepage();
                            } else {
                                clientCertRequest.ignore();
                            }
                        }
                    });
                }
            });
        } else {
            if (authClientException instanceof OperationCanceledException)
                showHomepage();
        }
    }

    @Override
    public AuthCertificate onAuthCertificateRequest(final ClientCertRequest request) {
        // Clears the previous round's results so the wait loop below cannot return stale values.
        authCertificate = null;
        authCompleted = false;

        authClientException = null;

        // Without a paired device no task runs and null is returned at once.
        if(!PreferencesManager.checkPairingStatus())
        {
            return null;
        }
        ClientAuthTask task = new ClientAuthTask(this, getString(R.string.authenticating));
        task.setClientAuthTaskListener(new ClientAuthTask.ClientAuthTaskListener() {
            @Override
            public String onPinRequested() throws OperationCanceledException {

                // Blocks the calling thread until onActivityResult signals; on the UI thread it
                // would wait forever, since the result is delivered there. pinLock stays held
                // while the PIN screen starts and is released only inside await.
                pinLock.lock();
                pin = null;
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BrowserActivity.this, AuthenticationActivity.class);
                        startActivityForResult(intent, 130);
                    }
                });

                try {
                    // An interrupt is logged, and the code goes on as if the wait had ended.
                    pinCondition.await();
                } catch (InterruptedException e) {
                    crashService.log(e);
                }
                pinLock.unlock();
                // A cancelled screen leaves pin null, which ends the task with
                // OperationCanceledException.
                if (pin == null)
                    throw new OperationCanceledException();
                return pin;
            }
        });
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                // Records the outcome under certLock and wakes every waiter; finally releases the
                // lock even if signalling throws.
                certLock.lock();

                BrowserActivity.this.authClientException = result.getException();
                BrowserActivity.this.authCertificate = (AuthCertificate) result.getValue();
                BrowserActivity.this.authCompleted = true;
                try {
                    certCondition.signalAll();
                } finally {
                    certLock.unlock();
                }
            }
        });
        // The thread then waits for taskCompleted to set authCompleted; the loop rechecks the flag
        // after each wakeup.
        task.execute(request);
        certLock.lock();
        try {
            while (!authCompleted) {
                certCondition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            certLock.unlock();
        }
        // A null pin after the wait, as after a cancelled PIN screen, cancels the WebView request;
        // authCertificate is still returned.
        if (pin == null) {
            request.cancel();
        }
        return authCertificate;
    }

    private void setupWebViewConfiguration() {
        // Remote debugging of web content is enabled only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The drawing cache supports the tab snapshots taken in onUpdatingWebTabElement.
        webView.setDrawingCacheEnabled(true);
        webView.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_HIGH);

        webView.setPageLoadListener(this);
        webView.setClientAuthenticationRequestListener(this);
        webView.addSignVerifyDocumentJSImplementation(new WebViewJavaScriptInterface());
        // setOnScrollChangeListener needs API 23, so below it neither swipes nor scrolls affect
        // the header.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the web view still handle the touch itself.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.d(LOG_TAG, "onScrollChange(" + scrollX + "," + scrollY + "," + oldScrollX + "," + oldScrollY + ")");
                    // The header hides only when the keyboard is closed, this is not the first
                    // scroll since a page start, and either no header change is recorded yet or
                    // more than 500 ms have passed since the last one. A downward step over 20 px
                    // then hides it: scrollY 300 after 270 gives 30 and hides, while 300 after 290
                    // gives 10 and does nothing.
                    if (!keyboardShown && !pageChanged &&
                            ((scrollY > 0 && modifyHeaderVisibilityTime == 0) ||
                                    modifyHeaderVisibilityTime + 500 < System.currentTimeMillis())) {
                        int delta = scrollY - oldScrollY;
                        if (delta > 20) {
                            setHeaderVisibility(false);
                        }
                    }
                    pageChanged = false;
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Progress updates are posted to the UI thread: below 100 the bar is shown and
            // updated, and at 100 it is hidden.
            public void onProgressChanged(WebView view, final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress < 100) {
                            if ((progressBar.getVisibility() == View.GONE) || (progressBar.getVisibility() == View.INVISIBLE))
                                progressBar.setVisibility(View.VISIBLE);

                            progressBar.setProgress(progress);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

        webView.setDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownloadStart( String url,  String userAgent,
                                         String contentDisposition,  String mimetype,
                                         long contentLength, boolean isAnAttachment, String downloadName) {

                try {
                    // Builds a DownloadManager request that carries the page's cookies and user
                    // agent. It saves to the public Downloads folder under the guessed file name
                    // and records its id and MIME type for the completion banner.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    pendingDownloadRequest = request;
                    request.setMimeType(mimetype);
                    lastWebDownloadMimeType = mimetype;
                    //------------------------COOKIE!!------------------------
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    //------------------------COOKIE!!------------------------
                    request.addRequestHeader("User-Agent", userAgent);

                    request.setDescription(getString(R.string.loading_file));
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                    lastWebDownloadId = downloadManager.enqueue(request);

                    // Cleared only after a successful enqueue. When a SecurityException is thrown
                    // it stays set, so onRequestPermissionsResult can enqueue it after a grant.
                    pendingDownloadRequest = null;
                } catch (SecurityException e) {
                    requestStoragePermissions(REQUEST_CODE_PENDING_DOWNLOAD_REQUEST);
                }
                catch (Exception e) {
                    crashService.log(e);
                    Log.e("Exception", e.getMessage());
                }
            }
        });
    }

    private void showHomepage() {
        // Clears the WebView's remembered client-certificate answers so a later page asks for a
        // certificate again. The UI work is posted because callers include background callbacks.
        WebView.clearClientCertPreferences(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrowserActivity.this.webView.stopLoading();
                BrowserActivity.this.bit4Browser.updateRefreshButtonVisibility(false);
                BrowserActivity.this.bit4Browser.showHome();
                BrowserActivity.this.hideKeyboard();
            }
        });
    }

    private void hideHomepage()
    {
        // Posted to the UI thread because dialog and authentication callbacks also call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bit4Browser.hideHome();
            }
        });
    }

    private boolean isShowingLocalPage() {
        return bit4Browser.isShowingLocalPage();
    }

    private void setInitialBrowserActionsVisibility() {
        findViewById(com.belvovio.ble.R.id.scrollView).setVisibility(View.VISIBLE);
        findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        setHeaderVisibility(true);
    }

    private void addNewWebView() {
        TabHost.TabSpec spec;
        // Every tab uses the tag "tab2". The new tab becomes current and its web view, created by
        // WebViewTabsFactory, becomes webView.
        spec = tabHost.newTabSpec("tab2");
        spec.setIndicator("");
        spec.setContent(new WebViewTabsFactory());
        tabHost.addTab(spec);
        tabHost.setCurrentTab(tabHost.getTabWidget().getTabCount() - 1);
        webView = tabHost.getCurrentView().findViewById(R.id.webView);
        setHeaderVisibility(true);
        tabSpecs.add(spec);
    }

    private void selectWebView(int position) {
        // showHomepage runs on every selection and is undone by hideHomepage only when the tab's
        // stored URL is a real page. That URL loads only if the web view is not already showing
        // it; null, HOMEPATH or about:blank URLs leave the home page shown.
        currentPosition = position;
        tabHost.setCurrentTab(position);
        showHomepage();
        bit4Browser.hideOpenedTabManager();
        if (bit4Browser.getOpenedTabsCount() == 0)
            showHomepage();
        else {
            String url = bit4Browser.getOpenedTab(position).getUrl();
            if (url != null && !url.equals(HOMEPATH) && !url.toLowerCase().equals("about:blank")) {
                hideHomepage();
                if(webView.getUrl() == null || !webView.getUrl().equals(url)) {
                    onLoadUrl(url);
                }
            } else
                showHomepage();
        }
    }

    private synchronized void setHeaderVisibility(final boolean visible) {
        final int orientation = BrowserActivity.this.getResources().getConfiguration().orientation;
        final boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // The target is headerHeight only when visible is requested in portrait, and 0 otherwise,
        // so in landscape even a request to show collapses the header. The header animates from
        // its measured height over 200 ms; when its layout height already equals the target no
        // animation starts, but the time stamp still updates.
        final int targetSize = visible && isPortrait ? headerHeight : 0;
        if (mHeader.getLayoutParams().height != targetSize) {
            ValueAnimator varView = ValueAnimator.ofInt(mHeader.getMeasuredHeight(), targetSize);
            varView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mHeader.getLayoutParams();
                    layoutParams.height = val;
                    mHeader.setLayoutParams(layoutParams);
                }
            });
            varView.setDuration(200);
            varView.start();
        }
        modifyHeaderVisibilityTime = System.currentTimeMillis();
    }

    private void webViewCheckGoBack() {
        // goBack is asynchronous, so after 800 ms the URL is compared with HOMEPATH and the
        // refresh button is hidden when back at home.
        webView.goBack();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView.getUrl().equals(HOMEPATH)) {
                    bit4Browser.updateRefreshButtonVisibility(false);
                }
            }
        }, 800);

    }

    private String urlString(String url) {
        if (url.length() == 0) return HOMEPATH;

        url = url.replace("ddnang+http://", "http://");
        url = url.replace("ddnang+https://", "https://");

        String query = url;
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }

        // find() accepts a match anywhere in the string, so text that merely contains an address
        // is still loaded as a URL.
        if (!Patterns.WEB_URL.matcher(url).find()) {
            url = Constants.GOOGLE_QUERY_SEARCH_URL + Uri.encode(query);
        }

        return url;
    }

    private void loadUrl(String url) {
        hideHomepage();
        String displayUrl = urlString(url);
        if(displayUrl.startsWith("ddnang+http://"))
        {
            displayUrl = "http://" + displayUrl.substring(14);
        }
        else if(displayUrl.startsWith("ddnang+https://"))
        {
            displayUrl = "https://" + displayUrl.substring(15);
        }
        webView.loadUrl(displayUrl);
    }

    private void loadJs() {
        // Defines a global digitaldna_api whose signDocument and verifyDocument serialize the
        // input with JSON.stringify and pass the call to the app bridge. Only callback.name
        // crosses to the native side, not the function itself, so the callback must be a named
        // function.
        loadJs("javascript: var digitaldna_api = (   function() {" +
                "        return {" +
                "            signDocument:(function(inputJson, callback){" +
                "               app.signDocument(JSON.stringify(inputJson), callback.name);" +
                "           })," +
                "           verifyDocument:(function(inputJson, callback){" +
                "               app.verifyDocument(JSON.stringify(inputJson), callback.name);" +
                "           })" +
                "       }" +
                "   }());");
    }

    private void loadJs(final String js) {
      // evaluateJavascript must run on the UI thread, so the call is posted there.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          webView.evaluateJavascript(js, null);
        }
      });
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false lets the web view load every URL itself.
        return false;
    }

    public interface JavascriptMethodListener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Interprets vertical flings on the web view: a downward fling shows the header, and an upward
     * one is detected but does nothing.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true, or the detector ignores the rest of the gesture, including
            // the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                // Example: a drag from y=500 to y=650 at velocityY 400 gives diffY 150; both
                // values exceed 100, so onSwipeBottom shows the header. Any exception during the
                // check counts as not handled.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        private void onSwipeBottom() {
            BrowserActivity.this.setHeaderVisibility(true);
        }

        private void onSwipeTop() {
        }
    }

    private class WebViewTabsFactory implements TabHost.TabContentFactory {
        /**
         * As a side effect each call points webView at the new view and configures it, so
         * listeners are attached only to web views created through this factory.
         */
        public View createTabContent(String tag) {
            View view = getLayoutInflater().inflate(R.layout.content_tabwebview, tabHost.getTabContentView(), false);
            webView = view.findViewById(R.id.webView);
            setupWebViewConfiguration();
            return view;
        }
    }

    /**
     * Methods called from page JavaScript through the injected digitaldna_api. They run on a
     * WebView bridge thread, not the UI thread.
     */
    public class WebViewJavaScriptInterface implements SignVerifyDocumentInterface {

        WebViewJavaScriptInterface() {
        }

        @Override
        @JavascriptInterface
        public void verifyDocument(String inputJson, final String callback) {
            // Verification needs no PIN: it runs at once and reports an error string, or null on
            // success, to the named callback.
            requestStoragePermissions();
            JavascriptMethodInterface javascriptMethodImpl = new JavascriptMethodImpl(BrowserActivity.this);
            JavascriptMethodInterface.JavascriptMethodListener listener = new JavascriptMethodInterface.JavascriptMethodListener() {
                @Override
                public void onError(String error) {
                    JSUtility.callJavascriptCallback(webView, callback, error, null);
                }

                @Override
                public void onSuccess(String content) {
                    JSUtility.callJavascriptCallback(webView, callback, null, null);
                }
            };
            try {
                javascriptMethodImpl.verifyFile(inputJson, listener);
            } catch (Exception e) {
                crashService.log(e);
                JSUtility.callJavascriptCallback(webView, callback, getString(R.string.file_access_error_internal), null);
            }
        }

        @Override
        @JavascriptInterface
        public void signDocument(String inputJson, final String callback) {
            // Without a paired device a message is shown and the callback is never invoked.
            if(!PreferencesManager.checkPairingStatus()) {
                showMessage(getString(R.string.no_device_paired), true);
                return;
            }
            requestStoragePermissions();
            // The request is queued and the PIN screen opened with code 138. onActivityResult then
            // calls accept, which signs with the PIN, or cancel, which returns operation_canceled
            // to the page.
            final AuthenticationRequest request = new AuthenticationRequest(inputJson);
            authenticationRequestQueue.push(request);
            request.setListener(new AuthenticationRequest.AuthenticationRequestListener() {
                @Override
                public void onAccept(String pin) {
                    JavascriptMethodInterface javascriptMethodImpl = new JavascriptMethodImpl(BrowserActivity.this);
                    try {
                        // Success and failure use the same callback, with a null error meaning
                        // success; the signed document itself is not passed back.
                        javascriptMethodImpl.signFile(pin, request.getInputData(), new JavascriptMethodInterface.JavascriptMethodListener() {
                            @Override
                            public void onError(String error) {
                                JSUtility.callJavascriptCallback(webView, callback, error, null);
                            }

                            @Override
                            public void onSuccess(String signedDocument) {
                                JSUtility.callJavascriptCallback(webView, callback, null, null);
                            }
                        });
                    } catch (Exception e) {
                        crashService.log(e);
                        JSUtility.callJavascriptCallback(webView, callback, getString(R.string.file_access_error_internal), null);
                    }
                }

                @Override
                public void onCancel() {
                    JSUtility.callJavascriptCallback(webView, callback, getString(R.string.operation_canceled), null);
                }
            });

            Intent intent = new Intent(BrowserActivity.this, AuthenticationActivity.class);
            startActivityForResult(intent, 138);
        }
    }

}
