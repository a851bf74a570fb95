package com.belvovio.bit4signtool.verifiers.exceptions;

import com.belvovio.bit4utils.io.FileUtils;

/**
 * Thrown when the file to verify cannot be read or parsed at all. The error says which kind of
 * file access failed, so the caller can build its message.
 */
public class VerifierException extends Exception {
    private static final long serialVersionUID = 1L;

    private final FileUtils.FILE_ACCESS_ERROR error;

    public VerifierException(FileUtils.FILE_ACCESS_ERROR error, String message) {
        super(message);
        this.error = error;
    }

    public VerifierException(FileUtils.FILE_ACCESS_ERROR error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public FileUtils.FILE_ACCESS_ERROR getError() {
        return error;
    }

    /**
     * The FILE_ACCESS_ERROR value of the given name, or INTERNAL_ERROR when the enum has no such
     * value.
     */
    public static FileUtils.FILE_ACCESS_ERROR errorNamed(String name) {
        for (FileUtils.FILE_ACCESS_ERROR e : FileUtils.FILE_ACCESS_ERROR.values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return FileUtils.FILE_ACCESS_ERROR.INTERNAL_ERROR;
    }
}
