package com.belvovio.digitaldnang;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * App-wide constants.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * Prefix of the search URL used when the browser bar holds text that is not an address.
     */
    public static final String GOOGLE_QUERY_SEARCH_URL = "https://www.google.com/search?q=";

    /**
     * Fixed local top-level folders (under the documents root) that are synced to the cloud.
     */
    public static final List<String> CLOUDSYNC_SUBFOLDERS_NAME =
            Collections.unmodifiableList(Arrays.asList("Timestamps"));

    /**
     * Single files, outside the synced folders, that are synced too (the operations history).
     */
    public static final List<String> EXTRA_CLOUD_FILES =
            Collections.unmodifiableList(Arrays.asList("app.db"));

    /**
     * Prefixes of the cloud subfolders that are downloaded back: per-device folders, remote
     * identities and timestamps.
     */
    public static final List<String> SUBFOLDER_PREFIX =
            Collections.unmodifiableList(Arrays.asList("DigitalDNA Key", "Identit\u00e0 remota - ", "Timestamps"));

    /**
     * Kinds of operations kept in the history. The names of the file kinds are the upper-case file
     * extensions (without the dot), so a file extension maps to its type with valueOf.
     */
    public enum OperationType {
        PDF, P7M, XML, M7M, TSD, TSR, TST, CHANGEPIN, UNLOCKPIN, SSLAUTH;

        /**
         * True for the kinds produced by a timestamp: TSD and M7M wrap the file, TSR and TST are
         * detached from it.
         */
        public boolean isTimestampType() {
            return this == M7M || this == TSD || this == TSR || this == TST;
        }
    }
}
