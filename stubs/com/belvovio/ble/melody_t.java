/*
 * Stand-in for the DigitalDNA Key BLE library (com.belvovio.ble): a melody in the form the key's
 * buzzer takes. Plain data.
 */
package com.belvovio.ble;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The notes of a melody and their device frame.
 */
public class melody_t implements Serializable {

    private static final long serialVersionUID = 1L;

    private final note_t[] notes;

    public melody_t(note_t[] notes) {
        this.notes = notes == null ? new note_t[0] : notes.clone();
    }

    public note_t[] getNotes() {
        return notes.clone();
    }

    /** The notes one after the other, 4 bytes each. */
    public byte[] toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(notes.length * note_t.SIZEOF);
        for (note_t n : notes) {
            buffer.put(n.toBuffer());
        }
        return buffer.array();
    }
}
