/*
 * Checks MainActivity from the welcome screen through to the ringing screen. The first test fills
 * every field, picks each extra through faked picker results and follows the alarm into
 * IncomingCallActivity and the answered intent. The second checks the two refusals. DeviceRows
 * serves the media store, so the photo's content URI resolves to a real PNG file.
 */
package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	final Context app = RuntimeEnvironment.getApplication();

	/** Clicks a picker's button and hands the activity what the picker answers. */
	static void pick(Activity activity, int button, Intent answer) {
		// The click records the picker's intent; receiveResult answers it with RESULT_OK under
		// that intent's request code, which onActivityResult switches on.
		activity.findViewById(button).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
	}

	@Test
	public void scheduledCallRingsWithItsCallerPhotoRingtoneAndVoices() throws Exception {
		File photo = new File(app.getCacheDir(), "caller.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 7 by 5 PNG, so the ringing screen's decoded photo can be checked by its
			// width.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri image = Uri.parse("content://media/external/images/media/3");
		// The DATA column maps the picked content URI to the file's path, which MainActivity turns
		// into a file: URI.
		DeviceRows.put(image, new String[] { MediaStore.Images.Media.DATA }, photo.getPath());
		Robolectric.setupContentProvider(DeviceRows.class, MediaStore.AUTHORITY);
		Uri ringtone = Uri.parse("content://media/internal/audio/media/4");
		Uri voice = Uri.parse("content://media/external/audio/media/9");

		MainActivity main = WelcomeActivityTest.open(R.id.makeacall, MainActivity.class);
		((EditText) main.findViewById(R.id.entername)).setText("Alice");
		((EditText) main.findViewById(R.id.enternumber)).setText("5550101");
		// sbutton2 selects the 15000 ms delay.
		main.findViewById(R.id.sbutton2).performClick();
		pick(main, R.id.selectphoto, new Intent().setData(image));
		pick(main, R.id.selectringtone, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		pick(main, R.id.browsevoice, new Intent().setData(voice));
		// Checking then unchecking the toggle records into recordedvoice.3gp in the files
		// directory and sets the recorded voice to that file's URI.
		main.findViewById(R.id.recordvoice).performClick();
		main.findViewById(R.id.recordvoice).performClick();
		// Taken just before scheduling; the trigger time is compared with a 1000 ms tolerance.
		long now = System.currentTimeMillis();
		main.findViewById(R.id.schedule).performClick();

		assertEquals("Call have been Scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 15000, alarm.triggerAtTime, 1000.0);

		// Firing the PendingIntent delivers the broadcast, and idle runs the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TelephonyManager.CALL_STATE_RINGING, ringing.getIntExtra("state", -1));
		assertEquals(ringtone.toString(), ringing.getStringExtra("ringtoneUri"));
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "recordedvoice.3gp")).toString(),
				ringing.getStringExtra("recordedvoice"));

		// This class registers no sounds beforehand, so the ringtone gets media info here before
		// the ringing screen plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo());
		IncomingCallActivity call = CallScreensTest.build(IncomingCallActivity.class, ringing);
		assertEquals("Alice", CallScreensTest.text(call, R.id.person_name));
		assertEquals("5550101", CallScreensTest.text(call, R.id.phone_number));
		ImageView photoView = (ImageView) call.findViewById(R.id.Person_photo);
		// A width of 7 shows that the photo was decoded from the chosen file.
		assertEquals(7, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth());

		call.findViewById(R.id.wait_answer).performClick();
		Intent answered = shadowOf(call).getNextStartedActivity();
		assertEquals(voice.toString(), answered.getStringExtra("browsevoice"));
		assertEquals(Uri.fromFile(photo).toString(), answered.getStringExtra("imageUri"));
	}

	@Test
	public void schedulingWithoutNumberOrDelayIsRefused() throws Exception {
		MainActivity main = WelcomeActivityTest.open(R.id.makeacall, MainActivity.class);
		// The number is checked before the delay: with neither set, the number's message shows.
		// With a number but no radio checked, delay stays 0 and no alarm is set.
		main.findViewById(R.id.schedule).performClick();
		assertEquals("Please input phone number !", ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.enternumber)).setText("5550101");
		main.findViewById(R.id.schedule).performClick();
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
