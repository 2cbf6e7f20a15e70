/*
 * Exercises the fake call under Robolectric, from the alarm's broadcast to the end of the answered
 * call. ring() sends the broadcast and returns the activity intent that the receiver started.
 * build() checks that intent's target and brings the screen up to resumed. deviceSounds registers
 * every sound the screens may open and collects each MediaPlayer shadow in creation order, so a
 * test reads the ringing screen's player at index 0 and the answered screen's voice at index 1.
 */
package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	/**
	 * RINGTONE, BROWSED and RECORDED get media info in deviceSounds; DELETED never does, which the
	 * last branch of callBranches uses as a sound that can't be opened.
	 */
	static final String RINGTONE = "content://media/internal/audio/media/4";
	static final String BROWSED = "content://media/external/audio/media/9";
	static final String RECORDED = "file:///data/recordedvoice.3gp";
	static final String DELETED = "content://media/external/audio/media/404";

	final Context app = RuntimeEnvironment.getApplication();
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void deviceSounds() {
		// ShadowMediaPlayer opens only data sources it has media info for. The system default
		// ringtone is included because a ring without ringtoneUri plays it, as the second test
		// checks.
		for (Uri sound : new Uri[] { Settings.System.DEFAULT_RINGTONE_URI, Uri.parse(RINGTONE),
				Uri.parse(BROWSED), Uri.parse(RECORDED) }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Sends the call's broadcast as MainActivity's alarm does and builds the screen that it starts. */
	Intent ring(String... extras) {
		// The state extra must be CALL_STATE_RINGING for the receiver to start a screen;
		// callBranches shows that a broadcast without extras starts nothing.
		Intent call = new Intent(app, IncommingCallReceiver.class)
				.putExtra("state", TelephonyManager.CALL_STATE_RINGING)
				.putExtra("name", "Bob").putExtra("phonenumber", "5550199");
		// extras holds key, value pairs, so ring("ringtoneUri", RINGTONE) adds one string extra;
		// an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			call.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(call);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver, so the
		// activity it starts is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T build(Class<T> type, Intent intent) {
		// buildActivity would build type from any intent, so this check makes a wrong target fail
		// here instead of passing unnoticed.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ringingCallShowsCallerPlaysRingtoneAndAnswers() {
		IncomingCallActivity call = build(IncomingCallActivity.class, ring("ringtoneUri", RINGTONE,
				"browsevoice", BROWSED, "imageUri", "file:///data/caller.png"));

		assertEquals("Bob", text(call, R.id.person_name));
		assertEquals("5550199", text(call, R.id.phone_number));
		ShadowMediaPlayer ringtone = players.get(0);
		assertEquals(DataSource.toDataSource(app, Uri.parse(RINGTONE)), ringtone.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
		// Later real call states ring it no more. The host registers the listener only after its
		// first callback, so here the first of them still reaches it once.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Drops the activity that the first state change started, so the null below shows that the
		// second change starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		call.onBackPressed();
		assertFalse(call.isFinishing());

		// Answering is expected to stop the ringtone, finish the ringing screen and start
		// IncommingCallPickActivity with the caller, voice and photo extras passed on unchanged.
		call.findViewById(R.id.wait_answer).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, ringtone.getState());
		assertTrue(call.isFinishing());
		Intent answered = shadowOf(call).getNextStartedActivity();
		assertEquals(IncommingCallPickActivity.class.getName(), answered.getComponent().getClassName());
		assertEquals("Bob", answered.getStringExtra("name"));
		assertEquals("5550199", answered.getStringExtra("phonenumber"));
		assertEquals(BROWSED, answered.getStringExtra("browsevoice"));
		assertEquals("file:///data/caller.png", answered.getStringExtra("imageUri"));
	}

	@Test
	public void answeredCallPlaysVoiceCountsSwitchesSpeakerAndEnds() throws Exception {
		// No ringtoneUri is given, so the ringing player is expected on the default ringtone, and
		// the recorded voice is the only voice.
		IncomingCallActivity call = build(IncomingCallActivity.class, ring("recordedvoice", RECORDED));
		assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
				players.get(0).getDataSource());
		call.findViewById(R.id.wait_answer).performClick();
		ActivityController<IncommingCallPickActivity> screen = Robolectric.buildActivity(
				IncommingCallPickActivity.class, shadowOf(call).getNextStartedActivity()).setup();
		IncommingCallPickActivity picked = screen.get();

		assertEquals("Bob", text(picked, R.id.nametext));
		assertEquals("5550199", text(picked, R.id.mobilenotext));
		ShadowMediaPlayer voice = players.get(1);
		assertEquals(DataSource.toDataSource(app, Uri.parse(RECORDED)), voice.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, voice.getState());

		// Waits in real time, then runs what the main looper has queued so the timer's updates
		// reach the view; after 2.5 s the text is expected to read 00:00:01.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:01", text(picked, R.id.timertext));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		picked.findViewById(R.id.btnspeaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		picked.findViewById(R.id.btnspeaker).performClick();
		assertFalse(audio.isSpeakerphoneOn());

		picked.findViewById(R.id.btnendcall).performClick();
		// END means the voice player was released, not only stopped.
		assertEquals(ShadowMediaPlayer.State.END, voice.getState());
		assertTrue(picked.isFinishing());

		// The ended call's screen stops counting.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Read after destroy and idle, so any update already queued is counted; 1.1 s exceeds one
		// second of the hh:mm:ss display, enough for another tick had counting gone on.
		String shown = text(picked, R.id.timertext);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(picked, R.id.timertext));
	}

	@Test
	public void callBranches() {
		// A broadcast without extras rings nothing.
		app.sendBroadcast(new Intent(app, IncommingCallReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Decline closes the ringing screen without answering.
		IncomingCallActivity call = build(IncomingCallActivity.class, ring("browsevoice", BROWSED,
				"recordedvoice", RECORDED));
		call.findViewById(R.id.wait_endcall).performClick();
		assertTrue(call.isFinishing());
		assertNull(shadowOf(call).getNextStartedActivity());

		// The browsed voice wins over the recorded one, and back ends the answered call.
		Intent answered = new Intent(call.getIntent()).setClass(app, IncommingCallPickActivity.class)
				.putExtra("name", "Bob");
		IncommingCallPickActivity picked = build(IncommingCallPickActivity.class, answered);
		// Index 1, because the declined screen's default ringtone took index 0.
		ShadowMediaPlayer voice = players.get(1);
		assertEquals(DataSource.toDataSource(app, Uri.parse(BROWSED)), voice.getDataSource());
		picked.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, voice.getState());
		assertTrue(picked.isFinishing());

		// A ring that the screen's turning off has silenced still answers.
		IncomingCallActivity dark = Robolectric.buildActivity(IncomingCallActivity.class, ring("ringtoneUri", RINGTONE))
				.setup().pause().stop().get();
		// Answering after pause and stop still finishes the screen and starts the answered one
		// with the caller's name.
		dark.findViewById(R.id.wait_answer).performClick();
		assertTrue(dark.isFinishing());
		assertEquals("Bob", shadowOf(dark).getNextStartedActivity().getStringExtra("name"));

		// Sounds that can't be opened ring and answer silently.
		IncomingCallActivity silent = build(IncomingCallActivity.class, ring("ringtoneUri", DELETED,
				"browsevoice", DELETED));
		assertEquals("Bob", text(silent, R.id.person_name));
		silent.findViewById(R.id.wait_answer).performClick();
		IncommingCallPickActivity quiet = build(IncommingCallPickActivity.class, shadowOf(silent).getNextStartedActivity());
		assertEquals("Bob", text(quiet, R.id.nametext));
	}
}
