package com.belvovio.bit4signtool.sign.signer;

import android.graphics.Bitmap;

import com.belvovio.bit4signtool.exceptions.CryptokiException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.Deflater;

/**
 * PAdES signing (ETSI EN 319 142, SubFilter ETSI.CAdES.detached) by an incremental update of the
 * PDF: the original bytes stay untouched and a new section is appended with a signature
 * dictionary, a signature field widget on the chosen page (visible with an appearance when a
 * rectangle is given, else invisible), the updated page and catalog (AcroForm with SigFlags 3),
 * a cross-reference section and a trailer pointing back to the previous one. The CMS detached
 * signature over the /ByteRange goes into the reserved /Contents.
 * <p>
 * Limits: encrypted PDFs are refused; objects are located by scanning the file and its
 * Flate-compressed object streams, which covers ordinary documents but not damaged ones.
 */
final class PdfIncrementalSigner {

    /** Bytes reserved for the CMS in /Contents (hex doubles it). */
    private static final int CONTENTS_RESERVED = 24 * 1024;
    private static final String BYTE_RANGE_PLACEHOLDER = "/ByteRange [0 0000000000 0000000000 0000000000]";

    /** What a visible signature shows. */
    static final class Appearance {
        int page;
        float x;
        float y;
        float width;
        float height;
        Bitmap image;
        List<String> lines = new ArrayList<>();
    }

    interface CmsProducer {
        byte[] sign(byte[] signedBytes) throws CryptokiException;
    }

    private PdfIncrementalSigner() {
    }

    /**
     * @param appearance null for an invisible signature on the first page
     */
    static byte[] sign(byte[] pdf, String signerName, String reason, String location, Appearance appearance,
                       CmsProducer cms) throws CryptokiException {
        try {
            return doSign(pdf, signerName, reason, location, appearance, cms);
        } catch (PdfObjects.ParseException | RuntimeException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_FILE, e);
        }
    }

    private static byte[] doSign(byte[] pdf, String signerName, String reason, String location, Appearance appearance,
                                 CmsProducer cms) throws CryptokiException, PdfObjects.ParseException {
        PdfObjects objects = new PdfObjects(pdf);
        if (!objects.text().startsWith("%PDF-")) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_FILE_TYPE);
        }
        int prevXref = objects.lastStartXref();
        Map<String, Object> trailer = objects.lastTrailer(prevXref);
        if (trailer.containsKey("Encrypt")) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_ENCRYPTED_FILE);
        }
        Object rootValue = trailer.get("Root");
        Object sizeValue = trailer.get("Size");
        if (!(rootValue instanceof PdfObjects.Ref) || sizeValue == null) {
            throw new PdfObjects.ParseException("no /Root or /Size in trailer");
        }
        PdfObjects.Ref rootRef = (PdfObjects.Ref) rootValue;
        int nextObject = Integer.parseInt(sizeValue.toString().trim());
        Map<String, Object> catalog = objects.resolveDict(rootRef);
        if (catalog == null) {
            throw new PdfObjects.ParseException("catalog not found");
        }

        // The page to sign on.
        int pageIndex = appearance != null ? Math.max(0, appearance.page) : 0;
        PdfObjects.Ref pageRef = findPage(objects, catalog.get("Pages"), pageIndex);
        if (pageRef == null) {
            pageRef = findPage(objects, catalog.get("Pages"), 0);
        }
        if (pageRef == null) {
            throw new PdfObjects.ParseException("page not found");
        }
        Map<String, Object> page = objects.resolveDict(pageRef);

        Map<Integer, String> newObjects = new TreeMap<>();
        int sigNum = nextObject++;
        int widgetNum = nextObject++;
        int acroFormNum = nextObject++;

        // Field name unique among existing fields.
        Map<String, Object> oldAcroForm = objects.resolveDict(catalog.get("AcroForm"));
        List<Object> fields = new ArrayList<>();
        if (oldAcroForm != null) {
            Object oldFields = objects.resolve(oldAcroForm.get("Fields"));
            if (oldFields instanceof List) {
                fields.addAll((List<?>) oldFields);
            }
        }
        String fieldName = "Signature" + (fields.size() + 1) + "_" + Long.toHexString(System.currentTimeMillis() & 0xffffff);

        // Widget annotation.
        Map<String, Object> widget = new LinkedHashMap<>();
        widget.put("Type", new PdfObjects.Name("Annot"));
        widget.put("Subtype", new PdfObjects.Name("Widget"));
        widget.put("FT", new PdfObjects.Name("Sig"));
        widget.put("T", new PdfObjects.Raw(pdfString(fieldName)));
        widget.put("V", new PdfObjects.Ref(sigNum, 0));
        widget.put("F", new PdfObjects.Raw("132")); // Print + Locked
        widget.put("P", pageRef);
        if (appearance != null && appearance.width > 0 && appearance.height > 0) {
            float[] origin = mediaBoxOrigin(objects, page);
            float x1 = origin[0] + appearance.x;
            float y1 = origin[1] + appearance.y;
            widget.put("Rect", new PdfObjects.Raw("[" + num(x1) + " " + num(y1) + " " + num(x1 + appearance.width)
                    + " " + num(y1 + appearance.height) + "]"));
            int apNum = nextObject++;
            int fontNum = nextObject++;
            Integer imageNum = null;
            if (appearance.image != null) {
                imageNum = nextObject++;
                int maskNum = nextObject++;
                writeImage(newObjects, appearance.image, imageNum, maskNum);
            }
            newObjects.put(fontNum, "<</Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding>>");
            newObjects.put(apNum, appearanceStream(appearance, fontNum, imageNum));
            widget.put("AP", new PdfObjects.Raw("<</N " + apNum + " 0 R>>"));
        } else {
            widget.put("Rect", new PdfObjects.Raw("[0 0 0 0]"));
        }
        newObjects.put(widgetNum, PdfObjects.serialize(widget));

        // AcroForm (new object, keeping the old entries).
        Map<String, Object> acroForm = new LinkedHashMap<>();
        if (oldAcroForm != null) {
            acroForm.putAll(oldAcroForm);
        }
        fields.add(new PdfObjects.Ref(widgetNum, 0));
        acroForm.put("Fields", fields);
        acroForm.put("SigFlags", new PdfObjects.Raw("3"));
        newObjects.put(acroFormNum, PdfObjects.serialize(acroForm));

        // Catalog with the new AcroForm.
        Map<String, Object> newCatalog = new LinkedHashMap<>(catalog);
        newCatalog.put("AcroForm", new PdfObjects.Ref(acroFormNum, 0));
        newObjects.put(rootRef.num, PdfObjects.serialize(newCatalog));

        // Page with the widget among its annotations.
        Map<String, Object> newPage = new LinkedHashMap<>(page);
        List<Object> annots = new ArrayList<>();
        Object oldAnnots = objects.resolve(page.get("Annots"));
        if (oldAnnots instanceof List) {
            annots.addAll((List<?>) oldAnnots);
        }
        annots.add(new PdfObjects.Ref(widgetNum, 0));
        newPage.put("Annots", annots);
        newObjects.put(pageRef.num, PdfObjects.serialize(newPage));

        // Signature dictionary with placeholders.
        StringBuilder sig = new StringBuilder();
        sig.append("<</Type /Sig /Filter /Adobe.PPKLite /SubFilter /ETSI.CAdES.detached ");
        sig.append(BYTE_RANGE_PLACEHOLDER).append(' ');
        sig.append("/Contents <");
        int contentsMarker = sig.length() - 1;
        for (int i = 0; i < CONTENTS_RESERVED * 2; i++) {
            sig.append('0');
        }
        sig.append("> ");
        sig.append("/M ").append(pdfString(pdfDate(new Date()))).append(' ');
        if (signerName != null && !signerName.isEmpty()) {
            sig.append("/Name ").append(pdfString(signerName)).append(' ');
        }
        if (reason != null && !reason.isEmpty()) {
            sig.append("/Reason ").append(pdfString(reason)).append(' ');
        }
        if (location != null && !location.isEmpty()) {
            sig.append("/Location ").append(pdfString(location)).append(' ');
        }
        sig.append(">>");
        newObjects.put(sigNum, sig.toString());

        // Assemble the update section.
        ByteArrayOutputStream out = new ByteArrayOutputStream(pdf.length + CONTENTS_RESERVED * 3);
        out.write(pdf, 0, pdf.length);
        StringBuilder section = new StringBuilder();
        if (pdf.length > 0 && pdf[pdf.length - 1] != '\n' && pdf[pdf.length - 1] != '\r') {
            section.append('\n');
        }
        Map<Integer, Integer> offsets = new TreeMap<>();
        int sigObjectOffset = -1;
        for (Map.Entry<Integer, String> entry : newObjects.entrySet()) {
            int offset = pdf.length + section.length();
            offsets.put(entry.getKey(), offset);
            int gen = entry.getKey() == rootRef.num ? rootRef.gen : (entry.getKey() == pageRef.num ? pageRef.gen : 0);
            String header = entry.getKey() + " " + gen + " obj\n";
            if (entry.getKey() == sigNum) {
                sigObjectOffset = offset + header.length();
            }
            section.append(header).append(entry.getValue()).append("\nendobj\n");
        }
        int xrefOffset = pdf.length + section.length();
        section.append("xref\n");
        for (Map.Entry<Integer, Integer> entry : offsets.entrySet()) {
            int gen = entry.getKey() == rootRef.num ? rootRef.gen : (entry.getKey() == pageRef.num ? pageRef.gen : 0);
            section.append(entry.getKey()).append(" 1\n");
            section.append(String.format(Locale.ROOT, "%010d %05d n\r\n", entry.getValue(), gen));
        }
        Map<String, Object> newTrailer = new LinkedHashMap<>();
        newTrailer.put("Size", new PdfObjects.Raw(String.valueOf(nextObject)));
        newTrailer.put("Root", rootRef);
        if (trailer.get("Info") != null) {
            newTrailer.put("Info", trailer.get("Info"));
        }
        Object id = trailer.get("ID");
        if (id instanceof List && ((List<?>) id).size() == 2) {
            List<Object> newId = new ArrayList<>();
            newId.add(((List<?>) id).get(0));
            newId.add(new PdfObjects.Raw("<" + org.spongycastle.util.encoders.Hex.toHexString(
                    CmsSignatureBuilder.sha256((fieldName + System.nanoTime()).getBytes(StandardCharsets.UTF_8)), 0, 16) + ">"));
            newTrailer.put("ID", newId);
        }
        newTrailer.put("Prev", new PdfObjects.Raw(String.valueOf(prevXref)));
        section.append("trailer\n").append(PdfObjects.serialize(newTrailer)).append("\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");

        byte[] sectionBytes = section.toString().getBytes(StandardCharsets.ISO_8859_1);
        out.write(sectionBytes, 0, sectionBytes.length);
        byte[] result = out.toByteArray();

        // Byte range around /Contents <...>.
        int contentsStart = sigObjectOffset + contentsMarker;           // offset of '<'
        int contentsEnd = contentsStart + CONTENTS_RESERVED * 2 + 2;    // offset after '>'
        if (result[contentsStart] != '<' || result[contentsEnd - 1] != '>') {
            throw new PdfObjects.ParseException("contents placeholder misplaced");
        }
        int byteRangeStart = indexOf(result, BYTE_RANGE_PLACEHOLDER.getBytes(StandardCharsets.ISO_8859_1), sigObjectOffset);
        String byteRange = "/ByteRange [0 " + contentsStart + " " + contentsEnd + " " + (result.length - contentsEnd) + "]";
        StringBuilder padded = new StringBuilder(byteRange);
        while (padded.length() < BYTE_RANGE_PLACEHOLDER.length()) {
            padded.append(' ');
        }
        byte[] byteRangeBytes = padded.toString().getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(byteRangeBytes, 0, result, byteRangeStart, byteRangeBytes.length);

        byte[] signedBytes = new byte[contentsStart + (result.length - contentsEnd)];
        System.arraycopy(result, 0, signedBytes, 0, contentsStart);
        System.arraycopy(result, contentsEnd, signedBytes, contentsStart, result.length - contentsEnd);

        byte[] signature = cms.sign(signedBytes);
        if (signature.length > CONTENTS_RESERVED) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_UNEXPECTED);
        }
        byte[] hex = org.spongycastle.util.encoders.Hex.encode(signature);
        System.arraycopy(hex, 0, result, contentsStart + 1, hex.length);
        return result;
    }

    /** The ref of the index-th leaf page (0-based), using /Count to skip subtrees. */
    private static PdfObjects.Ref findPage(PdfObjects objects, Object node, int index) throws PdfObjects.ParseException {
        int guard = 0;
        while (node instanceof PdfObjects.Ref && guard++ < 64) {
            Map<String, Object> dict = objects.resolveDict(node);
            if (dict == null) {
                return null;
            }
            Object kidsValue = objects.resolve(dict.get("Kids"));
            if (!(kidsValue instanceof List)) {
                return index == 0 ? (PdfObjects.Ref) node : null;
            }
            Object next = null;
            for (Object kid : (List<?>) kidsValue) {
                Map<String, Object> kidDict = objects.resolveDict(kid);
                if (kidDict == null) {
                    continue;
                }
                boolean isTree = kidDict.get("Kids") != null;
                int count = 1;
                if (isTree) {
                    Object countValue = objects.resolve(kidDict.get("Count"));
                    count = countValue == null ? 0 : Math.abs(Integer.parseInt(countValue.toString().trim()));
                }
                if (index < count) {
                    if (!isTree) {
                        return kid instanceof PdfObjects.Ref ? (PdfObjects.Ref) kid : null;
                    }
                    next = kid;
                    break;
                }
                index -= count;
            }
            node = next;
        }
        return null;
    }

    /** The lower-left corner of the page's MediaBox (inherited if needed). */
    private static float[] mediaBoxOrigin(PdfObjects objects, Map<String, Object> page) throws PdfObjects.ParseException {
        Map<String, Object> node = page;
        for (int i = 0; i < 32 && node != null; i++) {
            Object box = objects.resolve(node.get("MediaBox"));
            if (box instanceof List && ((List<?>) box).size() == 4) {
                try {
                    return new float[]{Float.parseFloat(objects.resolve(((List<?>) box).get(0)).toString()),
                            Float.parseFloat(objects.resolve(((List<?>) box).get(1)).toString())};
                } catch (NumberFormatException e) {
                    break;
                }
            }
            node = objects.resolveDict(node.get("Parent"));
        }
        return new float[]{0f, 0f};
    }

    private static void writeImage(Map<Integer, String> newObjects, Bitmap source, int imageNum, int maskNum) {
        Bitmap bitmap = source;
        int max = 600;
        if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            float scale = Math.min(max / (float) bitmap.getWidth(), max / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        byte[] alpha = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[3 * i] = (byte) (p >> 16);
            rgb[3 * i + 1] = (byte) (p >> 8);
            rgb[3 * i + 2] = (byte) p;
            alpha[i] = (byte) (p >>> 24);
        }
        byte[] rgbZ = deflate(rgb);
        byte[] alphaZ = deflate(alpha);
        newObjects.put(maskNum, streamObject("<</Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /FlateDecode /Length " + alphaZ.length + ">>", alphaZ));
        newObjects.put(imageNum, streamObject("<</Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /SMask " + maskNum + " 0 R /Filter /FlateDecode /Length "
                + rgbZ.length + ">>", rgbZ));
    }

    private static String appearanceStream(Appearance appearance, int fontNum, Integer imageNum) {
        float w = appearance.width;
        float h = appearance.height;
        StringBuilder content = new StringBuilder();
        float textLeft = 2f;
        if (imageNum != null) {
            float boxW = appearance.lines.isEmpty() ? w : w * 0.4f;
            float imgW = appearance.image.getWidth();
            float imgH = appearance.image.getHeight();
            float scale = Math.min((boxW - 4) / imgW, (h - 4) / imgH);
            float dw = imgW * scale;
            float dh = imgH * scale;
            content.append("q ").append(num(dw)).append(" 0 0 ").append(num(dh)).append(' ')
                    .append(num(2 + (boxW - 4 - dw) / 2)).append(' ').append(num(2 + (h - 4 - dh) / 2))
                    .append(" cm /Img0 Do Q\n");
            textLeft = boxW + 2;
        }
        if (!appearance.lines.isEmpty()) {
            int count = appearance.lines.size();
            float fontSize = Math.max(4f, Math.min(10f, (h - 4) / (count * 1.2f)));
            float available = w - textLeft - 2;
            content.append("BT /F1 ").append(num(fontSize)).append(" Tf 0 0 0 rg\n");
            float y = h - 2 - fontSize;
            for (String line : appearance.lines) {
                String fitted = fit(line, available, fontSize);
                content.append("1 0 0 1 ").append(num(textLeft)).append(' ').append(num(y)).append(" Tm ")
                        .append(pdfString(fitted)).append(" Tj\n");
                y -= fontSize * 1.2f;
            }
            content.append("ET\n");
        }
        byte[] bytes = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        String resources = "<</Font <</F1 " + fontNum + " 0 R>>" + (imageNum != null ? " /XObject <</Img0 " + imageNum + " 0 R>>" : "") + ">>";
        return streamObject("<</Type /XObject /Subtype /Form /BBox [0 0 " + num(w) + " " + num(h) + "] /Resources "
                + resources + " /Length " + bytes.length + ">>", bytes);
    }

    /** Cuts a line to the width, estimating Helvetica at 0.55 em per character. */
    private static String fit(String line, float width, float fontSize) {
        int max = Math.max(1, (int) (width / (fontSize * 0.55f)));
        return line.length() <= max ? line : line.substring(0, Math.max(1, max - 1)) + "\u2026";
    }

    private static String streamObject(String dict, byte[] data) {
        return dict + "\nstream\n" + new String(data, StandardCharsets.ISO_8859_1) + "\nendstream";
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            out.write(buffer, 0, count);
        }
        deflater.end();
        return out.toByteArray();
    }

    /** A literal PDF string in WinAnsi; characters outside Latin-1 become '?'. */
    static String pdfString(String value) {
        StringBuilder out = new StringBuilder("(");
        for (char c : value.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\u2026') {
                out.append("\\205");
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else if (c < 32 || c > 255) {
                out.append('?');
            } else {
                out.append(c);
            }
        }
        return out.append(')').toString();
    }

    /** D:YYYYMMDDHHmmSS+HH'mm' */
    static String pdfDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getDefault());
        int offsetMinutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        char sign = offsetMinutes >= 0 ? '+' : '-';
        offsetMinutes = Math.abs(offsetMinutes);
        return "D:" + format.format(date) + sign + String.format(Locale.ROOT, "%02d'%02d'", offsetMinutes / 60, offsetMinutes % 60);
    }

    private static String num(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
