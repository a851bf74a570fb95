/*
 * Peels nested signed and time-stamped envelopes off a file and writes the innermost content to a
 * second path. The action returned by getUnWrapper reads the input path option and loads the whole
 * file into memory. It then removes one layer per loop round using Envelopes: each layer is
 * converted to DER, rejected if it is encrypted, then tried as CMS SignedData, as RFC 5544
 * TimeStampedData, and finally as an .m7m MIME message. Outcomes are reported as the numeric codes
 * of DigitSignAction.
 */
package com.belvovio.qdigitsign;

import android.content.res.AssetManager;

import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.tsp.cms.CMSTimeStampedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry point of the DigitSign engine. The unwrapper writes the original content of a signed or
 * time-stamped envelope (.p7m, .tsd, .m7m, nested in any order) to the output path.
 */
public final class DigitSign {

    /** Envelopes deeper than this are not followed. */
    private static final int MAX_LAYERS = 32;

    private DigitSign() {
    }

    /**
     * Each call returns a new action, so options set on one unwrapper are not seen by another.
     */
    public static DigitSignAction getUnWrapper(AssetManager assetManager) {
        return new UnwrapAction();
    }

    /** Writes the innermost content of input (option 7) to output (option 8). */
    static final class UnwrapAction extends DigitSignAction {

        /**
         * Options 7 and 8 must be set before this runs; missing ones give ERROR_INVALID_SIGOPT
         * before any file is touched.
         */
        @Override
        public long doAction() {
            String input = getOption(OPTION_INPUT_PATH);
            String output = getOption(OPTION_OUTPUT_PATH);
            if (input == null || output == null) {
                return ERROR_INVALID_SIGOPT;
            }
            File inputFile = new File(input.startsWith("file://") ? input.substring(7) : input);
            if (!inputFile.isFile()) {
                return ERROR_FILE_NOT_FOUND;
            }
            byte[] data;
            try (InputStream in = new FileInputStream(inputFile)) {
                data = Envelopes.readAll(in);
            } catch (IOException e) {
                return ERROR_FILE_NOT_FOUND;
            }

            // layers counts the envelopes removed so far; the cap stops the loop after 32 rounds,
            // and the data reached by then is what gets written.
            int layers = 0;
            while (layers < MAX_LAYERS) {
                byte[] inner;
                byte[] der = Envelopes.toDer(data);
                // The encrypted check comes before parsing, so enveloped data gives its own error
                // instead of being treated as an unknown file.
                if (Envelopes.isEncrypted(der)) {
                    return ERROR_ENCRYPTED_FILE;
                }
                CMSSignedData cms = Envelopes.parseSignedData(der);
                CMSTimeStampedData tsd = cms == null ? Envelopes.parseTimeStampedData(der) : null;
                // A timestamp token is also SignedData, but its content is the TSTInfo, not the
                // user's file; it falls to the last branch, where cms is non-null, so no m7m parse
                // is tried and the loop ends with the current data.
                if (cms != null && !Envelopes.isTimeStampToken(cms)) {
                    inner = Envelopes.signedContent(cms);
                    if (inner == null) {
                        return ERROR_DETACHED_PKCS7;
                    }
                } else if (tsd != null) {
                    inner = tsd.getContent();
                    if (inner == null) {
                        return ERROR_DETACHED_PKCS7;
                    }
                } else {
                    // The MIME parse works on the raw bytes, since the message is text; the signed
                    // part becomes the next layer and its timestamp parts are not kept.
                    Envelopes.M7M m7m = cms == null ? Envelopes.parseM7M(data) : null;
                    if (m7m == null) {
                        break;
                    }
                    inner = m7m.signedFile.body;
                }
                data = inner;
                layers++;
            }
            // Input that is no envelope at all is rejected instead of being copied unchanged.
            if (layers == 0) {
                return ERROR_INVALID_FILE;
            }

            File outputFile = new File(output.startsWith("file://") ? output.substring(7) : output);
            File parent = outputFile.getParentFile();
            // Missing parent directories are created; if the parent neither exists nor can be
            // created, the action ends before the output file is opened.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return ERROR_UNEXPECTED;
            }
            try (OutputStream out = new FileOutputStream(outputFile)) {
                out.write(data);
            } catch (IOException e) {
                return ERROR_UNEXPECTED;
            }
            return RESULT_OK;
        }
    }
}
