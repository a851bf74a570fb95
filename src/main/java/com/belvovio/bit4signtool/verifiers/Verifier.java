package com.belvovio.bit4signtool.verifiers;

import android.content.Context;
import android.net.Uri;

import com.belvovio.bit4signtool.verifiers.engine.CadesVerifier;
import com.belvovio.bit4signtool.verifiers.engine.CertificateChecker;
import com.belvovio.bit4signtool.verifiers.engine.Crypto;
import com.belvovio.bit4signtool.verifiers.engine.PadesVerifier;
import com.belvovio.bit4signtool.verifiers.engine.ReportKeys;
import com.belvovio.bit4signtool.verifiers.engine.VerifierConfiguration;
import com.belvovio.bit4signtool.verifiers.engine.XadesVerifier;
import com.belvovio.bit4signtool.verifiers.exceptions.VerifierException;
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.qdigitsign.Envelopes;

import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.cms.CMSTimeStampedData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies a signed or time-stamped file and builds its report. Each envelope layer is opened in
 * turn (.tsd/.m7m timestamps, CAdES .p7m signers, nested .p7m, and at the end the PAdES signatures
 * of a PDF or the XAdES signatures of an XML), and the signatures and timestamps of each layer go
 * to one level of the report.
 */
public class Verifier {

    private static final int MAX_DEPTH = 16;

    private final Context context;
    private final VerifierConfiguration configuration;
    private String verifyFilename;
    private String filedigest;

    public Verifier(Context context, VerifierConfiguration configuration) {
        this.context = context;
        this.configuration = configuration != null ? configuration : new VerifierConfiguration();
    }

    public VerifierConfiguration getConfiguration() {
        return configuration;
    }

    /** The display name of the last verified file. */
    public String getVerifyFilename() {
        return verifyFilename;
    }

    /** SHA-256 of the last verified file, upper-case hex. */
    public String getFiledigest() {
        return filedigest;
    }

    /**
     * @param online also check the revocation status of the certificates (OCSP, CRL)
     */
    public QDigitSign verifyFile(Uri input, boolean online) throws VerifierException {
        return verifyFile(input, null, online);
    }

    /**
     * @param source the original file of a detached signature or timestamp (.p7s, .tsr, .tst); may be null
     * @param online also check the revocation status of the certificates (OCSP, CRL)
     */
    public QDigitSign verifyFile(Uri input, Uri source, boolean online) throws VerifierException {
        if (input == null) {
            throw new VerifierException(VerifierException.errorNamed("FILE_NOT_FOUND"), "no file to verify");
        }
        verifyFilename = FileUtils.getFileName(context, input);
        byte[] data;
        try (InputStream in = FileUtils.openUri(context, input)) {
            if (in == null) {
                throw new FileNotFoundException(input.toString());
            }
            data = Envelopes.readAll(in);
        } catch (FileNotFoundException | SecurityException e) {
            throw new VerifierException(VerifierException.errorNamed("FILE_NOT_FOUND"), String.valueOf(e.getMessage()), e);
        } catch (IOException e) {
            throw new VerifierException(VerifierException.errorNamed("GENERIC"), String.valueOf(e.getMessage()), e);
        }
        byte[] detached = null;
        if (source != null) {
            try (InputStream in = FileUtils.openUri(context, source)) {
                detached = in == null ? null : Envelopes.readAll(in);
            } catch (IOException | SecurityException e) {
                detached = null;
            }
        }
        return verifyBytes(data, verifyFilename, detached, online);
    }

    /** Verifies data already in memory; name is the file name of the data. */
    public QDigitSign verifyBytes(byte[] data, String name, byte[] detachedContent, boolean online) {
        verifyFilename = name;
        try {
            filedigest = Crypto.hex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            filedigest = "";
        }
        QDigitSign root = new QDigitSign();
        root.setFilename(name);
        root.setFileDigest(filedigest);
        CertificateChecker checker = new CertificateChecker(configuration, online);
        CadesVerifier cades = new CadesVerifier(checker);
        process(root, cades, checker, data, name, detachedContent, 0, 0);
        return root;
    }

    private void process(QDigitSign root, CadesVerifier cades, CertificateChecker checker, byte[] data,
                         String name, byte[] detached, int level, int depth) {
        if (data == null || data.length == 0 || depth > MAX_DEPTH) {
            return;
        }
        List<XMLNode> nodes = new ArrayList<>();
        byte[] inner = null;
        String innerName = FileUtils.getFilePathWithoutExtension(name);

        byte[] der = Envelopes.toDer(data);
        CMSSignedData cms = Envelopes.parseSignedData(der);
        CMSTimeStampedData tsd = null;
        TimeStampResponse tsr = null;
        Envelopes.M7M m7m = null;
        if (cms != null && Envelopes.isTimeStampToken(cms)) {
            try {
                nodes.add(cades.timeStamp(new TimeStampToken(cms), detached, null));
            } catch (Exception ignored) {
                // not a usable token
            }
        } else if (cms != null) {
            nodes.addAll(cades.verify(cms, detached, ReportKeys.TYPE_CADES));
            inner = Envelopes.signedContent(cms);
            if (inner == null) {
                inner = detached;
            }
        } else if ((tsd = Envelopes.parseTimeStampedData(der)) != null) {
            byte[] content = tsd.getContent() != null ? tsd.getContent() : detached;
            try {
                TimeStampToken[] tokens = tsd.getTimeStampTokens();
                for (int i = 0; i < tokens.length; i++) {
                    nodes.add(cades.timeStamp(tokens[i], i == 0 ? content : null, null));
                }
            } catch (Exception ignored) {
                // unreadable timestamps
            }
            inner = content;
        } else if ((tsr = Envelopes.parseTimeStampResponse(der)) != null && tsr.getTimeStampToken() != null) {
            nodes.add(cades.timeStamp(tsr.getTimeStampToken(), detached, null));
        } else if ((m7m = Envelopes.parseM7M(data)) != null) {
            for (byte[] timestamp : m7m.timestamps) {
                TimeStampToken token = Envelopes.parseTimeStamp(timestamp);
                if (token != null) {
                    nodes.add(cades.timeStamp(token, m7m.signedFile.body, null));
                }
            }
            inner = m7m.signedFile.body;
            if (m7m.signedFile.fileName != null) {
                innerName = m7m.signedFile.fileName;
            }
        } else if (PadesVerifier.isPdf(data)) {
            nodes.addAll(new PadesVerifier(cades).verify(data));
        } else if (XadesVerifier.looksLikeSignedXml(data)) {
            try {
                nodes.addAll(new XadesVerifier(cades, checker).verify(data));
            } catch (Exception | LinkageError e) {
                // no XML signature API on this platform, or not well-formed XML
            }
        }

        for (XMLNode node : nodes) {
            node.setFilename(name);
        }
        root.addNodes(level, nodes);
        if (inner != null) {
            process(root, cades, checker, inner, innerName, null, nodes.isEmpty() ? level : level + 1, depth + 1);
        }
    }
}
