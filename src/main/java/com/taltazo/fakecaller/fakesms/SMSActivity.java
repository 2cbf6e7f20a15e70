/*
 * Collects a sender name, number, message body, target folder, notification sound and delivery
 * time, then schedules a one-shot alarm that broadcasts these as extras to SMSBroadcastReceiver.
 * onClick handles each button. The four fixed-delay toggles act as a single-choice group, and the
 * time button opens a picker whose listener stores hour and minute. The contact and ringtone
 * buttons start pickers whose results return to onActivityResult under request codes 1 and 2.
 * Chartboost gets each lifecycle call, and the AdMob banner and interstitial are created in
 * onCreate.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SMSActivity extends Activity implements View.OnClickListener {

	/**
	 * Absolute trigger time in epoch milliseconds, computed only when the schedule button passes
	 * validation.
	 */
	Long scheduledTimeMillis;

	EditText nameInput;
	EditText numberInput;
	EditText messageInput;
	RadioGroup folderGroup;
	RadioButton selectedFolderButton;
	RadioButton inboxRadio;
	RadioButton sentRadio;

	private Button setTimeButton, scheduleButton, ringtoneButton;

	private ToggleButton fiveSecToggle, fifteenSecToggle, thirtySecToggle,
			oneMinToggle;

	private ImageButton pickContactButton;

	/**
	 * Hour (0 to 23) and minute for a custom time. They start at the current time and are replaced
	 * by the time picker.
	 */
	private int hour;
	private int minute;
	private String phoneNumber;
	private String contactName;
	/**
	 * Set when the time button is pressed, before the user picks anything, so cancelling the
	 * picker still counts as a set time with the current hour and minute. A checked delay toggle
	 * still wins, because toggles are tested first.
	 */
	private boolean customTimeSet;

	/**
	 * Stays null until the ringtone picker returns a sound, then goes to the receiver as a string
	 * extra.
	 */
	public Uri ringtoneUri;

	InterstitialAdManager interstitialAds;
	BannerAdManager bannerAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);

		customTimeSet = false;

		nameInput = (EditText) findViewById(R.id.entername);
		numberInput = (EditText) findViewById(R.id.enternumber);
		messageInput = (EditText) findViewById(R.id.txtmessage);
		folderGroup = (RadioGroup) findViewById(R.id.radgroup1);
		inboxRadio = (RadioButton) findViewById(R.id.inboxradio);
		sentRadio = (RadioButton) findViewById(R.id.sentboxradio);

		fiveSecToggle = (ToggleButton) findViewById(R.id.sbutton1);
		fifteenSecToggle = (ToggleButton) findViewById(R.id.sbutton2);
		thirtySecToggle = (ToggleButton) findViewById(R.id.sbutton3);
		oneMinToggle = (ToggleButton) findViewById(R.id.sbutton4);

		scheduleButton = (Button) findViewById(R.id.schedule);
		setTimeButton = (Button) findViewById(R.id.sbutton5);

		pickContactButton = (ImageButton) findViewById(R.id.pickcontact);

		ringtoneButton = (Button) findViewById(R.id.selectringtone);
		ringtoneButton.setOnClickListener(this);

		scheduleButton.setOnClickListener(this);
		setTimeButton.setOnClickListener(this);
		setTimeButton.setPressed(false);
		fiveSecToggle.setOnClickListener(this);
		fifteenSecToggle.setOnClickListener(this);
		thirtySecToggle.setOnClickListener(this);
		oneMinToggle.setOnClickListener(this);
		pickContactButton.setOnClickListener(this);

		// default time for the picker is now
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

		// Initialize the Chartboost SDK
		Chartboost.startWithAppId(this, getResources().getString(R.string.CHARTBOOST_APP_ID), getResources().getString(R.string.CHARTBOOST_APP_SIGNATURE));
				
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);

		// Create and load the interstitial ad
		interstitialAds = new InterstitialAdManager(this);

		// Create and load the banner ad
		bannerAds = new BannerAdManager(this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		Chartboost.onStart(this);

		// Asks Chartboost for an interstitial at the Default location each time the screen becomes
		// visible.
		Chartboost.showInterstitial("Default");

	}

	@Override
	protected void onResume() {

		Chartboost.onResume(this);

		super.onResume();
	}

	@Override
	protected void onPause() {

		Chartboost.onPause(this);

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onDestroy() {

		Chartboost.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (!Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		// When a delay toggle becomes checked, it gets its highlighted drawable and unchecks and
		// resets the other three, so at most one delay is checked. Unchecking a toggle changes
		// nothing else.
		if (v == fiveSecToggle) {
			if (fiveSecToggle.isChecked()) {
				fiveSecToggle.setButtonDrawable(R.drawable.btn_five_sec_hover);
				fifteenSecToggle.setButtonDrawable(R.drawable.btn_fifteen_sec);
				thirtySecToggle.setButtonDrawable(R.drawable.btn_thirty_sec);
				oneMinToggle.setButtonDrawable(R.drawable.btn_one_min);
				fifteenSecToggle.setChecked(false);
				thirtySecToggle.setChecked(false);
				oneMinToggle.setChecked(false);

			}

		} else if (v == fifteenSecToggle) {
			if (fifteenSecToggle.isChecked()) {
				fifteenSecToggle
						.setButtonDrawable(R.drawable.btn_fifteen_sec_hover);
				fiveSecToggle.setButtonDrawable(R.drawable.btn_five_sec);
				thirtySecToggle.setButtonDrawable(R.drawable.btn_thirty_sec);
				oneMinToggle.setButtonDrawable(R.drawable.btn_one_min);
				fiveSecToggle.setChecked(false);
				thirtySecToggle.setChecked(false);
				oneMinToggle.setChecked(false);

			}

		} else if (v == thirtySecToggle) {
			if (thirtySecToggle.isChecked()) {
				thirtySecToggle
						.setButtonDrawable(R.drawable.btn_thirty_sec_hover);
				fiveSecToggle.setButtonDrawable(R.drawable.btn_five_sec);
				fifteenSecToggle.setButtonDrawable(R.drawable.btn_fifteen_sec);
				oneMinToggle.setButtonDrawable(R.drawable.btn_one_min);
				fiveSecToggle.setChecked(false);
				fifteenSecToggle.setChecked(false);
				oneMinToggle.setChecked(false);

			}

		} else if (v == oneMinToggle) {
			if (oneMinToggle.isChecked()) {
				oneMinToggle.setButtonDrawable(R.drawable.btn_one_min_hover);
				fiveSecToggle.setButtonDrawable(R.drawable.btn_five_sec);
				fifteenSecToggle.setButtonDrawable(R.drawable.btn_fifteen_sec);
				thirtySecToggle.setButtonDrawable(R.drawable.btn_thirty_sec);
				fiveSecToggle.setChecked(false);
				fifteenSecToggle.setChecked(false);
				thirtySecToggle.setChecked(false);
			}

		}

		else if (v == setTimeButton) {

			// Clears all four delay toggles so scheduling falls through to the custom time, then
			// opens dialog id 0 from onCreateDialog.
			fifteenSecToggle.setButtonDrawable(R.drawable.btn_fifteen_sec);
			fiveSecToggle.setButtonDrawable(R.drawable.btn_five_sec);
			thirtySecToggle.setButtonDrawable(R.drawable.btn_thirty_sec);
			oneMinToggle.setButtonDrawable(R.drawable.btn_one_min);
			fiveSecToggle.setChecked(false);
			fifteenSecToggle.setChecked(false);
			thirtySecToggle.setChecked(false);
			oneMinToggle.setChecked(false);

			customTimeSet = true;

			showDialog(0);

		}

		else if (v == pickContactButton) {

			// The picked contact comes back to onActivityResult under request code 1.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
		}

		else if (v == ringtoneButton) {
			// Lists notification sounds with no entry preselected; the pick returns under request
			// code 2.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select a Ringtone");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Parcelable) null);
			startActivityForResult(intent, 2);

		}

		else if (v == scheduleButton) {
			
			// The interstitial is shown on every press, before any input is checked, and the next
			// one starts loading straight after.
			interstitialAds.showAd();

			phoneNumber = numberInput.getText().toString();
			contactName = nameInput.getText().toString();

			// Checks run in order: phone number, then some delay or custom time, then a folder.
			// Only the first failing check is reported.
			if (phoneNumber.length() == 0) {
				Toast.makeText(SMSActivity.this,
						"Please input phone number !", Toast.LENGTH_SHORT)
						.show();
			}

			else if (!fiveSecToggle.isChecked() && !fifteenSecToggle.isChecked()
					&& !thirtySecToggle.isChecked()
					&& !oneMinToggle.isChecked() && !customTimeSet) {
				Toast.makeText(SMSActivity.this, "Please set time !",
						Toast.LENGTH_SHORT).show();
			}

			else {

				if (fiveSecToggle.isChecked()) {
					// Fixed delays are added to the current time: 5000, 15000, 30000 or 60000 ms.
					scheduledTimeMillis = new GregorianCalendar().getTimeInMillis() + 5000;
				} else if (fifteenSecToggle.isChecked()) {
					scheduledTimeMillis = new GregorianCalendar().getTimeInMillis() + 15000;

				} else if (thirtySecToggle.isChecked()) {
					scheduledTimeMillis = new GregorianCalendar().getTimeInMillis() + 30000;

				} else if (oneMinToggle.isChecked()) {
					scheduledTimeMillis = new GregorianCalendar().getTimeInMillis() + 60000;

				} else {
					long currentTimeMillis = new GregorianCalendar().getTimeInMillis();

					Date date = Calendar.getInstance().getTime();
					// Seconds since midnight from hours and minutes only, so current seconds are
					// dropped. Example: now 14:30 is 52200 s, picked 14:45 is 53100 s, offset 900
					// s, alarm at now + 900000 ms. A picked time earlier than now is tomorrow's, a
					// day later.
					int currentHourSeconds = date.getHours() * 60 * 60;
					int currentMinuteSeconds = date.getMinutes() * 60;
					int currentSeconds = currentHourSeconds + currentMinuteSeconds;

					int selectedHourSeconds = hour * 60 * 60;
					int selectedMinuteSeconds = minute * 60;
					int selectedSeconds = selectedHourSeconds + selectedMinuteSeconds;
					int diffSeconds = selectedSeconds - currentSeconds;
					if (diffSeconds < 0)
						diffSeconds += 24 * 60 * 60;
					// The largest offset is 23 h 59 min, which is 86340 s or 86340000 ms, well
					// inside int range. An equal picked and current minute gives offset 0, so the
					// alarm is set for the current instant.
					int diffMillis = diffSeconds * 1000;
					scheduledTimeMillis = currentTimeMillis + diffMillis;

				}

				boolean success;

				// Only the inbox and sent buttons count. With none checked the group returns -1
				// and the default branch rejects it.
				switch (folderGroup.getCheckedRadioButtonId()) {
				case R.id.inboxradio:
					success = true;
					break;
				case R.id.sentboxradio:
					success = true;
					break;

				default:
					// If no folder selected
					success = false;
					break;
				}

				if (success) {

					selectedFolderButton = (RadioButton) findViewById(folderGroup.getCheckedRadioButtonId());

					Intent alarmIntent = new Intent(this, SMSBroadcastReceiver.class);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmIntent.putExtra("phonenumber", phoneNumber);
					alarmIntent.putExtra("name", contactName);
					alarmIntent.putExtra("message", messageInput.getText().toString());
					alarmIntent.putExtra("folder", selectedFolderButton.getText().toString());
					if (ringtoneUri!= null) {
						alarmIntent.putExtra("ringtoneUri", ringtoneUri.toString());
					}

					// RTC_WAKEUP fires at the wall-clock time even if the device sleeps. Request
					// code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time with
					// its extras replaced, so a new schedule replaces an earlier pending one.
					am.set(AlarmManager.RTC_WAKEUP, scheduledTimeMillis,
							PendingIntent.getBroadcast(this, 1, alarmIntent,
									PendingIntent.FLAG_UPDATE_CURRENT));
					Toast.makeText(SMSActivity.this,
							"Message have been Scheduled", Toast.LENGTH_SHORT)
							.show();
					// Closes the screen only after the alarm is set; on a failed check the
					// activity stays open.
					finish();

				}

				else {
					Toast.makeText(SMSActivity.this, "please select a folder",
							Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	/**
	 * Stores the picked time in 24-hour form and shows it on the time button as HH:MM; for
	 * example, 9 and 5 give 09:05.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			hour = hourOfDay;
			minute = minuteOfHour;

			setTimeButton.setText(new StringBuilder()
					.append(pad(hour))
					.append(":")
					.append(pad(minute)));
		}
		
	};

	/**
	 * Values below 10 get a leading zero: 7 gives 07, while 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Opens at the stored hour and minute in 12-hour display mode. showDialog keeps the
			// built dialog, so this runs only on first use.
			return new TimePickerDialog(this, timeSetListener, hour, minute,
					false);

		}

		// Any other id gets no dialog.
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another code and leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:

				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				// Queries the picked contact's own URI and writes each row's display name into the
				// name field.
				Cursor cur = cr.query(contactData, null, null, null, null);
				if (cur.getCount() > 0) {// some result has been found
					while (cur.moveToNext()) {
						String id = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						nameInput.setText(name);// set name in entry
						// HAS_PHONE_NUMBER is read as a string and parsed; phone rows are looked
						// up by contact id only when it is above 0.
						if (Integer
								.parseInt(cur.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							Cursor pCur = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id },
											null);
							// Each number overwrites the field, so with several numbers the last
							// row's number remains.
							while (pCur.moveToNext()) {
								String contactNumber = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								numberInput.setText(contactNumber);// set phone
																	// in edittext
							}
							pCur.close();
						}

					}

				}
				cur.close();
				break;
			case 2:
				// The chosen URI is kept even if the title lookup below fails. A failure only
				// leaves the button text unchanged.
				ringtoneUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				if (ringtoneUri != null) {
					try {
						Ringtone rt = RingtoneManager.getRingtone(this,
								ringtoneUri);
						ringtoneButton.setText(rt.getTitle(this));
					} catch (Exception e) {

					}

				}
			}

		}
	}
}
