/*
 * Turns a QDigitSign report into page content streams, and then into a self-contained PDF 1.4
 * file. render walks the report's levels in key order and each node recursively, drawing signature
 * timestamps and countersignatures one indent deeper. Every visible line passes through line,
 * which wraps the text, starts a new page when the next baseline would enter the bottom margin,
 * and appends PDF text operators to the current page. The document, page and y fields are mutable
 * state that each render call starts afresh. Report.writeTo then assembles the catalog, the page
 * tree, two Helvetica fonts and the collected content streams, together with a cross-reference
 * table.
 */
package com.belvovio.bit4signtool.verifiers.renders;

import android.content.Context;
import android.graphics.Color;

import com.belvovio.bit4signtool.verifiers.engine.ReportKeys;
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils;
import com.belvovio.bit4signtool.verifiers.nodes.CounterSignerNode;
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign;
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Draws a verification report as an A4 PDF: the file, then for each envelope level its signatures,
 * countersignatures and timestamps with their verdicts and certificate data. The PDF is written
 * here (text pages in the standard Helvetica fonts), so the report's text can be searched and copied.
 */
public class VerifyPDFRenderer {

    /**
     * Page size in PDF points, which is A4 at 72 points per inch; MARGIN, INDENT and the text
     * metrics below use the same unit.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int INDENT = 14;
    private static final float TEXT_SIZE = 9f;
    private static final float LINE_HEIGHT = 13f;

    private final Context context;
    private final String fileName;
    private final String description;

    private Report document;
    private StringBuilder page;
    /**
     * Distance in points from the top of the page to the last baseline written; line converts it
     * to PDF's bottom-up coordinates as PAGE_HEIGHT - y.
     */
    private float y;
    private final Paint text = new Paint(false, TEXT_SIZE, Color.BLACK);
    private final Paint bold = new Paint(true, TEXT_SIZE, Color.BLACK);

    public VerifyPDFRenderer(Context context, String fileName, String description) {
        this.context = context;
        this.fileName = fileName;
        this.description = description;
    }

    /** The caller writes the document out and closes it. */
    public Report render(QDigitSign root) {
        // The document and the first page must exist before any line call, because line appends to
        // page and may move it into document.pages.
        document = new Report();
        newPage();

        Paint title = new Paint(true, 14f, Color.BLACK);
        line(title, 0, "Verification report");
        // This spacing is added to y directly, outside the page-break test in line.
        y += 4;
        line(text, 0, "File: " + fileName);
        if (description != null && !description.isEmpty()) {
            line(text, 0, description);
        }
        if (root.getFileDigest() != null) {
            line(text, 0, "SHA-256: " + root.getFileDigest());
        }
        line(text, 0, "Verified on: " + DateFormat.getDateTimeInstance().format(new Date()));

        for (Map.Entry<Integer, List<XMLNode>> level : root.getMap().entrySet()) {
            y += LINE_HEIGHT / 2;
            List<XMLNode> nodes = level.getValue();
            String levelFile = nodes.isEmpty() || nodes.get(0).getFilename() == null ? "" : nodes.get(0).getFilename();
            // Map key 0 prints as Level 1. The file name comes from the level's first node and is
            // empty when that node has none.
            line(bold, 0, "Level " + (level.getKey() + 1) + ": " + levelFile);
            for (XMLNode node : nodes) {
                node(node, 1);
            }
        }
        // The last page is added only here, because line adds a page to the document only when it
        // starts the next one.
        document.pages.add(page.toString());
        return document;
    }

    private void node(XMLNode node, int depth) {
        // CounterSignerNode is tested before the Signature default because it is also a
        // SignatureNode.
        String kind = node instanceof TimeStamp ? "Timestamp"
                : node instanceof CounterSignerNode ? "Countersignature" : "Signature";
        String who = XMLNodeListUtils.getSubjectFullName(node);
        y += 2;
        // Only two colours are used here: green when the signature is intact and the certificate
        // valid, red otherwise, unlike the three-way status pair.
        Paint statusPaint = new Paint(true, TEXT_SIZE, node.getFlag(ReportKeys.SIGNATURE_INTACT) && node.getFlag(ReportKeys.CERT_VALID)
                ? Color.rgb(0x38, 0x8E, 0x3C) : Color.rgb(0xC6, 0x28, 0x28));
        line(bold, depth, kind + ": " + (who != null ? who : "?"));
        line(statusPaint, depth + 1, status(node));
        Map<String, String> t = node.getTextnodes();
        row(depth + 1, "Format", t.get(ReportKeys.SIGNATURE_TYPE));
        row(depth + 1, "Algorithm", t.get(ReportKeys.SIGNATURE_ALGORITHM));
        if (node instanceof SignatureNode) {
            row(depth + 1, "Signing time", ((SignatureNode) node).getSignedAttributes().get(ReportKeys.SIGNING_TIME));
        }
        row(depth + 1, "Timestamp time", t.get(ReportKeys.TS_DATE));
        row(depth + 1, "Timestamp serial", t.get(ReportKeys.TS_SERIAL));
        row(depth + 1, "Subject", t.get(ReportKeys.SUBJECT));
        row(depth + 1, "Issuer", t.get(ReportKeys.ISSUER));
        row(depth + 1, "Serial number", t.get(ReportKeys.SERIAL));
        row(depth + 1, "Valid from", t.get(ReportKeys.NOT_BEFORE));
        row(depth + 1, "Valid to", t.get(ReportKeys.NOT_AFTER));
        row(depth + 1, "Certificate trusted", yesNo(node, ReportKeys.CERT_TRUSTED));
        row(depth + 1, "Qualified certificate", yesNo(node, ReportKeys.CERT_QUALIFIED));
        if (t.get(ReportKeys.REVOCATION_STATUS) != null) {
            String source = t.get(ReportKeys.REVOCATION_SOURCE);
            String url = t.get(ReportKeys.REVOCATION_URL);
            // The source and URL are joined by a space; for example, status GOOD with source OCSP
            // and no URL prints "GOOD (OCSP)". With neither, only the status shows.
            String where = ((source != null ? source : "") + " " + (url != null ? url : "")).trim();
            row(depth + 1, "Revocation", t.get(ReportKeys.REVOCATION_STATUS)
                    + (where.isEmpty() ? "" : " (" + where + ")"));
        } else {
            row(depth + 1, "Revocation", "not checked");
        }
        row(depth + 1, "Error", t.get(ReportKeys.SIGNATURE_ERROR));
        if (!node.getDetailedErrors().getErrors().isEmpty()) {
            row(depth + 1, "Profile findings", String.join(", ", node.getDetailedErrors().getErrors()));
        }
        // The timestamp is drawn before the countersignatures, and each is drawn one depth deeper.
        if (node instanceof SignatureNode) {
            SignatureNode signature = (SignatureNode) node;
            if (signature.getSignatureTimeStamp() != null) {
                node(signature.getSignatureTimeStamp(), depth + 1);
            }
            for (XMLNode counter : signature.getCountersigners()) {
                node(counter, depth + 1);
            }
        }
    }

    private String status(XMLNode node) {
        boolean timestamp = node instanceof TimeStamp;
        int res = XMLNodeListUtils.getSignatureStatusPair(node).getFirst();
        String label;
        try {
            // getString throws a RuntimeException when the resource is missing, and the fallback
            // then uses the plain validity verdict.
            label = context.getString(res);
        } catch (RuntimeException e) {
            label = XMLNodeListUtils.getSignatureIsValid(node) ? "Valid" : "Not valid";
        }
        // A signature gets its type and level appended, such as "(XAdES-T)" when it carries a
        // signature timestamp and "(CAdES-B)" when it does not.
        if (!timestamp && node instanceof SignatureNode) {
            label = label + " (" + XMLNodeListUtils.getSignatureType(node) + "-"
                    + (((SignatureNode) node).getSignatureTimeStamp() != null ? "T" : "B") + ")";
        }
        return label;
    }

    private static String yesNo(XMLNode node, String key) {
        return node.getFlag(key) ? "yes" : "no";
    }

    private void row(int depth, String label, String value) {
        // A null or empty value prints no row at all.
        if (value != null && !value.isEmpty()) {
            line(text, depth, label + ": " + value);
        }
    }

    private void line(Paint paint, int depth, String value) {
        // x = 40 + 14 × depth, and width is what remains up to the right margin; for example,
        // depth 2 gives x = 68 and width 487.
        float x = MARGIN + depth * INDENT;
        float width = PAGE_WIDTH - MARGIN - x;
        for (String piece : wrap(paint, value, width)) {
            // The test runs before each wrapped piece, so a page of plain lines holds 58
            // baselines, with y going from 53 to 794, before the next line starts a new page.
            if (y + LINE_HEIGHT > PAGE_HEIGHT - MARGIN) {
                document.pages.add(page.toString());
                newPage();
            }
            y += LINE_HEIGHT;
            // Locale.ROOT keeps '.' as the decimal separator that PDF numbers need. The colour is
            // sent as 0-1 components with rg, F2 selects bold, and Td places the baseline at (x,
            // PAGE_HEIGHT - y).
            page.append(String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f rg BT /%s %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    Color.red(paint.color) / 255f, Color.green(paint.color) / 255f, Color.blue(paint.color) / 255f,
                    paint.bold ? "F2" : "F1", paint.size, x, PAGE_HEIGHT - y, escape(piece)));
        }
    }

    private static List<String> wrap(Paint paint, String value, float width) {
        List<String> lines = new ArrayList<>();
        String rest = value;
        while (!rest.isEmpty()) {
            // Helvetica averages about half an em per character
            int count = (int) (width / (paint.size * 0.5f));
            if (count <= 0 || count >= rest.length()) {
                lines.add(rest);
                break;
            }
            // Breaks at the last space at or before index count; when there is none, or it sits at
            // index 0, the line is cut hard at count characters.
            int space = rest.lastIndexOf(' ', count);
            int cut = space > 0 ? space : count;
            lines.add(rest.substring(0, cut));
            // Trimming drops the space at the cut and any leading spaces of the next line.
            rest = rest.substring(cut).trim();
        }
        // An empty value still yields one empty line, so line always advances y.
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines;
    }

    private void newPage() {
        page = new StringBuilder();
        y = MARGIN;
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Parentheses and backslashes are escaped as PDF literal strings require.
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else {
                // Characters outside 32-255 become '?' because the text is later encoded as one
                // byte per character.
                out.append(c < 32 || c > 255 ? '?' : c);
            }
        }
        return out.toString();
    }

    /** A text style: weight, size and colour. */
    private static final class Paint {
        final boolean bold;
        final float size;
        /**
         * A packed ARGB int as used by Android Color; line reads only its red, green and blue
         * parts.
         */
        final int color;

        Paint(boolean bold, float size, int color) {
            this.bold = bold;
            this.size = size;
            this.color = color;
        }
    }

    /** The rendered report: its pages' content streams, written out as a PDF file. */
    public static final class Report {
        /**
         * One content stream per page, in page order.
         */
        private final List<String> pages = new ArrayList<>();

        public int getPageCount() {
            return pages.size();
        }

        /**
         * With two pages, the Kids array reads "5 0 R 7 0 R" and the contents are objects 6 and 8.
         * The whole file is built in memory before it is written to out, and out is left open.
         */
        public void writeTo(OutputStream out) throws IOException {
            int count = pages.size();
            // objects: 1 catalog, 2 pages, 3-4 fonts, then a page and its content per page
            List<byte[]> objects = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < count; i++) {
                kids.append(5 + 2 * i).append(" 0 R ");
            }
            objects.add(latin1("<< /Type /Catalog /Pages 2 0 R >>"));
            objects.add(latin1("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>"));
            objects.add(latin1("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
            objects.add(latin1("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
            for (int i = 0; i < count; i++) {
                byte[] content = latin1(pages.get(i));
                objects.add(latin1("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                        + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>"));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // /Length is the byte count of the Latin-1 encoded content, matching exactly what
                // is written between stream and endstream.
                stream.write(latin1("<< /Length " + content.length + " >>\nstream\n"));
                stream.write(content);
                stream.write(latin1("\nendstream"));
                objects.add(stream.toByteArray());
            }
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            pdf.write(latin1("%PDF-1.4\n"));
            long[] offsets = new long[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                // Each offset is taken before the object header, because the cross-reference table
                // needs the byte position of "n 0 obj".
                offsets[i] = pdf.size();
                pdf.write(latin1((i + 1) + " 0 obj\n"));
                pdf.write(objects.get(i));
                pdf.write(latin1("\nendobj\n"));
            }
            int xref = pdf.size();
            // Entry 0 is the required free entry. Each entry is exactly 20 bytes, which the %010d
            // format and the space before the newline keep.
            StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (long offset : offsets) {
                tail.append(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
            }
            // /Size also counts object 0, and startxref points at the byte where the xref keyword
            // begins.
            tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            pdf.write(latin1(tail.toString()));
            pdf.writeTo(out);
        }

        public void close() {
            // Afterwards getPageCount returns 0.
            pages.clear();
        }

        private static byte[] latin1(String value) {
            // ISO-8859-1 maps each char from 0 to 255 to one byte, which escape has already
            // ensured for the page text.
            return value.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
