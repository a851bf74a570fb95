/*
 * Pairs a MELODY identifier with a display name and a note_t array. getDeviceMelody wraps the
 * notes in a new melody_t on each call, and getNotes returns the stored array reference, so
 * changes a caller makes to it show in this Melody.
 */
package com.belvovio.digitaldnang.model.configuration;

import com.belvovio.ble.melody_t;
import com.belvovio.ble.note_t;

import java.io.Serializable;

public class Melody implements Serializable {

    public enum MELODY {
        SLOW_RISE, RTTTL1, RTTTL2, RTTTL3, RTTTL4, RTTTL5, RING, ELISE;

        /**
         * Maps 0 to 7 to the constants in declaration order; any other number, negative ones
         * included, falls through the shared default label to SLOW_RISE.
         */
        public MELODY valueOf(int melodyId) {
            switch (melodyId) {
                case 0:
                default:
                    return MELODY.SLOW_RISE;
                case 1:
                    return MELODY.RTTTL1;
                case 2:
                    return MELODY.RTTTL2;
                case 3:
                    return MELODY.RTTTL3;
                case 4:
                    return MELODY.RTTTL4;
                case 5:
                    return MELODY.RTTTL5;
                case 6:
                    return MELODY.RING;
                case 7:
                    return MELODY.ELISE;
            }
        }
    }

    private MELODY melodyId;
    private note_t[] notes;
    private String name;

    public Melody(MELODY id, String name, note_t[] notes) {
        this.melodyId = id;
        this.notes = notes;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public note_t[] getNotes() {
        return notes;
    }

    public MELODY getMelodyId() {
        return melodyId;
    }

    public melody_t getDeviceMelody(){
        // Passes the held notes array reference to the melody_t constructor.
        return new melody_t(notes);

    }
}
