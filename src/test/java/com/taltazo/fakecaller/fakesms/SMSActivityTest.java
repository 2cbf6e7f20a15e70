package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	/** The device's contacts: contact 7, Carol, with the number 5550123. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (args[0].equals("7")) {
					phones.addRow(new Object[] { "5550123" });
				}
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contacts.addRow(new Object[] { "7", "Carol", "1" });
			return contacts;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	final Context app = RuntimeEnvironment.getApplication();

	SMSActivity openWithMessage(String message, int folder) throws Exception {
		SMSActivity sms = WelcomeActivityTest.open(R.id.makeasms, SMSActivity.class);
		((EditText) sms.findViewById(R.id.txtmessage)).setText(message);
		sms.findViewById(folder).performClick();
		return sms;
	}

	ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/** Fires the alarm and answers the notification, the sound that played and the row written. */
	Object[] arrive(ShadowAlarmManager.ScheduledAlarm alarm, Uri sound) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(DataSource.toDataSource(app, sound), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		return new Object[] { shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1), rows.get(0) };
	}

	@Test
	public void smsPickedFromContactsByDelayArrivesInInboxWithChosenSound() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Uri sound = Uri.parse("content://media/internal/audio/media/12");
		SMSActivity sms = openWithMessage("See you at 8", R.id.inboxradio);
		sms.findViewById(R.id.pickcontact).performClick();
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivity(), SMSActivity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Carol", ((EditText) sms.findViewById(R.id.entername)).getText().toString());
		assertEquals("5550123", ((EditText) sms.findViewById(R.id.enternumber)).getText().toString());
		sms.findViewById(R.id.selectringtone).performClick();
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivity(), SMSActivity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		sms.findViewById(R.id.sbutton2).performClick();
		long now = System.currentTimeMillis();
		sms.findViewById(R.id.schedule).performClick();

		assertEquals("Message have been Scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 15000, alarm.triggerAtTime, 1000);

		Object[] arrived = arrive(alarm, sound);
		Notification notification = (Notification) arrived[0];
		assertEquals("Carol", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("See you at 8", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowContentResolver.InsertStatement row = (ShadowContentResolver.InsertStatement) arrived[1];
		assertEquals(Uri.parse("content://sms/inbox"), row.getUri());
		assertEquals("5550123", row.getContentValues().getAsString("address"));
		assertEquals("See you at 8", row.getContentValues().getAsString("body"));
	}

	@Test
	public void smsAtClockTimeArrivesInSentWithDefaultSound() throws Exception {
		SMSActivity sms = openWithMessage("On my way", R.id.sentboxradio);
		((EditText) sms.findViewById(R.id.enternumber)).setText("5550177");
		sms.findViewById(R.id.sbutton1).performClick();
		sms.findViewById(R.id.sbutton5).performClick();
		assertFalse(((ToggleButton) sms.findViewById(R.id.sbutton1)).isChecked());
		// A minute from now, or before it just before midnight: the picked clock time of today.
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.MINUTE, picked.get(Calendar.HOUR_OF_DAY) == 23 && picked.get(Calendar.MINUTE) == 59 ? -1 : 1);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(String.format("%02d:%02d", picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)),
				((Button) sms.findViewById(R.id.sbutton5)).getText().toString());
		sms.findViewById(R.id.schedule).performClick();

		ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
		assertEquals(picked.getTimeInMillis(), alarm.triggerAtTime, 1000);
		Object[] arrived = arrive(alarm, Settings.System.DEFAULT_NOTIFICATION_URI);
		assertEquals("On my way", ((Notification) arrived[0]).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowContentResolver.InsertStatement row = (ShadowContentResolver.InsertStatement) arrived[1];
		assertEquals(Uri.parse("content://sms/sent"), row.getUri());
		assertEquals("5550177", row.getContentValues().getAsString("address"));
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
		assertEquals(R.drawable.btn_five_sec, shadowOf(five.getButtonDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_one_min_hover, shadowOf(oneMin.getButtonDrawable()).getCreatedFromResId());

		sms.findViewById(R.id.schedule).performClick();
		assertEquals("please select a folder", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());
	}
}
