package com.belvovio.digitaldnang.controller.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.belvovio.ble.note_t;
import com.belvovio.digitaldnang.model.configuration.Melody;

/**
 * This class allows to play a melody. 
 * Melody is played in a thread
 * Use method {@link MelodyPlayer#play(android.content.Context)} to play 
 * Use method {@link MelodyPlayer#stop()} to stop
 */
public class MelodyPlayer {
	
	private static final String TAG = MelodyPlayer.class.getName();
	
	private Melody melody;
	private Thread playingThread;
	/**
	 * Read by the playing thread before each note; stop clears it to end playback.
	 */
	private volatile boolean isPlaying;
	private static final int SAMPLERATEHZ = 8000;
	private static final int THREAD_TIMEOUT = 2000; //ms
	/**
	 * Static lock, so play and stop are serialised across all player instances.
	 */
	private static final Object syncObject = new Object();
	
	/**
	 * Default constructor. Melody to play must be set
	 */
	public MelodyPlayer() {
		melody = null;
		isPlaying = false;
	}
	
	/**
	 * Constructor with a melody for initialization
	 * @param m a melody to use
	 */
	public MelodyPlayer(Melody m) {
		melody = m;
		isPlaying = false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	/**
	 * Gets the stored melody
	 * @return the current melody object
	 */
	public Melody getMelody() {
		return melody;
	}

	/**
	 * Sets the melody
	 * @param melody the melody to play
	 */
	public void setMelody(Melody melody) {
		this.melody = melody;
	}
	
	/**
	 * Check if currently playing
	 * @return a flag: true if playing, otherwise false
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Sets the playing flag
	 * @param isPlaying the flag for setting the status true if playing, otherwise false
	 */
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	public void play(final Context context) throws IllegalStateException {
		play(context, false);
	}

	/**
	 * Plays the current melody.
	 * If the melody is playing, first stop current playing.
	 * 
	 * @throws IllegalStateException if there's no melody to play
	 */
	public void play(final Context context, final boolean loop) throws IllegalStateException {
		
		if (melody == null) throw new IllegalStateException();
		
		if (isPlaying) {
			// wait a minute, stop playing
			stop();
		}
		
		synchronized (syncObject) {

			playingThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 8000 Hz mono 16-bit PCM in streaming mode, with the buffer at the platform
					// minimum.
					int minimumBufferSize = AudioTrack.getMinBufferSize(SAMPLERATEHZ, 
							AudioFormat.CHANNEL_OUT_MONO, 
							AudioFormat.ENCODING_PCM_16BIT);
					
					AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 
							SAMPLERATEHZ,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							minimumBufferSize,
							AudioTrack.MODE_STREAM);

					// get access to the "audio manager" on the device and learn the device maximum volume
					// setting
					AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					// Without the audio service the thread ends and nothing plays.
					if (audioService != null) {
					    int originalVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
					    int maxVolume = audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					    // Music volume is raised to maximum for playback and restored to the saved
					    // level afterwards; flag 0 shows no volume UI.
					    audioService.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					    do {
							track.play();
							note_t[] notes = melody.getNotes();
							// The flag is checked per note, so stop takes effect only after the
							// current note is written.
							for (int i = 0; i < notes.length && isPlaying; i++) {
								generateTone(track, notes[i].getmNote(), notes[i].getmTempo());
							}
							try {
								// One second of silence after each pass, including between loop
								// repeats.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							track.stop();
					    } while (isPlaying && loop);
						track.release();
					    audioService.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
					}
					if (playingThread == Thread.currentThread()) {
						isPlaying = false;
					}
				}
				
			});
			// stop only signals and joins the thread when this flag is set.
			isPlaying = true;
			playingThread.start();
		}
	}
	
	/**
	 * Stops current playing
	 */
	public void stop() {
		
		Log.d(TAG, "MelodyPlayer stop");
		
		synchronized (syncObject) {
			if (isPlaying) {
				isPlaying = false;
				if (playingThread != null && playingThread.isAlive()) {
					try {
						// Waits at most 2 s; a thread still writing a note or in its 1 s pause can
						// outlive stop.
						playingThread.join(THREAD_TIMEOUT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void generateTone(AudioTrack track, double frequency, int ms) {
		
		// the number of samples, making sure that we round the number of samples as required
		final int numSamples = ((ms * SAMPLERATEHZ) / 1000);
		
		// this is the sample array
		final short sample[] = new short[numSamples];
		
		// fill out the array
		for (int i = 0; i < numSamples; ++i) {
			// Full-scale sine; SAMPLERATEHZ / frequency is the period in samples, about 18.2 for
			// 440 Hz.
			sample[i] = (short)(Short.MAX_VALUE * Math.sin((2 * Math.PI * i / (SAMPLERATEHZ / frequency))));
		}
				
		// Fades cover 5% at each end: 100 of 2000 samples.
		final int fadeLength = numSamples / 20;
		// ramp up linearly to avoid transients
		for (int i = 0; i < fadeLength; ++i) {
			sample[i] = (short) ((sample[i] * i) / fadeLength);
		}
		
		// ramp down
		for (int i = numSamples - fadeLength; i < numSamples; ++i) {
			sample[i] = (short) ((sample[i] * (numSamples - i)) / fadeLength);
		}
		
		// write the sound buffer to the audio track
		track.write(sample, 0, numSamples);
		
	}

}
