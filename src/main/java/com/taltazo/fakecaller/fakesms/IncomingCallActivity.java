/*
 * Shows a simulated incoming-call screen. It plays a ringtone, which is the "ringtoneUri" extra or
 * else the system default, and fills in the caller photo, name and number from the launching
 * intent's extras. Answering renames and forwards those extras to IncommingCallPickActivity, stops
 * the ring and opens that screen. Both buttons finish this screen, and onStop then releases the
 * player, so the ring ends whenever the screen leaves view.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class IncomingCallActivity extends Activity implements View.OnClickListener {

	/**
	 * Ringtone player; null when MediaPlayer.create fails or after onStop released it, so every
	 * use checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);

		if (getIntent().getStringExtra("ringtoneUri") == null) {

			mediaPlayer = MediaPlayer.create(this,
					Settings.System.DEFAULT_RINGTONE_URI);
			// MediaPlayer.create returns null when the URI cannot be prepared; the screen then
			// shows silently.
			if (mediaPlayer != null)
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {

			mediaPlayer = MediaPlayer.create(this,
					Uri.parse(getIntent().getStringExtra("ringtoneUri")));
			if (mediaPlayer != null)
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		try {

			if (mediaPlayer != null)
				mediaPlayer.start();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

		setContentView(R.layout.incommingcall_htcone);

		ImageView photoView = (ImageView) findViewById(R.id.Person_photo);

		// Without an "imageUri" extra the layout's own photo stays in place.
		if (getIntent().getStringExtra("imageUri") != null) {

			// decodeFile needs a file path, so only file-path URIs yield a picture; otherwise it
			// returns null and the view is cleared.
			photoView.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(
					getIntent().getStringExtra("imageUri")).getPath()));
		}

		TextView nameText = (TextView) findViewById(R.id.person_name);
		TextView numberText = (TextView) findViewById(R.id.phone_number);

		// IncommingCallReceiver sets "name1" and "number1"; a missing extra gives null, shown as
		// empty text.
		nameText.setText(getIntent().getStringExtra("name1"));
		numberText.setText(getIntent().getStringExtra("number1"));

		// Accept Call
		findViewById(R.id.wait_answer).setOnClickListener(this);
		// DeclineCall
		findViewById(R.id.wait_endcall).setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.wait_answer:

			Intent intent = new Intent(IncomingCallActivity.this,
					IncommingCallPickActivity.class);
			// The pick screen reads "phonenumber" and "name", so the keys are renamed here.
			intent.putExtra("phonenumber",
					getIntent().getStringExtra("number1"));
			intent.putExtra("name", getIntent().getStringExtra("name1"));
			// Voice extras are copied only when present, so the pick screen's null checks can
			// choose between browsed and recorded audio.
			if (getIntent().getStringExtra("recordedvoice") != null)
				intent.putExtra("recordedvoice",
						getIntent().getStringExtra("recordedvoice"));
			if (getIntent().getStringExtra("browsevoice") != null)
				intent.putExtra("browsevoice",
						getIntent().getStringExtra("browsevoice"));

			if (getIntent().getStringExtra("imageUri") != null)
				intent.putExtra("imageUri",
						getIntent().getStringExtra("imageUri"));

			// Stops the ring before the next screen opens, unless onStop has already released the
			// player; onStop later stops and releases it again.
			try {
				if (mediaPlayer != null)
					mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			startActivity(intent);

		// Falls through: answering also closes this screen
		case R.id.wait_endcall:
			finish();
			break;
		}
	}

	/**
	 * Runs after finish() or when the screen is hidden; nulling the player turns later stop
	 * attempts into no-ops.
	 */
	@Override
	protected void onStop() {

		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				audioManager = null;
				mediaPlayer = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	/**
	 * The empty body ignores Back, so the call can only be ended with the two buttons.
	 */
	@Override
	public void onBackPressed() {

	}
}
