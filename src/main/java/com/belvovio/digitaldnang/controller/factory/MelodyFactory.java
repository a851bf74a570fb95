/*
 * Holds the fixed set of melodies the app offers, plus two short beep sequences, all built once
 * when the class is loaded. Some melodies are hand-written arrays of note_t pitch and length
 * pairs, while others come from RTTTL text passed through RTTTLParser.parse. The static block
 * fills one shared list in a fixed order, which getMelodies hands out as is and getMelody scans by
 * MELODY id. getBeep returns a single preset sequence that is not part of that list.
 */
package com.belvovio.digitaldnang.controller.factory;

import com.belvovio.ble.note_t;
import com.belvovio.digitaldnang.controller.utils.RTTTLParser;
import com.belvovio.digitaldnang.model.configuration.Melody;

import java.util.ArrayList;
import java.util.List;

public class MelodyFactory {
    private static Melody beep = new Melody(Melody.MELODY.RING, "Beep", new note_t[]{
            new note_t(note_t.NOTE_NONE, (short)1),
            new note_t(note_t.NOTE_C7, (short)5),
            new note_t(note_t.NOTE_NONE, (short)100),
            new note_t(note_t.NOTE_C7, (short)10),
    });
    /**
     * A NOTE_NONE step of length 1, then F4, a NOTE_NONE step of 20 and C5. The last length is
     * written as (short)(800-20), which evaluates to 780, so the gap and C5 together span 800. It
     * uses the RING id but is not in the melodies list, so getMelody never returns it.
     */
    private static Melody successBeep = new Melody(Melody.MELODY.RING, "SuccessBeep", new note_t[]{
            new note_t(note_t.NOTE_NONE, (short)1),
            new note_t(note_t.NOTE_F4, (short)100),
            new note_t(note_t.NOTE_NONE, (short)20),
            new note_t(note_t.NOTE_C5, (short)(800-20))
    });

    /**
     * Filled only in the static block below. Its insertion order decides both each melody's list
     * position and which entry getMelody picks when ids repeat.
     */
    private static List<Melody> melodies;

    static {
        // This block runs once, at class initialization. An exception thrown by RTTTLParser.parse
        // for any entry below surfaces as an ExceptionInInitializerError on first use of the
        // class, and the class then stays unusable.
        melodies = new ArrayList<>();
        // Entry 0, which getMelody falls back to for any id not found in the list.
        melodies.add(new Melody(Melody.MELODY.RTTTL1, "American", RTTTLParser.parse("American:d=4,o=5,b=100:8g.,16e,c,e,g,2c6,8e.6,16d6,c6,e,f#,2g,g,e.6,8d6,c6,2b,8a.,16b,c6,c6,g,e,c")));
        melodies.add(new Melody(Melody.MELODY.RTTTL2, "Bolero", RTTTLParser.parse("Bolero:d=16,o=5,b=80:c6,8c6,b,c6,d6,c6,b,a,8c6,c6,a,4c6,8c6,b,c6,a,g,e,f,2g,g,f,e,d,e,f,g,a,4g,4g,g,a,b,a,g,f,e,d,e,d,8c,8c,c,d,8e,8f,4d,2g")));
        // Unlike the RTTTL entries, every step here has the same fixed length of 160. Changing its
        // tempo means editing each value.
        melodies.add(new Melody(Melody.MELODY.ELISE, "Elise", new note_t[] {
                new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_DS6, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_DS6, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_B5, (short)160), new note_t(note_t.NOTE_D6, (short)160), new note_t(note_t.NOTE_C6, (short)160), new note_t(note_t.NOTE_A3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A4, (short)160), new note_t(note_t.NOTE_C5, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_A5, (short)160),
                new note_t(note_t.NOTE_E3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_GS4, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_GS5, (short)160), new note_t(note_t.NOTE_B5, (short)160), new note_t(note_t.NOTE_A3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A4, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_DS6, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_DS6, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_B5, (short)160), new note_t(note_t.NOTE_D6, (short)160), new note_t(note_t.NOTE_C6, (short)160), new note_t(note_t.NOTE_A3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A4, (short)160), new note_t(note_t.NOTE_C5, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_A5, (short)160),
                new note_t(note_t.NOTE_E3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_GS4, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_GS5, (short)160), new note_t(note_t.NOTE_B5, (short)160), new note_t(note_t.NOTE_A3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A4, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_C6, (short)160), new note_t(note_t.NOTE_D6, (short)160), new note_t(note_t.NOTE_C4, (short)160), new note_t(note_t.NOTE_G4, (short)160), new note_t(note_t.NOTE_C5, (short)160), new note_t(note_t.NOTE_G5, (short)160), new note_t(note_t.NOTE_F6, (short)160), new note_t(note_t.NOTE_E6, (short)160),
                new note_t(note_t.NOTE_G3, (short)160), new note_t(note_t.NOTE_G4, (short)160), new note_t(note_t.NOTE_B4, (short)160), new note_t(note_t.NOTE_F5, (short)160), new note_t(note_t.NOTE_E6, (short)160), new note_t(note_t.NOTE_D6, (short)160), new note_t(note_t.NOTE_A3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A4, (short)160), new note_t(note_t.NOTE_E5, (short)160), new note_t(note_t.NOTE_D6, (short)160), new note_t(note_t.NOTE_C6, (short)160), new note_t(note_t.NOTE_E3, (short)160), new note_t(note_t.NOTE_E4, (short)160), new note_t(note_t.NOTE_A5, (short)160),
        }));
        melodies.add(new Melody(Melody.MELODY.RTTTL3, "Halloween", RTTTLParser.parse("Halloween:d=8,o=5,b=180:d6,g,g,d6,g,g,d6,g,d#6,g,d6,g,g,d6,g,g,d6,g,d#6,g,c#6,f#,f#,c#6,f#,f#,c#6,f#,d6,f#,c#6,f#,f#,c#6,f#,f#,c#6,f#,d6,f#")));
        melodies.add(new Melody(Melody.MELODY.RTTTL4, "Jingle Bells", RTTTLParser.parse("Jingle Bells:d=4,o=5,b=170:b,b,b,p,b,b,b,p,b,d6,g.,8a,2b.,8p,c6,c6,c6.,8c6,c6,b,b,8b,8b,b,a,a,b,2a,2d6")));
        // Three runs of C5, D5 and E5 at length 200, separated by NOTE_NONE steps of 150. The last
        // run has no trailing gap. This is the only list entry with the RING id, so
        // getMelody(RING) returns it.
        melodies.add(new Melody(Melody.MELODY.RING, "Ring", new note_t[]{
            new note_t(note_t.NOTE_C5, (short)200),
            new note_t(note_t.NOTE_D5, (short)200),
            new note_t(note_t.NOTE_E5, (short)200),
            new note_t(note_t.NOTE_NONE, (short)150),
            new note_t(note_t.NOTE_C5, (short)200),
            new note_t(note_t.NOTE_D5, (short)200),
            new note_t(note_t.NOTE_E5, (short)200),
            new note_t(note_t.NOTE_NONE, (short)150),
            new note_t(note_t.NOTE_C5, (short)200),
            new note_t(note_t.NOTE_D5, (short)200),
            new note_t(note_t.NOTE_E5, (short)200),
        }));
        // The C5 to C6 scale is played three times. Step lengths double from 50 to 100 to 200, and
        // the passes are separated by NOTE_NONE steps of 500.
        melodies.add(new Melody(Melody.MELODY.SLOW_RISE, "Slow Rise", new note_t[]{
                new note_t(note_t.NOTE_C5, (short)50),
                new note_t(note_t.NOTE_D5, (short)50),
                new note_t(note_t.NOTE_E5, (short)50),
                new note_t(note_t.NOTE_F5, (short)50),
                new note_t(note_t.NOTE_G5, (short)50),
                new note_t(note_t.NOTE_A5, (short)50),
                new note_t(note_t.NOTE_B5, (short)50),
                new note_t(note_t.NOTE_C6, (short)50),
                new note_t(note_t.NOTE_NONE, (short)500),
                new note_t(note_t.NOTE_C5, (short)100),
                new note_t(note_t.NOTE_D5, (short)100),
                new note_t(note_t.NOTE_E5, (short)100),
                new note_t(note_t.NOTE_F5, (short)100),
                new note_t(note_t.NOTE_G5, (short)100),
                new note_t(note_t.NOTE_A5, (short)100),
                new note_t(note_t.NOTE_B5, (short)100),
                new note_t(note_t.NOTE_C6, (short)100),
                new note_t(note_t.NOTE_NONE, (short)500),
                new note_t(note_t.NOTE_C5, (short)200),
                new note_t(note_t.NOTE_D5, (short)200),
                new note_t(note_t.NOTE_E5, (short)200),
                new note_t(note_t.NOTE_F5, (short)200),
                new note_t(note_t.NOTE_G5, (short)200),
                new note_t(note_t.NOTE_A5, (short)200),
                new note_t(note_t.NOTE_B5, (short)200),
                new note_t(note_t.NOTE_C6, (short)200),
        }));
        // Added last, so it sits at the final index of the list returned by getMelodies.
        melodies.add(new Melody(Melody.MELODY.RTTTL5, "Twinkle", RTTTLParser.parse("TwinkleT:d=4,o=5,b=60:16c#6,16c#6,16g#6,16g#6,16a#6,16a#6,16g#6,16p,16f#6,16f#6,16e#6,16e#6,16d#6,8c#6,16p,16g#6,16g#6,16f#6,16f#6,16e#6,16e#6,8d#6,16p,16g#6,16f#6,16f#6,16e#6,16e#6,8d#6,16p,16c#6,16c#6,16g#6,16g#6,16a#6,16g#6,16p,16f#6,16f#6,16e#6,16e#6,16d#6,16d#6,8c#6")));
    }

    /**
     * Returns the same list instance on every call, not a copy. Any change a caller makes to it
     * alters what getMelody and every other caller see.
     */
    public static List<Melody> getMelodies() {
        return melodies;
    }

    /**
     * Linear scan in insertion order that returns the first entry whose id matches with ==. If no
     * entry matches, for example when passed null, it returns entry 0 instead of null, so callers
     * always receive a melody.
     */
    public static Melody getMelody(Melody.MELODY id) {
        for (Melody melody : melodies) {
            if (melody.getMelodyId() == id)
                return melody;
        }

        // if not found get first
        return melodies.get(0);
    }

    /**
     * Returns successBeep, the same shared instance on every call.
     */
    public static Melody getBeep() {
        return successBeep;
    }
}
