/*
 * A stand-in for a timestamp authority (RFC 3161 TSA) on this machine: a small HTTP server on the
 * loopback address that answers "application/timestamp-query" POSTs with real signed timestamp
 * tokens (spongycastle's TSP classes, a TSA key and certificate made at start). When it is given a
 * user and password it asks for them (HTTP basic auth) and answers 401 otherwise. Its address
 * (http://127.0.0.1:PORT/) is what the user enters as the provider's URL in the app.
 * Run: java com.belvovio.tsa.LocalTimestampServer [port] [user password]
 */
package com.belvovio.tsa;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.tsp.TSPAlgorithms;
import org.spongycastle.tsp.TimeStampRequest;
import org.spongycastle.tsp.TimeStampResponseGenerator;
import org.spongycastle.tsp.TimeStampTokenGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class LocalTimestampServer {

    /** The policy of the tokens when the request names none. */
    public static final String DEFAULT_POLICY = "1.3.6.1.4.1.99999.1.1";

    private final String username;
    private final String password;
    private final X509Certificate certificate;
    private final TimeStampResponseGenerator generator;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private ServerSocket socket;

    public LocalTimestampServer(String username, String password) throws Exception {
        this.username = username;
        this.password = password;
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        KeyPair pair = keys.generateKeyPair();
        X500Name name = new X500Name("CN=Local TSA,O=Local Timestamp Server,C=IT");
        Date now = new Date();
        // The TSA certificate is self-signed and made from a key pair generated afresh on each
        // construction, so each run signs under a different certificate, valid from a day back for
        // about ten years.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                new Date(now.getTime() - 24L * 3600 * 1000), new Date(now.getTime() + 3650L * 24 * 3600 * 1000),
                name, pair.getPublic());
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pair.getPrivate(), certificate),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier(DEFAULT_POLICY));
        tokens.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Whether an Authorization header value lets the caller in. */
    public boolean isAuthorized(String authorization) {
        if (username == null || username.isEmpty()) {
            return true;
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
        return expected.equals(authorization);
    }

    /** The DER TimeStampResp for a DER TimeStampReq (a rejection for an unreadable one). */
    public byte[] answer(byte[] request) throws Exception {
        TimeStampRequest timeStampRequest;
        try {
            timeStampRequest = new TimeStampRequest(request);
        } catch (IOException | RuntimeException e) {
            return generator.generateFailResponse(2, 1 << 5, "bad request").getEncoded();
        }
        return generator.generate(timeStampRequest, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
    }

    /** Starts listening on 127.0.0.1 (port 0: any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        // Only the loopback address is bound, so only clients on this machine can reach it.
        socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (Exception ignored) {
                    // closed, or a broken client: take the next one
                }
            }
        }, "LocalTimestampServer");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Only a small part of HTTP is read: the body length comes from Content-Length alone (zero
     * when absent, no chunked bodies), and each connection carries one request before it is
     * closed.
     */
    private void serve(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        int length = 0;
        String authorization = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-length")) {
                length = Integer.parseInt(value);
            } else if (key.equals("authorization")) {
                authorization = value;
            }
        }
        byte[] body = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(body, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        OutputStream out = client.getOutputStream();
        // Any POST is answered whatever its path, and the Content-Type is never checked.
        if (requestLine == null || !requestLine.startsWith("POST")) {
            write(out, "405 Method Not Allowed", null);
        } else if (!isAuthorized(authorization)) {
            write(out, "401 Unauthorized", null);
        } else {
            write(out, "200 OK", answer(body));
        }
    }

    private static void write(OutputStream out, String status, byte[] body) throws IOException {
        byte[] content = body == null ? new byte[0] : body;
        String head = "HTTP/1.1 " + status + "\r\n"
                + (status.startsWith("401") ? "WWW-Authenticate: Basic realm=\"TSA\"\r\n" : "")
                + "Content-Type: application/timestamp-reply\r\nContent-Length: " + content.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(content);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3161;
        LocalTimestampServer server = new LocalTimestampServer(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("RFC 3161 timestamp server on http://127.0.0.1:" + server.start(port) + "/");
        Thread.currentThread().join();
    }
}
