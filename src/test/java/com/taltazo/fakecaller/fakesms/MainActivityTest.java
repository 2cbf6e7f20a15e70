package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The device's media store, holding one image file that the test wrote. */
	public static class Images extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void scheduledCallRingsWithItsCallerPhotoRingtoneAndVoices() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "caller.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Images.path = photo.getPath();
		Robolectric.setupContentProvider(Images.class, "media");
		Uri ringtone = Uri.parse("content://media/internal/audio/media/4");
		Uri voice = Uri.parse("content://media/external/audio/media/9");

		MainActivity main = WelcomeActivityTest.open(R.id.makeacall, MainActivity.class);
		((EditText) main.findViewById(R.id.entername)).setText("Alice");
		((EditText) main.findViewById(R.id.enternumber)).setText("5550101");
		main.findViewById(R.id.sbutton2).performClick();
		main.findViewById(R.id.selectphoto).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		main.findViewById(R.id.selectringtone).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		main.findViewById(R.id.browsevoice).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.RESULT_OK,
				new Intent().setData(voice));
		main.findViewById(R.id.recordvoice).performClick();
		main.findViewById(R.id.recordvoice).performClick();
		long now = System.currentTimeMillis();
		main.findViewById(R.id.schedule).performClick();

		assertEquals("Call have been Scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 15000, alarm.triggerAtTime, 1000);

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IncomingCallActivity.class.getName(), ringing.getComponent().getClassName());
		assertEquals(TelephonyManager.CALL_STATE_RINGING, ringing.getIntExtra("state", -1));
		assertEquals(ringtone.toString(), ringing.getStringExtra("ringtoneUri"));
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "recordedvoice.3gp")).toString(),
				ringing.getStringExtra("recordedvoice"));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo());
		IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();
		assertEquals("Alice", ((TextView) call.findViewById(R.id.person_name)).getText().toString());
		assertEquals("5550101", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());
		ImageView photoView = (ImageView) call.findViewById(R.id.Person_photo);
		assertEquals(7, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth());

		call.findViewById(R.id.wait_answer).performClick();
		Intent answered = shadowOf(call).getNextStartedActivity();
		assertEquals("Alice", answered.getStringExtra("name"));
		assertEquals("5550101", answered.getStringExtra("phonenumber"));
		assertEquals(voice.toString(), answered.getStringExtra("browsevoice"));
		assertEquals(Uri.fromFile(photo).toString(), answered.getStringExtra("imageUri"));
	}

	@Test
	public void schedulingWithoutNumberOrDelayIsRefused() throws Exception {
		MainActivity main = WelcomeActivityTest.open(R.id.makeacall, MainActivity.class);
		main.findViewById(R.id.schedule).performClick();
		assertEquals("Please input phone number !", ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.enternumber)).setText("5550101");
		main.findViewById(R.id.schedule).performClick();
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
