/*
 * Gets an RFC 3161 timestamp token for a SHA-256 digest. requestToken builds the request with a
 * certificate request, an optional policy and a random nonce. It hands the encoded request to
 * post, which sends it over HTTP and reads a size-capped reply. requestToken then parses the
 * reply, checks its status and validates it against the request. Every failure becomes a
 * CryptokiException code. lastResponse changes only after a full success, so a failed call leaves
 * the previous bytes in place.
 */
package com.belvovio.bit4signtool.timestamp.makers;

import android.util.Base64;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.cmp.PKIStatus;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.tsp.TSPException;
import org.spongycastle.tsp.TimeStampRequest;
import org.spongycastle.tsp.TimeStampRequestGenerator;
import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * RFC 3161 client: sends a TimeStampReq over HTTP(S) to a provider and checks the response
 * against the request (status granted, same imprint and nonce, a token present).
 */
public class TsaClient {

    /** The digest used for message imprints: SHA-256. */
    public static final ASN1ObjectIdentifier IMPRINT_DIGEST = NISTObjectIdentifiers.id_sha256;

    /**
     * Used for both the connect and the read timeout of the connection.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * 1 MiB, which is 1,048,576 bytes. The size is checked after each 8192-byte chunk, so at most
     * 1,048,576 + 8192 bytes are buffered before the read is aborted.
     */
    private static final int MAX_RESPONSE = 1024 * 1024;

    private final TimestampProviderModel provider;

    /** The raw TimeStampResp bytes of the last successful call. */
    private byte[] lastResponse;

    public TsaClient(TimestampProviderModel provider) {
        this.provider = provider;
    }

    public byte[] getLastResponse() {
        return lastResponse;
    }

    /**
     * Gets a token for a SHA-256 imprint.
     *
     * @throws CryptokiException INVALID_TSOPT for a bad provider, NETWORK when the TSA cannot be
     *                           reached, INVALID_TS_RESPONSE / INVALID_TS_TOKEN for a bad answer
     */
    public TimeStampToken requestToken(byte[] sha256Imprint) throws CryptokiException {
        // A blank or whitespace-only URL is rejected before any network work.
        if (provider == null || provider.getUrl().trim().isEmpty()) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TSOPT);
        }
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // Asks the TSA to include its signing certificate in the token.
        generator.setCertReq(true);
        String policy = provider.getPolicyOid();
        if (policy != null && !policy.trim().isEmpty()) {
            try {
                // A malformed OID string makes the constructor throw IllegalArgumentException,
                // which is reported as a bad provider setting.
                generator.setReqPolicy(new ASN1ObjectIdentifier(policy.trim()));
            } catch (IllegalArgumentException e) {
                throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TSOPT, e);
            }
        }
        // 63 random bits give a nonce in [0, 2^63), which is always non-negative; validate later
        // checks that the response echoes it.
        BigInteger nonce = new BigInteger(63, new SecureRandom());
        // The imprint is tagged with the SHA-256 OID, so the caller must pass a SHA-256 digest,
        // not the data itself.
        TimeStampRequest request = generator.generate(IMPRINT_DIGEST, sha256Imprint, nonce);

        byte[] responseBytes;
        try {
            // HttpStatusException extends IOException, so its catch must come before the
            // IOException catch; a malformed URL also lands in the IOException catch as NETWORK.
            responseBytes = post(request.getEncoded());
        } catch (HttpStatusException e) {
            // refused credentials are wrong provider settings; any other answer is the server's fault
            throw new CryptokiException(e.code == HttpURLConnection.HTTP_UNAUTHORIZED || e.code == HttpURLConnection.HTTP_FORBIDDEN
                    ? CryptokiException.QDIGITSIGN_ERROR_INVALID_TSOPT : CryptokiException.QDIGITSIGN_ERROR_SERVER_ERROR, e);
        } catch (IOException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_NETWORK, e);
        }

        TimeStampResponse response;
        try {
            response = new TimeStampResponse(responseBytes);
        } catch (TSPException | IOException | RuntimeException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_RESPONSE, e);
        }
        int status = response.getStatus();
        // Only status 0 (granted) or 1 (granted with modifications) goes on. For example, a
        // rejection (2) fails here before any token is read.
        if (status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_RESPONSE);
        }
        try {
            // validate compares the token against the request, including the imprint and the
            // nonce, and throws TSPException on a mismatch.
            response.validate(request);
        } catch (TSPException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_TOKEN, e);
        }
        TimeStampToken token = response.getTimeStampToken();
        if (token == null) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_TOKEN);
        }
        // Only reached after every check has passed.
        lastResponse = responseBytes;
        return token;
    }

    private byte[] post(byte[] body) throws IOException {
        // Trimmed the same way as in the blank check in requestToken.
        HttpURLConnection connection = (HttpURLConnection) new URL(provider.getUrl().trim()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            connection.setRequestProperty("Accept", "application/timestamp-reply");
            String username = provider.getUsername();
            // Basic auth is sent only for a non-empty username; a null password becomes empty. For
            // example, user "u" gives "u:", encoded as "dTo=". NO_WRAP keeps the header on one
            // line.
            if (username != null && !username.isEmpty()) {
                String password = provider.getPassword() == null ? "" : provider.getPassword();
                String credentials = Base64.encodeToString(
                        (username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            // Sends a Content-Length header and streams the body without buffering or chunking.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any code other than 200, even another 2xx, is thrown as HttpStatusException.
            // requestToken maps 401 and 403 to INVALID_TSOPT and all other codes to SERVER_ERROR.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                    if (buffer.size() > MAX_RESPONSE) {
                        throw new IOException("TSA response too large");
                    }
                }
                return buffer.toByteArray();
            }
        } finally {
            // Runs on every path, including the size-limit and status exceptions.
            connection.disconnect();
        }
    }

    /** The TSA was reached but answered with an HTTP error. */
    private static final class HttpStatusException extends IOException {
        /**
         * The HTTP status that requestToken reads to pick the error code.
         */
        final int code;

        HttpStatusException(int code) {
            super("TSA answered HTTP " + code);
            this.code = code;
        }
    }
}
