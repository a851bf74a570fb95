package com.belvovio.bit4signtool.models;

import java.io.Serializable;

/**
 * A file chosen for signing, timestamping or verifying: its path (a plain path or a uri string),
 * display name, MIME type and size in bytes.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private String mimeType;
    private long size;

    public FileInfo(String path, String name, String mimeType, long size) {
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "FileInfo{path='" + path + "', name='" + name + "', mimeType='" + mimeType + "', size=" + size + "}";
    }
}
