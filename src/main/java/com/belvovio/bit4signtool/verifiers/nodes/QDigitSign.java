package com.belvovio.bit4signtool.verifiers.nodes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Root of a verification report. The map goes from envelope level (0 = the outer file) to the
 * signatures and timestamps found at that level: doc.pdf.p7m.tsd gives the .tsd timestamps at 0,
 * the .p7m signers at 1 and the PAdES signatures of doc.pdf at 2.
 */
public class QDigitSign implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TreeMap<Integer, List<XMLNode>> map = new TreeMap<>();
    private String filename;
    private String fileDigest;

    public TreeMap<Integer, List<XMLNode>> getMap() {
        return map;
    }

    public void addNodes(int level, List<? extends XMLNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        List<XMLNode> list = map.get(level);
        if (list == null) {
            list = new ArrayList<>();
            map.put(level, list);
        }
        list.addAll(nodes);
    }

    /** True when at least one signature or timestamp was found. */
    public boolean hasValidData() {
        for (List<XMLNode> nodes : map.values()) {
            if (nodes != null && !nodes.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** SHA-256 of the verified file, upper-case hex. */
    public String getFileDigest() {
        return fileDigest;
    }

    public void setFileDigest(String fileDigest) {
        this.fileDigest = fileDigest;
    }
}
