package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * folder is the id of the radio button choosing the inbox or sent folder.
	 */
	SMSActivity openWithMessage(String message, int folder) throws Exception {
		SMSActivity sms = WelcomeActivityTest.open(R.id.makeasms, SMSActivity.class);
		((EditText) sms.findViewById(R.id.txtmessage)).setText(message);
		sms.findViewById(folder).performClick();
		return sms;
	}

	ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/**
	 * Fires the alarm, checks the notification and the sound that plays, and answers the values
	 * written into the SMS folder.
	 */
	ContentValues arrive(ShadowAlarmManager.ScheduledAlarm alarm, Uri sound, String title, String text,
			String folder) throws Exception {
		// Registered before the alarm fires, so ShadowMediaPlayer can open the sound the receiver
		// plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// Keeps only the latest player created, which is the one the receiver started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(DataSource.toDataSource(app, sound), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		// Inserts on the app's resolver are recorded; exactly one is expected, aimed at the
		// folder's sms URI, and its values are returned for the caller's checks.
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(Uri.parse("content://sms/" + folder), rows.get(0).getUri());
		return rows.get(0).getContentValues();
	}

	@Test
	public void smsPickedFromContactsByDelayArrivesInInboxWithChosenSound() throws Exception {
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The contact's HAS_PHONE_NUMBER of 1 and the phone row let the screen find 5550123, which
		// the inserted address must match; DeviceRows ignores selection, so any contact id asked
		// gets that number.
		DeviceRows.put(contact, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER }, "7", "Carol", "1");
		DeviceRows.put(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, "5550123");
		Robolectric.setupContentProvider(DeviceRows.class, ContactsContract.AUTHORITY);
		Uri sound = Uri.parse("content://media/internal/audio/media/12");

		SMSActivity sms = openWithMessage("See you at 8", R.id.inboxradio);
		MainActivityTest.pick(sms, R.id.pickcontact, new Intent().setData(contact));
		assertEquals("Carol", ((EditText) sms.findViewById(R.id.entername)).getText().toString());
		MainActivityTest.pick(sms, R.id.selectringtone,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		// sbutton2 is expected to give a 15000 ms delay, as the trigger check shows.
		sms.findViewById(R.id.sbutton2).performClick();
		long now = System.currentTimeMillis();
		sms.findViewById(R.id.schedule).performClick();

		assertEquals("Message have been Scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 15000, alarm.triggerAtTime, 1000.0);

		ContentValues row = arrive(alarm, sound, "Carol", "See you at 8", "inbox");
		assertEquals("5550123", row.getAsString("address"));
		assertEquals("See you at 8", row.getAsString("body"));
	}

	/** Sets the screen's clock time to now plus the given minutes and answers that time. */
	static Calendar setClock(SMSActivity sms, int minutes) {
		// sbutton5 opens a TimePickerDialog, and its positive button sets the screen's clock time.
		sms.findViewById(R.id.sbutton5).performClick();
		Calendar picked = Calendar.getInstance();
		// A negative value gives an earlier time: -1 is a minute ago.
		picked.add(Calendar.MINUTE, minutes);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return picked;
	}

	@Test
	public void smsAtClockTimeArrivesInSentWithDefaultSound() throws Exception {
		// A clock time a minute ago is tomorrow's.
		SMSActivity early = openWithMessage("On my way", R.id.sentboxradio);
		((EditText) early.findViewById(R.id.enternumber)).setText("5550177");
		Calendar aMinuteAgo = setClock(early, -1);
		early.findViewById(R.id.schedule).performClick();
		// 24 * 60 * 60 * 1000 = 86400000 ms, one day, added to a time already past.
		assertEquals(aMinuteAgo.getTimeInMillis() + 24 * 60 * 60 * 1000, scheduledAlarm().triggerAtTime, 1000.0);

		SMSActivity sms = openWithMessage("On my way", R.id.sentboxradio);
		((EditText) sms.findViewById(R.id.enternumber)).setText("5550177");
		((EditText) sms.findViewById(R.id.entername)).setText("Dan");
		sms.findViewById(R.id.sbutton1).performClick();
		Calendar picked = setClock(sms, 1);
		// Setting a clock time unchecks the delay toggle chosen before, so the clock time decides
		// the trigger.
		assertFalse(((ToggleButton) sms.findViewById(R.id.sbutton1)).isChecked());
		// The clock button shows the picked time as zero-padded HH:mm, for example 09:05.
		assertEquals(String.format("%02d:%02d", picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)),
				CallScreensTest.text(sms, R.id.sbutton5));
		sms.findViewById(R.id.schedule).performClick();

		ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
		assertEquals(picked.getTimeInMillis(), alarm.triggerAtTime, 1000.0);
		// No sound was chosen, so the default notification sound is expected.
		ContentValues row = arrive(alarm, Settings.System.DEFAULT_NOTIFICATION_URI, "Dan", "On my way", "sent");
		assertEquals("5550177", row.getAsString("address"));
	}

	@Test
	public void smsWithSoundThatCantBeOpenedIsStillWritten() {
		// Sent straight to the receiver with DELETED, which has no media info here, so the sound
		// can't be opened; the row must still be inserted.
		app.sendBroadcast(new Intent(app, SMSBroadcastReceiver.class).putExtra("phonenumber", "5550177")
				.putExtra("message", "Hi").putExtra("folder", "inbox").putExtra("ringtoneUri", CallScreensTest.DELETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void refusalsAndDelayToggles() throws Exception {
		SMSActivity sms = WelcomeActivityTest.open(R.id.makeasms, SMSActivity.class);
		sms.findViewById(R.id.schedule).performClick();
		assertEquals("Please input phone number !", ShadowToast.getTextOfLatestToast());

		((EditText) sms.findViewById(R.id.enternumber)).setText("5550177");
		sms.findViewById(R.id.schedule).performClick();
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());

		// The delay toggles act as one set, the checked one in its _hover look.
		ToggleButton five = (ToggleButton) sms.findViewById(R.id.sbutton1);
		ToggleButton oneMin = (ToggleButton) sms.findViewById(R.id.sbutton4);
		five.performClick();
		oneMin.performClick();
		assertFalse(five.isChecked());
		assertTrue(oneMin.isChecked());
		// getCreatedFromResId shows which drawable each toggle loaded: the unchecked five-second
		// toggle is back on its plain drawable.
		assertEquals(R.drawable.btn_five_sec, shadowOf(five.getButtonDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_one_min_hover, shadowOf(oneMin.getButtonDrawable()).getCreatedFromResId());

		// Number and delay are set but no folder radio was clicked, so scheduling is refused with
		// the folder message and the screen stays open.
		sms.findViewById(R.id.schedule).performClick();
		assertEquals("please select a folder", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());
	}
}
