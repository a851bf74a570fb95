package com.belvovio.bit4signtool.verifiers.renders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.belvovio.bit4signtool.verifiers.engine.ReportKeys;
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils;
import com.belvovio.bit4signtool.verifiers.nodes.CounterSignerNode;
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign;
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Draws a verification report as an A4 PDF: the file, then for each envelope level its signatures,
 * countersignatures and timestamps with their verdicts and certificate data.
 */
public class VerifyPDFRenderer {

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int INDENT = 14;
    private static final float TEXT_SIZE = 9f;
    private static final float LINE_HEIGHT = 13f;

    private final Context context;
    private final String fileName;
    private final String description;

    private PdfDocument document;
    private PdfDocument.Page page;
    private Canvas canvas;
    private int pageNumber;
    private float y;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bold = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerifyPDFRenderer(Context context, String fileName, String description) {
        this.context = context;
        this.fileName = fileName;
        this.description = description;
        text.setTextSize(TEXT_SIZE);
        text.setColor(Color.BLACK);
        bold.setTextSize(TEXT_SIZE);
        bold.setColor(Color.BLACK);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** The caller writes the document out and closes it. */
    public PdfDocument render(QDigitSign root) {
        document = new PdfDocument();
        pageNumber = 0;
        newPage();

        Paint title = new Paint(bold);
        title.setTextSize(14f);
        line(title, 0, "Verification report");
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
            line(bold, 0, "Level " + (level.getKey() + 1) + ": " + levelFile);
            for (XMLNode node : nodes) {
                node(node, 1);
            }
        }
        document.finishPage(page);
        return document;
    }

    private void node(XMLNode node, int depth) {
        String kind = node instanceof TimeStamp ? "Timestamp"
                : node instanceof CounterSignerNode ? "Countersignature" : "Signature";
        String who = XMLNodeListUtils.getSubjectFullName(node);
        y += 2;
        Paint statusPaint = new Paint(bold);
        statusPaint.setColor(node.getFlag(ReportKeys.SIGNATURE_INTACT) && node.getFlag(ReportKeys.CERT_VALID)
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
            row(depth + 1, "Revocation", t.get(ReportKeys.REVOCATION_STATUS) + " ("
                    + t.get(ReportKeys.REVOCATION_SOURCE) + " " + t.get(ReportKeys.REVOCATION_URL) + ")");
        } else {
            row(depth + 1, "Revocation", "not checked");
        }
        row(depth + 1, "Error", t.get(ReportKeys.SIGNATURE_ERROR));
        if (!node.getDetailedErrors().getErrors().isEmpty()) {
            row(depth + 1, "Profile findings", String.join(", ", node.getDetailedErrors().getErrors()));
        }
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
            label = context.getString(res);
        } catch (RuntimeException e) {
            label = XMLNodeListUtils.getSignatureIsValid(node) ? "Valid" : "Not valid";
        }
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
        if (value != null && !value.isEmpty()) {
            line(text, depth, label + ": " + value);
        }
    }

    private void line(Paint paint, int depth, String value) {
        float x = MARGIN + depth * INDENT;
        float width = PAGE_WIDTH - MARGIN - x;
        for (String piece : wrap(paint, value, width)) {
            if (y + LINE_HEIGHT > PAGE_HEIGHT - MARGIN) {
                document.finishPage(page);
                newPage();
            }
            y += LINE_HEIGHT;
            canvas.drawText(piece, x, y, paint);
        }
    }

    private static List<String> wrap(Paint paint, String value, float width) {
        List<String> lines = new ArrayList<>();
        String rest = value;
        while (!rest.isEmpty()) {
            int count = paint.breakText(rest, true, width, null);
            if (count <= 0 || count >= rest.length()) {
                lines.add(rest);
                break;
            }
            int space = rest.lastIndexOf(' ', count);
            int cut = space > 0 ? space : count;
            lines.add(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines;
    }

    private void newPage() {
        pageNumber++;
        page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
        canvas = page.getCanvas();
        y = MARGIN;
    }
}
