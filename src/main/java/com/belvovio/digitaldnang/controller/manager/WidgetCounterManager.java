/*
 * Gives the home grid's counter widgets their numbers. Signature counts are recomputed on each
 * call by scanning the history's signed files for one operation type. Validation and client
 * authentication counts are read from and written back to PreferencesManager. The single instance
 * keeps no state of its own, so every number reflects whatever the history and preferences hold at
 * call time.
 */
package com.belvovio.digitaldnang.controller.manager;

import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.model.SignedFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers shown by the counter widgets of the home grid.
 * Signatures are counted from the signed files in the history (PDF = PAdES, P7M = CAdES,
 * XML = XAdES); validations and client authentications are counters kept in the preferences.
 */
public class WidgetCounterManager {

    private static WidgetCounterManager instance;

    private WidgetCounterManager() {
    }

    /**
     * Synchronized so that two threads asking at once cannot both see null and create two
     * instances.
     */
    public static synchronized WidgetCounterManager getInstance() {
        if (instance == null) {
            instance = new WidgetCounterManager();
        }
        return instance;
    }

    private int countSignedFiles(Constants.OperationType type) {
        // Copying the history's list means the loop counts a snapshot of the files and not the
        // history's own collection.
        List<SignedFile> files = new ArrayList<>(HistoryManager.getInstance().getSignedFiles());
        int count = 0;
        for (SignedFile file : files) {
            // Enum constants are compared by identity; a file whose type is null matches none of
            // the three getters.
            if (file.getType() == type) {
                count++;
            }
        }
        return count;
    }

    public int getPAdESCount() {
        return countSignedFiles(Constants.OperationType.PDF);
    }

    public int getCAdESCount() {
        return countSignedFiles(Constants.OperationType.P7M);
    }

    public int getXAdESCount() {
        return countSignedFiles(Constants.OperationType.XML);
    }

    /**
     * Each getter scans the history again, so this makes three passes; with 3 PDF, 1 P7M and 0 XML
     * files it returns 4.
     */
    public int getAllSignCount() {
        return getPAdESCount() + getCAdESCount() + getXAdESCount();
    }

    public int getPDFValidationsCount() {
        return PreferencesManager.getPDFValidationsCount();
    }

    public int getP7MValidationsCount() {
        return PreferencesManager.getP7MValidationsCount();
    }

    public int getXMLValidationsCount() {
        return PreferencesManager.getXMLValidationsCount();
    }

    public int getAllValidationsCount() {
        return getPDFValidationsCount() + getP7MValidationsCount() + getXMLValidationsCount();
    }

    public int getClientAuthCount() {
        return PreferencesManager.getAllClientAuthCount();
    }

    /**
     * The stored value is read and the value plus one is written back, so 7 becomes 8.
     */
    public void updatePDFValidationsCount() {
        PreferencesManager.setPDFValidationsCount(PreferencesManager.getPDFValidationsCount() + 1);
    }

    public void updateP7MValidationsCount() {
        PreferencesManager.setP7MValidationsCount(PreferencesManager.getP7MValidationsCount() + 1);
    }

    public void updateXMLValidationsCount() {
        PreferencesManager.setXMLValidationsCount(PreferencesManager.getXMLValidationsCount() + 1);
    }

    /**
     * Static, unlike the other updaters, so it can be called without going through getInstance.
     */
    public static void updateClientAuthCount() {
        PreferencesManager.setAllClientAuthCount(PreferencesManager.getAllClientAuthCount() + 1);
    }
}
