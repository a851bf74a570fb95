/*
 * Answers a WebView client-certificate request with the authentication certificate picked by
 * CertificateSelector and a private key backed by the Cryptoki provider. The PIN is asked from the
 * listener only when the request's host differs from the last host seen. lastHost is static, so
 * every task instance shares that memory until reset is called. The result holds an
 * AuthCertificate that pairs the X.509 certificate with a DigitalDNAPrivateKey built from the RSA
 * modulus and the certificate's CKA id.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.os.OperationCanceledException;
import android.webkit.ClientCertRequest;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4webview.model.AuthCertificate;
import com.belvovio.digitaldnang.controller.security.CertificateSelector;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.security.DigitalDNAPrivateKey;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;

public class ClientAuthTask extends CryptokiAsyncTask<ClientCertRequest, AuthCertificate> {

    private ClientAuthTaskListener listener;
    /**
     * Because this is static, a PIN entered for one host is reused by later tasks for that same
     * host; reset clears it so the next request prompts.
     */
    private static String lastHost;

    public static void reset(){
        lastHost = null;
    }

    public interface ClientAuthTaskListener{
        /**
         * Implementations may block while getting the PIN and throw OperationCanceledException
         * when the user declines.
         */
        String onPinRequested() throws OperationCanceledException;
    }

    public ClientAuthTask(Activity context, String message) {
        super(context, message);
    }

    public void setClientAuthTaskListener(ClientAuthTaskListener listener){
        this.listener = listener;
    }

    @Override
    protected AsyncTaskResult<AuthCertificate> doInBackground(ClientCertRequest... clientCertRequests) {
        CryptokiCertificate c = CertificateSelector.getCertificate(CertificateSelector.CertificateUsage.AUTHENTICATION);
        // The certificate is looked up before the checks. With no request, no listener or no
        // certificate the task fails, and any request given is cancelled so the WebView does not
        // keep waiting.
        if (clientCertRequests.length == 0 || listener == null || c == null) {
            if (clientCertRequests.length > 0) clientCertRequests[0].cancel();
            return new AsyncTaskResult<>(new IllegalArgumentException());
        } else {
            // get first ClientCertRequest
            ClientCertRequest req = clientCertRequests[0];
            try {
                // For example, requests for host a, then a, then b prompt twice, once for a and
                // once for b. lastHost is updated before the prompt.
                if (lastHost == null || !req.getHost().equals(lastHost)) {
                    lastHost = req.getHost();
                    String password = listener.onPinRequested();
                    CryptokiProvider.getInstance().setPin(password);
                }
            }catch (OperationCanceledException e){
                // A cancelled prompt clears lastHost, so the next request prompts again even for
                // the same host.
                reset();
                crashService.log(e);
                return new AsyncTaskResult<>(e);
            }

            X509Certificate cert =  c.getX509Certificate();

            // The cast requires the certificate's public key to be RSA; any other key type throws
            // ClassCastException.
            DigitalDNAPrivateKey privateKey = new DigitalDNAPrivateKey(this.getContext(),
                    ((RSAKey)cert.getPublicKey()).getModulus(), c.getCkaId());

            AuthCertificate clientCertificate = new AuthCertificate(cert, privateKey);

            return new AsyncTaskResult<>(clientCertificate);
        }
    }

    public static String getLastHost() {
        return lastHost;
    }
}
