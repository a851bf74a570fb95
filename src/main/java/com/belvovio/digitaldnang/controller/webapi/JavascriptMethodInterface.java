package com.belvovio.digitaldnang.controller.webapi;

/**
 * Operations offered to web pages (digitaldna_api JS bridge) and to signing-request files
 * (.ddnasr). Both take a JSON request:
 * <pre>
 * { "fileName": "contract.pdf",          // name of the document (its extension picks the format)
 *   "fileContent": "&lt;base64&gt;",           // the document bytes
 *   "signatureType": "PADES|CADES|XADES" } // optional, signFile only
 * </pre>
 * Results come back on the main thread through the listener.
 */
public interface JavascriptMethodInterface {

    /**
     * Signs the document of inputJson with the token, logging in with pin. On success the listener
     * gets the path of the signed file.
     */
    void signFile(String pin, String inputJson, JavascriptMethodListener listener) throws Exception;

    /**
     * Verifies the signed document of inputJson. On success the listener gets the verified file
     * name.
     */
    void verifyFile(String inputJson, JavascriptMethodListener listener) throws Exception;

    interface JavascriptMethodListener {
        void onSuccess(String result);

        void onError(String message);
    }
}
