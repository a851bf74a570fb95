package com.belvovio.bit4signtool.sign.models;

import android.graphics.Point;
import android.net.Uri;
import android.util.Size;

import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import java.io.File;
import java.io.Serializable;

/**
 * Everything a signer needs for one signature: the format, the token PIN, the file to sign, the
 * optional timestamp provider (a "-T" signature when set) and the optional visible-signature
 * placement (PAdES). The signer writes the output under {@link #getOutputBasePath()} and stores
 * its path in {@link #getSignedFilePath()}. Serializable, since it travels as an intent extra.
 */
public class SignatureConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum SignatureType {
        PADES,
        CADES,
        XADES
    }

    private SignatureType type = SignatureType.CADES;
    private String pin;
    private FileInfo fileToSignPath;
    private TimestampProviderModel timestampProviderModel;
    private GraphicSignatureInfo graphicSignatureInfo;
    private String signedFilePath;
    private String outputBasePath;

    public SignatureConfiguration() {
    }

    public SignatureType getType() {
        return type;
    }

    public void setType(SignatureType type) {
        this.type = type;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public FileInfo getFileToSignPath() {
        return fileToSignPath;
    }

    public void setFileToSignPath(FileInfo fileToSignPath) {
        this.fileToSignPath = fileToSignPath;
    }

    /** The file to sign as a uri: the path as given when it has a scheme, else a file uri. */
    public Uri getFileToSignPathAsUri() {
        if (fileToSignPath == null || fileToSignPath.getPath() == null) {
            return null;
        }
        String path = fileToSignPath.getPath();
        Uri parsed = Uri.parse(path);
        if (parsed.getScheme() != null) {
            return parsed;
        }
        return Uri.fromFile(new File(path));
    }

    public TimestampProviderModel getTimestampProviderModel() {
        return timestampProviderModel;
    }

    public void setTimestampProviderModel(TimestampProviderModel timestampProviderModel) {
        this.timestampProviderModel = timestampProviderModel;
    }

    public GraphicSignatureInfo getGraphicSignatureInfo() {
        return graphicSignatureInfo;
    }

    public void setGraphicSignatureInfo(GraphicSignatureInfo graphicSignatureInfo) {
        this.graphicSignatureInfo = graphicSignatureInfo;
    }

    /** A graphic signature is placed only on PDFs signed as PAdES. */
    public boolean isGraphicSignatureEnabled() {
        return graphicSignatureInfo != null && type == SignatureType.PADES;
    }

    /** The format name for reports, e.g. "PAdES" or "CAdES-T" when a timestamp is added. */
    public String getSignatureTypeName() {
        String name;
        switch (type == null ? SignatureType.CADES : type) {
            case PADES:
                name = "PAdES";
                break;
            case XADES:
                name = "XAdES";
                break;
            default:
                name = "CAdES";
                break;
        }
        return timestampProviderModel != null ? name + "-T" : name;
    }

    public String getSignedFilePath() {
        return signedFilePath;
    }

    public void setSignedFilePath(String signedFilePath) {
        this.signedFilePath = signedFilePath;
    }

    public String getOutputBasePath() {
        return outputBasePath;
    }

    public void setOutputBasePath(String outputBasePath) {
        this.outputBasePath = outputBasePath;
    }

    /**
     * Where and how a visible signature is drawn: page index (0-based) and rectangle in PDF user
     * space (points, origin at the bottom-left corner of the page).
     */
    public static class GraphicSignatureInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private SignatureRect signatureRect = new SignatureRect();
        private int page = 0;
        private GeofenceInfo geofenceInfo;

        public GraphicSignatureInfo() {
        }

        public SignatureRect getSignatureRect() {
            return signatureRect;
        }

        public void setSignatureRect(SignatureRect signatureRect) {
            this.signatureRect = signatureRect == null ? new SignatureRect() : signatureRect;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public GeofenceInfo getGeofenceInfo() {
            return geofenceInfo;
        }

        public void setGeofenceInfo(GeofenceInfo geofenceInfo) {
            this.geofenceInfo = geofenceInfo;
        }
    }

    /** A rectangle kept as plain ints, so it stays Serializable. */
    public static class SignatureRect implements Serializable {

        private static final long serialVersionUID = 1L;

        private int x;
        private int y;
        private int width;
        private int height;

        public SignatureRect() {
        }

        public void setBottomLeft(Point point) {
            this.x = point.x;
            this.y = point.y;
        }

        public void setSize(Size size) {
            this.width = size.getWidth();
            this.height = size.getHeight();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean isEmpty() {
            return width <= 0 || height <= 0;
        }
    }

    /** The place shown in the visible signature (an address text). */
    public static class GeofenceInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String address;

        public GeofenceInfo(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }
}
