/*
 * Checks the launcher screen and its two buttons. launch() starts whatever activity the manifest's
 * launcher intent names, and open() clicks one of its buttons and builds the next screen. The
 * other test classes reach MainActivity and SMSActivity only through open(), so each of them also
 * checks the interstitial toast.
 */
package com.taltazo.fakecaller.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** Starts the activity that the manifest's launcher intent names, as the device's launcher does. */
	static Activity launch() throws Exception {
		// Reads the launcher activity from the package manager rather than naming a class, so a
		// changed manifest entry shows up here.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.taltazo.fakecaller.fakesms");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks one of the welcome screen's buttons and builds the screen that it starts. */
	static <T extends Activity> T open(int buttonId, Class<T> type) throws Exception {
		Activity welcome = launch();
		welcome.findViewById(buttonId).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Each button click is expected to show a toast reading Interstitial ad before the next
		// screen is built.
		assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void launcherOpensWelcomeWithButtonsAndBanner() throws Exception {
		Activity welcome = launch();

		assertTrue(welcome instanceof WelcomeActivity);
		assertTrue(welcome.findViewById(R.id.makeacall) instanceof ImageButton);
		assertTrue(welcome.findViewById(R.id.makeasms) instanceof ImageButton);
		LinearLayout banner = (LinearLayout) welcome.findViewById(R.id.bannerAd);
		// The banner container is expected to hold an AdView as its first child.
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void callButtonOpensCallSetupAndShowsInterstitial() throws Exception {
		assertTrue(open(R.id.makeacall, MainActivity.class).findViewById(R.id.schedule) != null);
	}

	@Test
	public void smsButtonOpensSmsSetupAndShowsInterstitial() throws Exception {
		assertTrue(open(R.id.makeasms, SMSActivity.class).findViewById(R.id.txtmessage) != null);
	}
}
