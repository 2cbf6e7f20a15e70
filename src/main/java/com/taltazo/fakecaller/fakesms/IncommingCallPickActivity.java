/*
 * Shows the answered-call screen. It switches audio to call mode with the speakerphone off, plays
 * the browsed voice file or else the recorded one, and counts up an hh:mm:ss timer once per
 * second. End call and Back both free the voice player through releaseAudio and finish, while the
 * speaker toggle switches the speakerphone. The timer keeps running until onDestroy cancels it.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

public class IncommingCallPickActivity extends Activity implements
		View.OnClickListener {

	private Uri imageUri;
	private ToggleButton speakerToggle;
	private MediaPlayer voicePlayer;
	private AudioManager audioManager;
	private ImageView photoView;
	InterstitialAdManager interstitialAds;
	TextView timerText;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomingcall_pickup_screen);

		interstitialAds = new InterstitialAdManager(IncommingCallPickActivity.this);

		TextView name;
		TextView number;

		name = (TextView) findViewById(R.id.nametext);
		number = (TextView) findViewById(R.id.mobilenotext);
		timerText = (TextView) findViewById(R.id.timertext);
		photoView = (ImageView) findViewById(R.id.image0);
		name.setText(getIntent().getStringExtra("name"));
		number.setText(getIntent().getStringExtra("phonenumber"));

		if (getIntent().getStringExtra("imageUri") != null) {

			imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
			// decodeFile needs a file path; a non-file URI yields null and leaves the view without
			// a picture.
			photoView.setImageBitmap(BitmapFactory.decodeFile(imageUri.getPath()));
		} else {
			// With no image extra the default icon is set as the background.
			photoView.setBackgroundResource(R.drawable.user_image_icon);
		}
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(false);

		audioManager.loadSoundEffects(); // Load all sound effects.
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

		// A browsed voice wins when both extras are present; the recorded voice is used only when
		// there is no browsed one.
		if (getIntent().getStringExtra("browsevoice") != null) {

			voicePlayer = MediaPlayer.create(IncommingCallPickActivity.this,
					Uri.parse(getIntent().getStringExtra("browsevoice")));
			if (voicePlayer != null)
				voicePlayer.start();
		}

		else if (getIntent().getStringExtra("browsevoice") == null
				&& getIntent().getStringExtra("recordedvoice") != null) {

			voicePlayer = MediaPlayer.create(IncommingCallPickActivity.this,
					Uri.parse(getIntent().getStringExtra("recordedvoice")));
			try {
				if (voicePlayer != null)
					voicePlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		else {
			// With no voice at all the audio mode passes through communication mode back to normal
			// at once.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		findViewById(R.id.btnendcall).setOnClickListener(this);
		speakerToggle = (ToggleButton) findViewById(R.id.btnspeaker);
		speakerToggle.setOnClickListener(this);

		// Updates the call duration display once per second until the screen is destroyed
		timer = new Timer();
		// The first tick comes after 1000 ms. Each tick shows the count before incrementing it, so
		// the first display is 00:00:00. For example, 3725 gives 3725/3600=1, (3725%3600)/60=2 and
		// 3725%60=5, shown as "01:02:05".
		timer.scheduleAtFixedRate(new TimerTask() {

			public void run() {

				// TimerTask runs on the timer's own thread, and views may only be changed on the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						timerText
								.setText(String.format(
												"%02d:%02d:%02d",
												elapsedSeconds / 3600,
												(elapsedSeconds % 3600) / 60,
												(elapsedSeconds % 60)));

						elapsedSeconds = elapsedSeconds + 1;
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Seconds shown so far; it is changed only on the UI thread inside the timer's runnable.
	 */
	long elapsedSeconds = 0;

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnendcall:

			try {
				// releaseAudio dereferences voicePlayer, so it is called only while a player
				// exists; it nulls the field afterwards, so a second call is skipped.
				if (voicePlayer != null) {
					releaseAudio();
				}
			} catch (IllegalStateException e) {

				e.printStackTrace();
			}

			finish();

			break;

		case R.id.btnspeaker:

			// The ToggleButton flips its checked state before the click listener runs, so
			// isChecked is already the new state.
			if (speakerToggle.isChecked()) {

				audioManager.setSpeakerphoneOn(true); // Turn on speaker.
			} else {
				audioManager.setSpeakerphoneOn(false); // Turn off speaker.
			}
			break;
		}
	}

	public void onBackPressed() {

		try {
			if (voicePlayer != null) {
				releaseAudio();
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

		finish();

		super.onBackPressed();
	}

	/**
	 * Caller must ensure voicePlayer is non-null. Restores normal mode with the speaker on, then
	 * stops and frees the player and clears both fields.
	 */
	private void releaseAudio() {

		voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		voicePlayer.stop();
		voicePlayer.release();
		audioManager = null;
		voicePlayer = null;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Without cancel the timer thread would keep posting updates after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

}
