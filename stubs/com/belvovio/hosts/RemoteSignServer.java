// A stand-in for the remote signing service (SOAP "ArubaSignService") and for the QR code's
// provisioning server, which can't be had. A small local HTTP server that answers the requests
// com.belvovio.arubaremoteidentity and the QR reader send: the seed of the QR's URL, the report of
// the device's creation, list of certificates, open session, sign hash and close session. It keeps
// one account (user, password), hands out one OTP seed and checks the TOTP (SHA-1, 6 digits, 30 s)
// made from it, and signs with an RSA key and self-signed certificate of its own.
package com.belvovio.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RemoteSignServer {

    public static final String SERVICE_PATH = "/ArubaSignService/ArubaSignService";
    public static final String CERT_ID = "1";
    // DER prefix of a SHA-256 DigestInfo, for signing a hash the client made.
    private static final byte[] SHA256_DIGEST_INFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
            0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    private final String user;
    private final String password;
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final Set<String> sessions = new HashSet<>();
    private final List<String> deviceReports = new ArrayList<>();
    private byte[] seed;
    private int certificateLists;
    private HttpServer server;

    public RemoteSignServer(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=" + user + ", O=Remote signature stand-in");
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365L * 86400000L),
                name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    /** Starts on 127.0.0.1 at a free port. */
    public RemoteSignServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Base address, e.g. http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The provisioning URL a QR code carries: {url}/{group}/{user}/seed */
    public String seedUrl(String group) {
        return url() + "/" + group + "/" + user + "/seed";
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public synchronized byte[] getSeed() {
        return seed;
    }

    public synchronized List<String> getDeviceReports() {
        return new ArrayList<>(deviceReports);
    }

    /** How many certificate lists were asked for. */
    public synchronized int certificateLists() {
        return certificateLists;
    }

    public synchronized int openSessions() {
        return sessions.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.replaceAll("^/+", "").split("/");
            if ("POST".equals(exchange.getRequestMethod()) && path.equals(SERVICE_PATH)) {
                reply(exchange, 200, "text/xml", soap(body));
            } else if ("GET".equals(exchange.getRequestMethod()) && segments.length >= 3 && user.equals(segments[1])) {
                reply(exchange, 200, "application/json", "{\"data\":\"" + handOutSeed() + "\"}");
            } else if ("POST".equals(exchange.getRequestMethod()) && segments.length >= 3 && user.equals(segments[1])
                    && "successful_creation_device".equals(segments[2])) {
                synchronized (this) {
                    deviceReports.add(body);
                }
                reply(exchange, 200, "application/json", "{}");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized String handOutSeed() {
        seed = new byte[20];
        new SecureRandom().nextBytes(seed);
        return Base64.getEncoder().encodeToString(seed);
    }

    private synchronized String soap(String xml) throws Exception {
        boolean credentials = user.equals(value(xml, "user")) && password.equals(value(xml, "userPWD"));
        if (xml.matches("(?s).*<(\\w+:)?listCert>.*")) {
            certificateLists++;
            StringBuilder content = new StringBuilder();
            if (credentials) {
                content.append("<status>OK</status><description>OK</description><app1><id>").append(CERT_ID)
                        .append("</id><value>").append(Base64.getEncoder().encodeToString(certificate.getEncoded()))
                        .append("</value></app1>");
            } else {
                content.append("<status>KO-0003</status><description>Invalid credentials</description>");
            }
            return envelope("listCertResponse", "<return>" + content + "</return>");
        }
        if (xml.matches("(?s).*<(\\w+:)?opensession>.*")) {
            String result;
            if (!credentials) {
                result = "KO-0003";
            } else if (!otpValid(value(xml, "otpPwd"))) {
                result = "KO-0004";
            } else {
                result = UUID.randomUUID().toString();
                sessions.add(result);
            }
            return envelope("opensessionResponse", "<return>" + result + "</return>");
        }
        if (xml.matches("(?s).*<(\\w+:)?signhash>.*")) {
            String ret;
            if (!credentials) {
                ret = signResult("KO", "0003", "Invalid credentials", null);
            } else if (!sessions.contains(value(xml, "session_id"))) {
                ret = signResult("KO", "0014", "Invalid session", null);
            } else if (!CERT_ID.equals(value(xml, "certID")) || !"SHA256".equalsIgnoreCase(value(xml, "hashtype"))) {
                ret = signResult("KO", "0002", "Invalid parameters", null);
            } else {
                byte[] hash = Base64.getDecoder().decode(value(xml, "hash"));
                byte[] digestInfo = new byte[SHA256_DIGEST_INFO.length + hash.length];
                System.arraycopy(SHA256_DIGEST_INFO, 0, digestInfo, 0, SHA256_DIGEST_INFO.length);
                System.arraycopy(hash, 0, digestInfo, SHA256_DIGEST_INFO.length, hash.length);
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(keyPair.getPrivate());
                signature.update(digestInfo);
                ret = signResult("OK", "0000", "OK", Base64.getEncoder().encodeToString(signature.sign()));
            }
            return envelope("signhashResponse", "<return>" + ret + "</return>");
        }
        if (xml.matches("(?s).*<(\\w+:)?closesession>.*")) {
            boolean closed = credentials && sessions.remove(value(xml, "sessionid"));
            return envelope("closesessionResponse", "<return>" + (closed ? "OK" : "KO-0014") + "</return>");
        }
        return envelope("fault", "<return>KO-0002</return>");
    }

    private static String signResult(String status, String code, String description, String signature) {
        return "<certID>" + CERT_ID + "</certID><description>" + description + "</description><return_code>" + code
                + "</return_code>" + (signature == null ? "" : "<signature>" + signature + "</signature>")
                + "<status>" + status + "</status>";
    }

    private static String envelope(String element, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<ns2:" + element + " xmlns:ns2=\"http://arubasignservice.arubapec.it/\">" + content
                + "</ns2:" + element + "></S:Body></S:Envelope>";
    }

    /** TOTP of the handed-out seed (RFC 6238: HMAC-SHA1, 6 digits, 30 s steps), one step either side. */
    private boolean otpValid(String otp) throws Exception {
        if (seed == null || otp == null) return false;
        long step = System.currentTimeMillis() / 30000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(seed, s).equals(otp)) return true;
        }
        return false;
    }

    public static String totp(byte[] key, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
        int o = h[h.length - 1] & 0x0f;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    private static String value(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + ">([^<]*)</(?:\\w+:)?" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
