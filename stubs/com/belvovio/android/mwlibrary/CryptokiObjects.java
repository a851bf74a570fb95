/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Object search of one session (C_FindObjectsInit/C_FindObjects). Only objects the session may
 * see are searched: private objects need a logged-in session.
 */
public class CryptokiObjects {

    private final Session session;

    CryptokiObjects(Session session) {
        this.session = session;
    }

    /**
     * First object matching every attribute of the template, or null.
     */
    public CryptokiObject find(List<CryptokiAttribute> template) {
        List<CryptokiObject> found = find(template, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Up to maxCount objects matching the template; an empty list when none match or the session
     * is closed.
     */
    public List<CryptokiObject> find(List<CryptokiAttribute> template, int maxCount) {
        List<CryptokiObject> result = new ArrayList<>();
        if (!session.isOpen()) {
            return result;
        }
        for (CryptokiObject o : session.token().objects(session.isLoggedIn())) {
            if (result.size() >= maxCount) {
                break;
            }
            if (o.matches(template)) {
                result.add(o);
            }
        }
        return result;
    }
}
