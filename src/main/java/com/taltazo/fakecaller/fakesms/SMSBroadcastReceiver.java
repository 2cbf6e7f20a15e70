/*
 * Runs when the alarm from SMSActivity fires and turns its extras into a fake incoming message. It
 * posts a notification with the name and body, plays the chosen or default notification sound, and
 * inserts a row into the SMS content provider under the folder sent as text. The notification and
 * sound happen even when the number or message is missing; only the insert needs both.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;

public class SMSBroadcastReceiver extends BroadcastReceiver {

	Context context;

	final SmsManager smsManager = SmsManager.getDefault();

	/**
	 * Updated only by an intent that carries a name. An intent with no name extra leaves the
	 * earlier value.
	 */
	String contactName;
	private MediaPlayer mediaPlayer;
	private Uri ringtoneUri;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		if (intent != null) {

			String phoneNumber = intent.getStringExtra("phonenumber");
			String message = intent.getStringExtra("message");
			String selectedFolder = intent.getStringExtra("folder");

			if (intent.getStringExtra("name") != null)
				contactName = intent.getStringExtra("name");

			// Tapping the notification opens an app that handles this MIME type with ACTION_MAIN.
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.setType("vnd.android-dir/mms-sms");
			PendingIntent contentIntent = PendingIntent.getActivity(
					this.context, 0, notificationIntent, 0);

			Notification nf = new Notification(R.drawable.notify,
					"SMS Received", System.currentTimeMillis());
			NotificationManager nm = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nf.setLatestEventInfo(this.context, contactName,
					message, contentIntent);
			nf.flags |= 0xffffffff;
			nf.flags |= Notification.FLAG_ONGOING_EVENT;
			nf.flags |= Notification.FLAG_INSISTENT;
			// This plain assignment replaces every flag ORed in above, so only auto-cancel and the
			// lights below remain set.
			nf.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			// The white LED blinks 1500 ms on and 1500 ms off.
			nf.ledARGB = Color.WHITE;
			nf.ledOnMS = 1500;// Set led blink
			nf.ledOffMS = 1500;

			// Uses the fixed id 1, so a later fake message replaces the earlier notification.
			nm.notify(1, nf); // Notify the user about the new received SMS.

			// for sound playback
			if (intent.getStringExtra("ringtoneUri") != null) {

				ringtoneUri = Uri.parse(intent.getStringExtra("ringtoneUri"));
				// create returns null when the sound can't be prepared, and then no sound plays.
				mediaPlayer = MediaPlayer.create(context, ringtoneUri);
				if (mediaPlayer != null)
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			} else {

				mediaPlayer = MediaPlayer.create(context,
						Settings.System.DEFAULT_NOTIFICATION_URI);
				if (mediaPlayer != null)
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			}
			
			try {
				if (mediaPlayer != null) {
					// The player releases itself once playback ends.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mediaPlayer.start();
				}
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			}

			if ((phoneNumber != null) && (message != null)) {

				// Put the SMS in the selected folder
				try {
					ContentValues values = new ContentValues();
					values.put("address", phoneNumber);
					values.put("body", message);
					values.put("status", 3);
					values.put("read", false);
					this.context.getContentResolver().insert(
							Uri.parse("content://sms/" + selectedFolder), values);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

}
