/*
 * Wraps one AdMob interstitial built from the given context and reuses a single AdRequest for
 * every load. The constructor starts the first load. showAd displays the current ad and then loads
 * the next one, and loadAd lets an owner refresh it, as WelcomeActivity does in onResume.
 */
package com.taltazo.fakecaller.fakesms;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdManager {

	private InterstitialAd interstitialAd;
	AdRequest adRequest = new AdRequest.Builder().build();

	public InterstitialAdManager(Context context) {

		this.interstitialAd = new InterstitialAd(context);
		this.interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
		interstitialAd.loadAd(adRequest);

	}

	public final void loadAd() {
		interstitialAd.loadAd(adRequest);
	}

	public final void showAd() {
		interstitialAd.show();
		loadAd();
	}

}
