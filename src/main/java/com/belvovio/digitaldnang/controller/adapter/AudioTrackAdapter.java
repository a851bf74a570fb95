/*
 * Lists every melody from MelodyFactory with a checkmark on the one saved as the find-me melody,
 * and reports the melody of a released row touch to an OnAudioTrackSelectedListener. The selection
 * itself is not stored here: it is read from PreferencesManager each time a row is bound, so a
 * row's mark changes only when the list redraws.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.factory.MelodyFactory;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.configuration.Melody;

import java.util.List;

public class AudioTrackAdapter extends BaseAdapter {

	private OnAudioTrackSelectedListener listener;
	/**
	 * Fetched once at class initialisation and shared by all adapter instances; getCount, getItem
	 * and getView all index into this same list.
	 */
	private static List<Melody> tracks = MelodyFactory.getMelodies();

	public void setOnAudioTrackSelectedListener(final OnAudioTrackSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(int i) {
		return tracks.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Context context = DigitalDNAApplication.getAppContext();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.table_cell_title_checkmark, viewGroup, false);
		}

		TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);
		tvTitle.setText(tracks.get(position).getName());

		ImageView ivAccessory = (ImageView) view.findViewById(R.id.cellAccessory);
		// Melodies are matched by name, not by identity, so two tracks with the same name would
		// both be marked; a row whose name equals the saved melody's shows the checkmark, any
		// other row hides it while keeping its space (INVISIBLE).
		String selectedMelodyName = PreferencesManager.getFindMeMelody().getName();
		ivAccessory.setVisibility((!tracks.get(position).getName().equals(selectedMelodyName)) ? View.INVISIBLE : View.VISIBLE);

		// The listener is called when a touch on the row is released. The down event is consumed so
		// the row receives the release, or a cancel if the list scrolls.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (listener != null && motionEvent.getActionMasked() == MotionEvent.ACTION_UP) listener.onAudioTrackSelected(tracks.get(position));
				return motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
			}
		});

		return view;
	}

	public interface OnAudioTrackSelectedListener {
		void onAudioTrackSelected(final Melody melody);
	}

}
