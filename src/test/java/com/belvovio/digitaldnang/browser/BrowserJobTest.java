/*
 * Drives the in-app browser end to end under Robolectric. Before each test a local TLS server that
 * requires a client certificate is started and Conscrypt is taken out of the JCA providers; stop
 * undoes both. The login tests open BrowserActivity on the server's URL and pair the simulated Key
 * with the same tasks the pairing screen runs. They then fire the client-certificate callback with
 * a Handshake and supply the PIN as the authentication screen's result, and the key and chain the
 * app passes to proceed run a real handshake whose client certificate the server records. Other
 * tests cover the link widget, home-screen bookmarks and signing through the page's JavaScript
 * bridge.
 */
package com.belvovio.digitaldnang.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ClientCertRequest;
import android.appwidget.AppWidgetManager;
import android.webkit.WebView;

import com.belvovio.bit4webview.client.javascript.SignVerifyDocumentInterface;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.service.BrowserWigdetProvider;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4webview.Bit4WebView;
import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.GetCertificatesTask;
import com.belvovio.digitaldnang.controller.task.PairingTask;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.AlgorithmConstraints;
import java.security.AlgorithmParameters;
import java.security.CryptoPrimitive;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * The in-app browser. Robolectric's WebView loads no page, so the client-certificate
 * request arrives as the WebViewClient callback, and the key and chain the app hands back make a
 * TLS handshake with a local HTTPS server that requires and checks the client certificate.
 */
public class BrowserJobTest extends AppTest {

    /**
     * Given to GetCertificatesTask in pair, to the PIN screen result and to the correct-PIN login.
     */
    static final String PIN = "12345678";

    TlsServer server;

    /**
     * The site and the handshake use the JDK's TLS (SunJSSE), which can be told to ask the client
     * for PKCS#1 signatures as Android's WebView does for a key that signs only PKCS#1. Conscrypt,
     * which Robolectric puts first, answers SunJSSE's EC lookups in a form it can't read, so it is
     * set aside while these tests run.
     */
    java.security.Provider conscrypt;
    /**
     * A 1-based position for insertProviderAt, so index i becomes i + 1; Conscrypt at index 0 goes
     * back at position 1.
     */
    int conscryptPosition;

    @Before
    public void pairTheKeyAndStartTheSite() throws Exception {
        java.security.Provider[] providers = java.security.Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                conscrypt = providers[i];
                conscryptPosition = i + 1;
                // Removing during the loop is fine because getProviders returned a separate array.
                java.security.Security.removeProvider("Conscrypt");
            }
        }
        server = new TlsServer();
        // Crashlytics' handler has no platform handler to pass to under Robolectric: print instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // The widget test needs the app-widgets system feature; it is turned on here for every
        // test.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_APP_WIDGETS, true);
    }

    @After
    public void stop() throws Exception {
        server.close();
        // Conscrypt is only put back if it was found, at the position it had before.
        if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, conscryptPosition);
    }

    @Test
    public void clientCertificateLoginWithTheTokenMakesTheHandshake() throws Exception {
        BrowserActivity browser = openBrowser(server.url());
        pair(browser);
        Handshake handshake = certificateRequest(browser, PIN);
        // No error from proceed, ignore or cancel means the handshake and the one-byte read both
        // completed.
        assertNull(handshake.error.get());
        X509Certificate token = tokenCertificate();
        // The server required, received and verified (CertificateVerify) the token's certificate.
        assertArrayEquals(token.getEncoded(), server.clientCertificate.get().getEncoded());
    }

    @Test
    public void wrongPinRefusesTheLogin() throws Exception {
        BrowserActivity browser = openBrowser(server.url());
        pair(browser);
        // Any PIN other than the token's PIN.
        Handshake handshake = certificateRequest(browser, "11111111");
        assertNotNull(handshake.error.get());
        // The server records a certificate only after a completed handshake, so null shows that
        // none reached it.
        assertNull(server.clientCertificate.get());
    }

    @Test
    public void linkWidgetOpensTheBrowserOnItsPageInATab() {
        AppWidgetManager manager = (AppWidgetManager) app.getSystemService(android.content.Context.APPWIDGET_SERVICE);
        // The shadow manager inflates the widget layout and runs BrowserWigdetProvider for the new
        // id.
        int id = shadowOf(manager).createWidget(BrowserWigdetProvider.class, R.layout.browser_widget);
        shadowOf(manager).getViewFor(id).findViewById(R.id.link_inps).performClick();
        // Clicking link_inps is expected to start BrowserActivity directly, carrying the page in
        // the web_link extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("web_link");
        assertTrue(url.startsWith("http"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        // Runs what the activity posted to the main looper, so the WebView's load has happened
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webView(browser);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bookmarkAddedInTheBrowserShowsOnHome() {
        // The browser's home page grid: a link opened, then bookmarked with the bookmarks button.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.AdapterView<?> grid = browser.findViewById(R.id.gridHomepage);
        com.belvovio.bit4browser.models.WebTabElement link = (com.belvovio.bit4browser.models.WebTabElement) grid.getAdapter().getItem(0);
        String url = link.getUrl();
        // Clicking item 0 opens its link in the browser, which the bookmarks button then
        // bookmarks.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        browser.findViewById(R.id.bookmarksButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Set before HomeActivity is built, so its grid includes bookmarks.
        PreferencesManager.setHomeShowBookmarks(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeGridViewAdapter adapter = (HomeGridViewAdapter)
                ((DraggableGridViewPager) home.findViewById(R.id.draggable_grid_view_pager)).getAdapter();
        boolean shown = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            WidgetItem item = (WidgetItem) adapter.getItem(i);
            // The OR keeps shown true once any item is a BOOKMARK with the same URL.
            shown |= item.getAssignedAction() == WidgetItem.ACTIONS.BOOKMARK && url.equals(item.getURL());
        }
        assertTrue(shown);
    }

    @Test
    public void pageSignsAFileThroughTheJavascriptBridge() throws Exception {
        BrowserActivity browser = openBrowser(server.url());
        pair(browser);
        WebView webView = webView(browser);
        // The page's bridge is registered under the JavaScript name "app".
        SignVerifyDocumentInterface bridge = (SignVerifyDocumentInterface) shadowOf(webView).getJavascriptInterface("app");
        assertNotNull(bridge);
        byte[] content = "signed from a page".getBytes(StandardCharsets.UTF_8);
        // The request is JSON holding the file name and Base64 content without line breaks; "done"
        // is the page callback the result is sent to.
        bridge.signDocument("{\"fileName\":\"page.txt\",\"fileContent\":\""
                + android.util.Base64.encodeToString(content, android.util.Base64.NO_WRAP) + "\"}", "done");
        ShadowActivity shadowBrowser = shadowOf(browser);
        ShadowActivity.IntentForResult pinScreen = null;
        // Drains every activity started for a result and keeps the last one aimed at
        // AuthenticationActivity, since other screens may have been started first.
        for (ShadowActivity.IntentForResult next; (next = shadowBrowser.getNextStartedActivityForResult()) != null; ) {
            if (AuthenticationActivity.class.getName().equals(next.intent.getComponent().getClassName())) pinScreen = next;
        }
        assertNotNull(pinScreen);
        shadowBrowser.receiveResult(pinScreen.intent, Activity.RESULT_OK, new Intent().putExtra("auth_pin_value", PIN));
        // The page's callback gets no error, and the signed file is in the documents folder.
        await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("done"));
        // The result reaches the page as an escaped string inside the evaluated script, so an
        // empty error field shows up with backslash-escaped quotes.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\\\"error\\\": \\\"\\\""));
        File folder = StorageUtils.getDocumentStorageDir(true, StorageUtils.ROOT_FOLDER_NAME);
        File signed = new File(folder, "page.txt.p7m");
        assertTrue(signed.isFile());
        // The .p7m holds attached CMS data: the content must equal the input bytes, and the first
        // signer must verify against the token's authentication certificate.
        org.spongycastle.cms.CMSSignedData cms = new org.spongycastle.cms.CMSSignedData(Files.readAllBytes(signed.toPath()));
        assertArrayEquals(content, (byte[]) cms.getSignedContent().getContent());
        assertTrue(cms.getSignerInfos().getSigners().iterator().next().verify(
                new org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder().build(tokenCertificate())));
    }

    // ---- the steps, as the app joins them

    BrowserActivity openBrowser(String url) {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("web_link", url);
        // setup() takes the activity through create, start and resume; idling then runs the posted
        // page load.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /** The browser's current page view (in the current tab). */
    static Bit4WebView webView(BrowserActivity browser) {
        try {
            // Reads the private webView field by reflection; it holds the current tab's view.
            java.lang.reflect.Field field = BrowserActivity.class.getDeclaredField("webView");
            field.setAccessible(true);
            return (Bit4WebView) field.get(browser);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** The pairing screen's tasks: the simulated Key paired, its certificates read with the PIN. */
    static void pair(Activity activity) throws Exception {
        // The pairing task needs Bluetooth on, which the shadow adapter reports.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDeviceInfo key = new BluetoothDeviceInfo(BTReaderNG.SIMULATED_DEVICE_NAME, BTReaderNG.SIMULATED_DEVICE_ADDRESS);
        PreferencesManager.setCurrentDeviceInPairing(key);
        // The device is marked as both the one being paired and the current one, as the pairing
        // screen does before its tasks run.
        PreferencesManager.setCurrentDevice(PreferencesManager.getCurrentDeviceInPairing());
        PairingTask pairing = new PairingTask(activity, "pairing");
        pairing.setSilentMode(true);
        // PairingTask takes the device name; TRUE means the simulated Key paired.
        AsyncTaskResult<?> paired = run(pairing, key.getName());
        assertEquals(Boolean.TRUE, paired.getValue());
        GetCertificatesTask read = new GetCertificatesTask(activity, "certificates");
        read.setSilentMode(true);
        AsyncTaskResult<?> certificates = run(read, PIN);
        assertNull(certificates.getException());
        PreferencesManager.removeDeviceInPairing();
        // The task's value is the array of the token's certificates; it is saved as a list, and
        // the in-pairing mark is cleared first, after which pairing must count as complete.
        PreferencesManager.saveCertificates(Arrays.asList((CryptokiCertificate[]) certificates.getValue()));
        assertTrue(PreferencesManager.checkPairingStatus());
    }

    static X509Certificate tokenCertificate() {
        // Picks the authentication certificate from the certificates saved in pair.
        return com.belvovio.digitaldnang.controller.security.CertificateSelector
                .getCertificate(com.belvovio.digitaldnang.controller.security.CertificateSelector.CertificateUsage.AUTHENTICATION)
                .getX509Certificate();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static AsyncTaskResult<?> run(CryptokiAsyncTask task, String argument) throws Exception {
        AtomicReference<AsyncTaskResult<?>> result = new AtomicReference<>();
        task.setTaskCompletedListener(result::set);
        // The task takes varargs String, so its single argument is wrapped in an array.
        task.execute(new String[]{argument});
        // The listener may fire on another thread, hence the AtomicReference, and await keeps the
        // main looper running so results posted to it are delivered.
        await(() -> result.get() != null);
        return result.get();
    }

    /** The site asks for a client certificate: the WebViewClient callback with a real ClientCertRequest. */
    Handshake certificateRequest(BrowserActivity browser, String pin) throws Exception {
        Bit4WebView webView = webView(browser);
        Handshake request = new Handshake(server.port);
        // The WebViewClient callback is called directly, as the WebView would when a site asks for
        // a certificate.
        webView.getWebViewClient().onReceivedClientCertRequest(webView, request);
        // ClientAuthTask asks the PIN on the authentication screen.
        ShadowActivity shadowBrowser = shadowOf(browser);
        // The PIN screen is started asynchronously, so the test waits for it before taking it off
        // the queue.
        await(() -> shadowBrowser.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pinScreen = shadowBrowser.getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), pinScreen.intent.getComponent().getClassName());
        // Delivers the PIN under the auth_pin_value extra as a RESULT_OK result, as
        // AuthenticationActivity would return it.
        shadowBrowser.receiveResult(pinScreen.intent, Activity.RESULT_OK, new Intent().putExtra("auth_pin_value", pin));
        // done is set at the end of proceed, ignore or cancel, so this waits for whichever the app
        // calls.
        await(() -> request.done.get() != null);
        return request;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of idling the main looper and sleeping 20 ms, about 30 seconds,
        // stopping as soon as the condition holds.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so work posted by the thread that met the condition also runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * The request the WebView would pass: proceed() continues the TLS handshake with the key and
     * chain the app gives (here with the local server), ignore()/cancel() end it.
     */
    static final class Handshake extends ClientCertRequest {
        final int port;
        /**
         * Which of proceed, ignore or cancel ended the request; set last, after any error.
         */
        final AtomicReference<String> done = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();

        Handshake(int port) {
            this.port = port;
        }

        @Override
        public String[] getKeyTypes() {
            // Offers RSA as the only key type.
            return new String[]{"RSA"};
        }

        @Override
        public Principal[] getPrincipals() {
            // Null puts no limit on which issuers the client certificate may come from.
            return null;
        }

        @Override
        public String getHost() {
            return "127.0.0.1";
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
            // Runs on its own thread because the handshake blocks until the server thread answers,
            // and proceed may be called on the main looper that await keeps running.
            Thread thread = new Thread(() -> {
                try {
                    SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
                    // FixedKey hands over exactly the key and chain the app gave; TrustAll accepts
                    // the server's self-signed certificate.
                    context.init(new javax.net.ssl.KeyManager[]{new FixedKey(privateKey, chain)}, new TrustManager[]{new TrustAll()}, null);
                    try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(InetAddress.getByName("127.0.0.1"), port)) {
                        socket.setEnabledProtocols(new String[]{"TLSv1.2"});
                        socket.startHandshake();
                        socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
                        socket.getOutputStream().flush();
                        // Reading one byte of the response waits until the server has finished the
                        // handshake and replied.
                        socket.getInputStream().read();
                    }
                } catch (Exception e) {
                    error.set(e);
                }
                // Set even after an exception, so a waiting test stops waiting and finds the
                // error.
                done.set("proceed");
            });
            thread.start();
        }

        @Override
        public void ignore() {
            // compareAndSet keeps an earlier error, such as one from proceed, instead of replacing
            // it.
            error.compareAndSet(null, new Exception("ignored"));
            done.set("ignore");
        }

        @Override
        public void cancel() {
            error.compareAndSet(null, new Exception("cancelled"));
            done.set("cancel");
        }
    }

    /**
     * Hands out the one key and chain under the alias "k" for any request, on either side of the
     * handshake.
     */
    static final class FixedKey extends X509ExtendedKeyManager {
        final PrivateKey key;
        final X509Certificate[] chain;

        FixedKey(PrivateKey key, X509Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }

        @Override public String[] getClientAliases(String keyType, Principal[] issuers) { return new String[]{"k"}; }
        @Override public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) { return "k"; }
        @Override public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) { return "k"; }
        @Override public String[] getServerAliases(String keyType, Principal[] issuers) { return new String[]{"k"}; }
        @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return "k"; }
        @Override public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) { return "k"; }
        @Override public X509Certificate[] getCertificateChain(String alias) { return chain; }
        @Override public PrivateKey getPrivateKey(String alias) { return key; }
    }

    static final class TrustAll implements X509TrustManager {
        /**
         * Checks nothing, so the self-signed server certificate and the token's certificate both
         * pass without a CA.
         */
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }

    /**
     * A local HTTPS site (127.0.0.1) that requires a client certificate, verifies its signature in
     * the handshake and records it. It asks for PKCS#1 signatures, as the token signs.
     */
    static final class TlsServer implements AutoCloseable {
        final SSLServerSocket socket;
        final int port;
        final AtomicReference<X509Certificate> clientCertificate = new AtomicReference<>();

        TlsServer() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            // A fresh RSA 2048 key for the site each time the server is created.
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=127.0.0.1");
            long now = System.currentTimeMillis();
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L), name, pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
            context.init(new javax.net.ssl.KeyManager[]{new FixedKey(pair.getPrivate(), new X509Certificate[]{certificate})},
                    new TrustManager[]{new TrustAll()}, null);
            // Port 0 takes a free port, with a backlog of 5, bound to loopback only.
            socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            SSLParameters parameters = socket.getSSLParameters();
            // With NeedClientAuth the handshake fails unless the client sends a certificate and
            // proves it holds the key.
            parameters.setNeedClientAuth(true);
            parameters.setProtocols(new String[]{"TLSv1.2"});
            parameters.setAlgorithmConstraints(new NoPss());
            socket.setSSLParameters(parameters);
            port = socket.getLocalPort();
            // A daemon thread, so a server left running does not keep the JVM alive.
            Thread thread = new Thread(this::serve, "tls-site");
            thread.setDaemon(true);
            thread.start();
        }

        String url() {
            return "https://127.0.0.1:" + port + "/";
        }

        void serve() {
            // close() makes accept throw; the catch swallows it, and the loop condition then sees
            // the closed socket and ends.
            while (!socket.isClosed()) {
                try (SSLSocket client = (SSLSocket) socket.accept()) {
                    client.startHandshake();
                    // The first peer certificate is the client's own, not an issuer.
                    clientCertificate.set((X509Certificate) client.getSession().getPeerCertificates()[0]);
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                    client.getOutputStream().flush();
                } catch (Exception refused) {
                    // a refused handshake
                }
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Leaves out RSASSA-PSS, so the client certificate's signature is PKCS#1 v1.5. */
    static final class NoPss implements AlgorithmConstraints {
        static boolean allowed(String algorithm) {
            // Case-insensitive: "RSASSA-PSS" and "rsa_pss_rsae_sha256" are refused,
            // "SHA256withRSA" is allowed, and a null name is allowed.
            return algorithm == null || !algorithm.toUpperCase().contains("PSS");
        }

        @Override public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, AlgorithmParameters parameters) { return allowed(algorithm); }
        /**
         * Checks on keys always pass; only algorithm names are filtered.
         */
        @Override public boolean permits(Set<CryptoPrimitive> primitives, Key key) { return true; }
        @Override public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, Key key, AlgorithmParameters parameters) { return allowed(algorithm); }
    }
}
