/*
 * Turns a broadcast into the fake ringing screen. onReceive stores the intent, context and extras
 * in fields and, when extras exist, registers the phone-state listener. That listener's first
 * callback reads caller data from the stored extras, starts IncomingCallActivity when the "state"
 * extra says ringing, and then unregisters itself. The fields carry data from onReceive to that
 * later callback.
 */
package com.taltazo.fakecaller.fakesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncommingCallReceiver extends BroadcastReceiver {

	private Context context;
	private Intent intent;
	private String phoneNumber;
	private String callerName;
	private Bundle extras;
	private Uri ringtoneUri;
	private Uri recordedUri;
	private Uri browseUri;

	/**
	 * Registering for call state triggers a callback with the current state, so this runs soon
	 * after onReceive even when no real call exists.
	 */
	private final PhoneStateListener stateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String number) {

			// The "state" extra decides, not the callback's argument; when it is absent getInt
			// returns 0, which is CALL_STATE_IDLE, and no screen opens.
			int ringerStatus = extras.getInt("state");
			phoneNumber = extras.getString("phonenumber");
			callerName = extras.getString("name");

			// The URI fields are assigned only here, so a missing extra leaves any earlier value
			// in place.
			if (extras.getString("ringtoneUri") != null) {

				ringtoneUri = Uri.parse(extras.getString("ringtoneUri"));
			}
			if (extras.getString("recordedvoice") != null) {

				recordedUri = Uri.parse(extras.getString("recordedvoice"));
			}
			if (extras.getString("browsevoice") != null) {

				browseUri = Uri.parse(extras.getString("browsevoice"));
			}

			switch (ringerStatus) {

			case TelephonyManager.CALL_STATE_RINGING: {
				Intent intent = new Intent(context, IncomingCallActivity.class);
				// All original extras are copied first, then the "name1" and "number1" keys that
				// IncomingCallActivity reads are added.
				intent.putExtras(IncommingCallReceiver.this.intent);
				intent.putExtra("name1", callerName);
				intent.putExtra("number1", phoneNumber);

				if (recordedUri != null)
					intent.putExtra("recordedvoice", recordedUri.toString());
				if (ringtoneUri != null)
					intent.putExtra("ringtoneUri", ringtoneUri.toString());
				if (browseUri != null)
					intent.putExtra("browsevoice", browseUri.toString());

				// NEW_TASK is needed because a receiver's context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				context.startActivity(intent);
				break;
			}
			}
			// One callback is all the fake call needs: later real call states must not ring it again.
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this,
					PhoneStateListener.LISTEN_NONE);
			super.onCallStateChanged(ringerStatus, number);
		}
	};

	public void onReceive(Context context, Intent intent) {

		this.intent = intent;
		this.context = context;
		final TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		extras = intent.getExtras();
		// When the broadcast has no extras nothing is registered, so no screen opens.
		if (extras != null) {
			phoneManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}
}
