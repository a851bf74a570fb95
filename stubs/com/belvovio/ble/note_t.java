/*
 * Stand-in for the DigitalDNA Key BLE library (com.belvovio.ble): one note of a melody as the key's
 * buzzer takes it. Plain data; the tone values match digitaldnang.model.configuration.Note.
 */
package com.belvovio.ble;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A tone frequency in Hz (0 = rest) and a duration in ms.
 */
public class note_t implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final short NOTE_C1 = 33;
    public static final short NOTE_CS1 = 35;
    public static final short NOTE_D1 = 37;
    public static final short NOTE_DS1 = 39;
    public static final short NOTE_E1 = 41;
    public static final short NOTE_F1 = 44;
    public static final short NOTE_FS1 = 46;
    public static final short NOTE_G1 = 49;
    public static final short NOTE_GS1 = 52;
    public static final short NOTE_A1 = 55;
    public static final short NOTE_AS1 = 58;
    public static final short NOTE_B1 = 62;
    public static final short NOTE_C2 = 65;
    public static final short NOTE_CS2 = 69;
    public static final short NOTE_D2 = 73;
    public static final short NOTE_DS2 = 78;
    public static final short NOTE_E2 = 82;
    public static final short NOTE_F2 = 87;
    public static final short NOTE_FS2 = 93;
    public static final short NOTE_G2 = 98;
    public static final short NOTE_GS2 = 104;
    public static final short NOTE_A2 = 110;
    public static final short NOTE_AS2 = 117;
    public static final short NOTE_B2 = 123;
    public static final short NOTE_C3 = 131;
    public static final short NOTE_CS3 = 139;
    public static final short NOTE_D3 = 147;
    public static final short NOTE_DS3 = 156;
    public static final short NOTE_E3 = 165;
    public static final short NOTE_F3 = 175;
    public static final short NOTE_FS3 = 185;
    public static final short NOTE_G3 = 196;
    public static final short NOTE_GS3 = 208;
    public static final short NOTE_A3 = 220;
    public static final short NOTE_AS3 = 233;
    public static final short NOTE_B3 = 247;
    public static final short NOTE_C4 = 262;
    public static final short NOTE_CS4 = 277;
    public static final short NOTE_D4 = 294;
    public static final short NOTE_DS4 = 311;
    public static final short NOTE_E4 = 330;
    public static final short NOTE_F4 = 349;
    public static final short NOTE_FS4 = 370;
    public static final short NOTE_G4 = 392;
    public static final short NOTE_GS4 = 415;
    public static final short NOTE_A4 = 440;
    public static final short NOTE_AS4 = 466;
    public static final short NOTE_B4 = 494;
    public static final short NOTE_C5 = 523;
    public static final short NOTE_CS5 = 554;
    public static final short NOTE_D5 = 587;
    public static final short NOTE_DS5 = 622;
    public static final short NOTE_E5 = 659;
    public static final short NOTE_F5 = 698;
    public static final short NOTE_FS5 = 740;
    public static final short NOTE_G5 = 784;
    public static final short NOTE_GS5 = 831;
    public static final short NOTE_A5 = 880;
    public static final short NOTE_AS5 = 932;
    public static final short NOTE_B5 = 988;
    public static final short NOTE_C6 = 1047;
    public static final short NOTE_CS6 = 1109;
    public static final short NOTE_D6 = 1175;
    public static final short NOTE_DS6 = 1245;
    public static final short NOTE_E6 = 1319;
    public static final short NOTE_F6 = 1397;
    public static final short NOTE_FS6 = 1480;
    public static final short NOTE_G6 = 1568;
    public static final short NOTE_GS6 = 1661;
    public static final short NOTE_A6 = 1760;
    public static final short NOTE_AS6 = 1865;
    public static final short NOTE_B6 = 1976;
    public static final short NOTE_C7 = 2093;
    public static final short NOTE_CS7 = 2217;
    public static final short NOTE_D7 = 2349;
    public static final short NOTE_DS7 = 2489;
    public static final short NOTE_E7 = 2637;
    public static final short NOTE_F7 = 2794;
    public static final short NOTE_FS7 = 2960;
    public static final short NOTE_G7 = 3136;
    public static final short NOTE_GS7 = 3322;
    public static final short NOTE_A7 = 3520;
    public static final short NOTE_AS7 = 3729;
    public static final short NOTE_B7 = 3951;
    public static final short NOTE_C8 = 4186;
    public static final short NOTE_CS8 = 4435;
    public static final short NOTE_D8 = 4699;
    public static final short NOTE_DS8 = 4978;
    public static final short NOTE_NONE = 0;

    /** Bytes of one note in the device frame: two little-endian shorts. */
    public static final int SIZEOF = 4;

    private final short mNote;
    private final short mTempo;

    public note_t(short note, short tempo) {
        this.mNote = note;
        this.mTempo = tempo;
    }

    public short getmNote() {
        return mNote;
    }

    public short getmTempo() {
        return mTempo;
    }

    /** Note then duration, little-endian. */
    public byte[] toBuffer() {
        return ByteBuffer.allocate(SIZEOF).order(ByteOrder.LITTLE_ENDIAN).putShort(mNote).putShort(mTempo).array();
    }
}
