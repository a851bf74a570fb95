/*
 * Lets the user pick the melody the device plays for find-me. It saves the choice and previews it
 * through a MelodyPlayer. Each selection starts a background thread that plays the track while
 * holding the player's lock, and onDestroy stops the player under the same lock. Because of that
 * lock, a preview can never start after the screen is gone.
 */
package com.belvovio.digitaldnang.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.AudioTrackAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.MelodyPlayer;
import com.belvovio.digitaldnang.model.configuration.Melody;

public class DeviceAudioFindMeActivity extends TaskActivity {

    /**
     * Created in the constructor, so it exists before any callback runs. It is also the monitor
     * that guards destroyed.
     */
    private MelodyPlayer player;

    /**
     * Set once the screen is destroyed; guarded by the player lock.
     */
    private boolean destroyed;

    public DeviceAudioFindMeActivity() {
        player = new MelodyPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_audio_find_me);

        getIntent();

        ImageView imageView = (ImageView) findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.ic_header_audio);

        ListView lvSettings = (ListView) findViewById(R.id.audio_track_list_view);
        AudioTrackAdapter adapter = new AudioTrackAdapter();
        adapter.setOnAudioTrackSelectedListener(new AudioTrackAdapter.OnAudioTrackSelectedListener() {
            @Override
            public void onAudioTrackSelected(final Melody track) {
                // Playback runs on its own thread so it does not block the UI thread that
                // delivered the selection.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checking destroyed inside the lock stops a thread that starts late,
                        // after onDestroy, from starting playback.
                        synchronized (player) {
                            if (destroyed) {
                                return;
                            }
                            player.setMelody(track);
                            player.play(DeviceAudioFindMeActivity.this);
                        }
                    }
                }).start();

                // The melody is saved right away on the UI thread, while playback may still be
                // pending on the worker thread.
                PreferencesManager.setFindMeMelody(track);

                adapter.notifyDataSetChanged();
            }
        });

        lvSettings.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Taking the same lock makes stop wait for any setMelody and play call in progress, so the
        // stop is not overtaken by them.
        synchronized (player) {
            destroyed = true;
            player.stop();
        }
    }

}
