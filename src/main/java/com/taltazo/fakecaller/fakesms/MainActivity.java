package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;

/**
 * Screen where the user enters a caller's name and number, chooses a delay, a photo, a ringtone
 * and a voice, and schedules a broadcast to IncommingCallReceiver.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	EditText nameInput;
	EditText numberInput;
	RadioGroup delayGroup;

	private Button photoButton, ringtoneButton, voiceButton, scheduleButton;

	private ToggleButton recordToggle;

	private MediaRecorder recorder;
	private File recordedFile;

	/**
	 * The chosen extras as URI strings; each stays null until it is chosen.
	 */
	private String imageUri, ringtoneUri, browseVoice, recordedVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		nameInput = (EditText) findViewById(R.id.entername);
		numberInput = (EditText) findViewById(R.id.enternumber);
		delayGroup = (RadioGroup) findViewById(R.id.delaygroup);

		photoButton = (Button) findViewById(R.id.selectphoto);
		ringtoneButton = (Button) findViewById(R.id.selectringtone);
		voiceButton = (Button) findViewById(R.id.browsevoice);
		recordToggle = (ToggleButton) findViewById(R.id.recordvoice);
		scheduleButton = (Button) findViewById(R.id.schedule);

		photoButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		recordToggle.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == photoButton) {
			// Request code 1 returns an image of the media store.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}

		else if (v == ringtoneButton) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_RINGTONE);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select a Ringtone");
			// Request code 2 returns the chosen ringtone.
			startActivityForResult(intent, 2);
		}

		else if (v == voiceButton) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			// Request code 3 returns the voice file played once the call is answered.
			startActivityForResult(intent, 3);
		}

		else if (v == recordToggle) {
			// Checked starts recording into the app's own storage; unchecked stops it and keeps the
			// file as the recorded voice.
			if (recordToggle.isChecked()) {
				recordedFile = new File(getFilesDir(), "recordedvoice.3gp");
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recordedFile.getPath());
				try {
					recorder.prepare();
					recorder.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				recorder.stop();
				recorder.release();
				recorder = null;
				recordedVoice = Uri.fromFile(recordedFile).toString();
			}
		}

		else if (v == scheduleButton) {

			String phoneNumber = numberInput.getText().toString();
			long delay = 0;
			switch (delayGroup.getCheckedRadioButtonId()) {
			case R.id.sbutton1:
				delay = 5000;
				break;
			case R.id.sbutton2:
				delay = 15000;
				break;
			case R.id.sbutton3:
				delay = 30000;
				break;
			case R.id.sbutton4:
				delay = 60000;
				break;
			}

			if (phoneNumber.length() == 0) {
				Toast.makeText(MainActivity.this,
						"Please input phone number !", Toast.LENGTH_SHORT)
						.show();
			}

			else if (delay == 0) {
				Toast.makeText(MainActivity.this, "Please set time !",
						Toast.LENGTH_SHORT).show();
			}

			else {

				Intent alarmIntent = new Intent(this, IncommingCallReceiver.class);
				// The receiver rings only on this state.
				alarmIntent.putExtra("state", TelephonyManager.CALL_STATE_RINGING);
				alarmIntent.putExtra("name", nameInput.getText().toString());
				alarmIntent.putExtra("phonenumber", phoneNumber);
				alarmIntent.putExtra("imageUri", imageUri);
				alarmIntent.putExtra("ringtoneUri", ringtoneUri);
				alarmIntent.putExtra("browsevoice", browseVoice);
				alarmIntent.putExtra("recordedvoice", recordedVoice);

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
						PendingIntent.getBroadcast(this, 0, alarmIntent,
								PendingIntent.FLAG_UPDATE_CURRENT));
				Toast.makeText(MainActivity.this, "Call have been Scheduled",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave the choices unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The call screens decode the photo from a file path, so the media store's file is
				// passed on as a file: URI.
				Cursor cur = getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cur.moveToFirst()) {
					imageUri = Uri.fromFile(new File(cur.getString(0))).toString();
				}
				cur.close();
				break;
			case 2:
				Uri picked = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// Null when the user picks silent; the call screen then plays the default ringtone.
				ringtoneUri = null;
				if (picked != null) {
					ringtoneUri = picked.toString();
					// If the title lookup fails, the button keeps its previous text.
					try {
						ringtoneButton.setText(RingtoneManager.getRingtone(this, picked)
								.getTitle(this));
					} catch (Exception e) {

					}
				}
				break;
			case 3:
				browseVoice = data.getData().toString();
				break;
			}
		}
	}
}
