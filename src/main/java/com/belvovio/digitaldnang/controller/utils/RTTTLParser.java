/*
 * Turns an RTTTL ringtone string of the form name:d=..,o=..,b=..:notes into an array of note_t
 * values, each a tone and a length in milliseconds. One forward cursor walks the string. It skips
 * the name, then reads the optional duration, octave and tempo headers in that order. It then
 * reads each note's duration, letter, sharp, dot and octave, and maps letter and octave to an
 * index into the tone table.
 */
package com.belvovio.digitaldnang.controller.utils;

import com.belvovio.ble.note_t;
import com.belvovio.digitaldnang.model.configuration.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses RTTTL ringtone strings into a sequence of notes.
 */

public class RTTTLParser {
	
	/**
	 * Index 0 is a placeholder. Octaves 4 to 7 each hold 12 semitones starting at C, so the index
	 * is (octave-4)*12 + semitone, from 1 for C4 to 48 for B7.
	 */
	private static short notes[] =
	{
	0,
	Note.NOTE_C4, Note.NOTE_CS4, Note.NOTE_D4, Note.NOTE_DS4, Note.NOTE_E4, Note.NOTE_F4, Note.NOTE_FS4, Note.NOTE_G4,
	Note.NOTE_GS4, Note.NOTE_A4, Note.NOTE_AS4, Note.NOTE_B4,
	Note.NOTE_C5, Note.NOTE_CS5, Note.NOTE_D5, Note.NOTE_DS5, Note.NOTE_E5, Note.NOTE_F5, Note.NOTE_FS5, Note.NOTE_G5,
	Note.NOTE_GS5, Note.NOTE_A5, Note.NOTE_AS5, Note.NOTE_B5,
	Note.NOTE_C6, Note.NOTE_CS6, Note.NOTE_D6, Note.NOTE_DS6, Note.NOTE_E6, Note.NOTE_F6, Note.NOTE_FS6, Note.NOTE_G6,
	Note.NOTE_GS6, Note.NOTE_A6, Note.NOTE_AS6, Note.NOTE_B6,
	Note.NOTE_C7, Note.NOTE_CS7, Note.NOTE_D7, Note.NOTE_DS7, Note.NOTE_E7, Note.NOTE_F7, Note.NOTE_FS7, Note.NOTE_G7,
	Note.NOTE_GS7, Note.NOTE_A7, Note.NOTE_AS7, Note.NOTE_B7,
	};
	
	
	public static note_t[] parse(String ringtoneString)
	{
		// Defaults used when a header is missing: a quarter note, octave 6 and 63 beats per
		// minute.
		int d = 4;
		byte o = 6;
		int b = 63;
		long wholenote;
		byte default_dur = 4; // 1/4th

		int notecounter=0;
		int curnotecounter;

		List<note_t> notes =  new ArrayList<>();
		

		// song name is the string before the :
		while (ringtoneString.length() > notecounter && ringtoneString.charAt(notecounter) != ':')
			notecounter++;

		// Points just past the first ':'. If there is none, this lies beyond the end, so no header
		// or note is read and an empty array is returned.
		curnotecounter = notecounter + 1;

		if(ringtoneString.length() > curnotecounter && ringtoneString.charAt(curnotecounter) == 'd')
		{
			// get default duration
			curnotecounter = curnotecounter + 2;

			d = 0;
			while(ringtoneString.length() > curnotecounter && Character.isDigit(ringtoneString.charAt(curnotecounter)))
			{
				d = d * 10 + ringtoneString.charAt(curnotecounter) - '0';
				curnotecounter++;
			}
			if(d > 0)
				default_dur = (byte) d;
			// Skips the ',' after the number; d=0 or no digits keeps the quarter-note default.
			curnotecounter++;
		}

		// get default octave
		if(ringtoneString.length() > curnotecounter && ringtoneString.charAt(curnotecounter) == 'o')
		{
			curnotecounter = curnotecounter + 2;
			// Only one digit is read, and an octave outside 4 to 7 falls back to 6.
			o = (byte)(ringtoneString.charAt(curnotecounter) - '0');
			if(o < 4 || o > 7)
				o = 6;
			curnotecounter = curnotecounter + 1;
			curnotecounter++;
		}

		// get default beats per minute
		if(ringtoneString.length() > curnotecounter && ringtoneString.charAt(curnotecounter) == 'b')
		{
			curnotecounter = curnotecounter + 2;

			b = 0;
			while(ringtoneString.length() > curnotecounter && Character.isDigit(ringtoneString.charAt(curnotecounter)))
			{
				b = b*10 + ringtoneString.charAt(curnotecounter) - '0';
				curnotecounter++;
			}
			// Skips the ':' that ends the header.
			curnotecounter++;
		}

		// now begins note parsing
		wholenote = (60000L / b) * 4L;

		// Each pass reads one note. A whole note lasts four beats, so at 63 bpm it is (60000/63)*4
		// = 952*4 = 3808 ms, and a quarter note lasts 952 ms.
		while(ringtoneString.length() > curnotecounter)
		{
			int num = 0;

			if(ringtoneString.charAt(curnotecounter) == ',')
				curnotecounter++;

			// first, get note duration, if available
			while(ringtoneString.length() > curnotecounter && Character.isDigit(ringtoneString.charAt(curnotecounter)))
			{
				num = num * 10 + ringtoneString.charAt(curnotecounter) - '0';
				curnotecounter++;
			}

			long noteplaymillis;
			// Example at b=100, where a whole note is 2400 ms: "8c#5" reads 8, so 2400/8 = 300 ms.
			// 'c' gives 1 and '#' makes it 2, and octave 5 gives index (5-4)*12+2 = 14, the C#5
			// entry.
			if(num != 0)
				noteplaymillis = wholenote / num;
			else
				noteplaymillis = wholenote / default_dur;

			byte whichnote = 0;

			if(ringtoneString.length() > curnotecounter)
			{
				// Letters count semitones from C=1. 'p' and any unrecognised letter give 0, which
				// is stored as a pause.
				switch(ringtoneString.charAt(curnotecounter))
				{
					case 'c':
						whichnote = 1;
						break;
	
					case 'd':
						whichnote = 3;
						break;
	
					case 'e':
						whichnote = 5;
						break;
	
					case 'f':
						whichnote = 6;
						break;
	
					case 'g':
						whichnote = 8;
						break;
	
					case 'a':
						whichnote = 10;
						break;
	
					case 'b':
						whichnote = 12;
						break;
	
					case 'p':
					default:
						whichnote = 0;
						break;
				}
				curnotecounter++;
			}

			// now, get optional '#' sign
			if(ringtoneString.length() > curnotecounter && ringtoneString.charAt(curnotecounter) == '#')
			{
				whichnote++;
				curnotecounter++;
			}

			if(ringtoneString.length() > curnotecounter && ringtoneString.charAt(curnotecounter) == '.')
			{
				// A dot adds half the length, so 300 ms becomes 450 ms.
				noteplaymillis += noteplaymillis/2;
				curnotecounter++;
			}

			// optional octave of this note, otherwise the default one
			byte scale;
			if(ringtoneString.length() > curnotecounter && Character.isDigit(ringtoneString.charAt(curnotecounter)))
			{
				scale = (byte)(ringtoneString.charAt(curnotecounter) - '0');
				curnotecounter++;
			}
			else
				scale = o;
			// An octave digit outside 4 to 7 is replaced by the header octave.
			if(scale < 4 || scale > 7)
				scale = o;

			byte newnote;
			newnote = 0;
			newnote += scale;

			// Lengths are narrowed to short when stored.
			if(whichnote != 0)
				notes.add(new note_t(RTTTLParser.notes[(newnote-4)*12+whichnote], (short)noteplaymillis));
			else
				notes.add(new note_t(note_t.NOTE_NONE, (short)noteplaymillis));//pause
		}
		
		note_t notesArray[] = new note_t[notes.size()];
		for(int i = 0; i < notes.size(); ++i)
		{
			notesArray[i] = notes.get(i);
		}
		
		return notesArray;
	}
}
