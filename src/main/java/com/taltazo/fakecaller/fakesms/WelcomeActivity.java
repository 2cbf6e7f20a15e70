/*
 * Start screen with two image buttons that open MainActivity or SMSActivity, each press followed
 * by an AdMob interstitial. It owns a banner and an interstitial from the ad manager classes. It
 * forwards each lifecycle call to Chartboost and pauses, resumes and destroys the banner's AdView
 * alongside.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	private ImageButton makeCallButton, makeSmsButton;

	InterstitialAdManager interstitialAds;
	BannerAdManager bannerAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		makeCallButton = (ImageButton) findViewById(R.id.makeacall);
		makeSmsButton = (ImageButton) findViewById(R.id.makeasms);

		makeCallButton.setOnClickListener(this);
		makeSmsButton.setOnClickListener(this);

		// Built after setContentView, because the banner needs the layout to find its container.
		interstitialAds = new InterstitialAdManager(this);

		bannerAds = new BannerAdManager(this);

		// Initialize the Chartboost SDK
		Chartboost.startWithAppId(this, getResources().getString(R.string.CHARTBOOST_APP_ID), getResources().getString(R.string.CHARTBOOST_APP_SIGNATURE));

		Chartboost.setLoggingLevel(CBLogging.Level.ALL);

		Chartboost.onCreate(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Chartboost.onStart(this);

		// Asks Chartboost for an interstitial at the Default location whenever this screen becomes
		// visible.
		Chartboost.showInterstitial("Default");

	}

	@Override
	protected void onResume() {
		super.onResume();

		Chartboost.onResume(this);

		// Reloads the AdMob interstitial each time the screen returns to the front.
		interstitialAds.loadAd();

		if (bannerAds.adView != null) {
			bannerAds.adView.resume();
		}

	}

	@Override
	public void onPause() {

		if (bannerAds.adView != null) {
			bannerAds.adView.pause();
		}

		Chartboost.onPause(this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Chartboost.onDestroy(this);

		// Destroy the AdView.
		if (bannerAds.adView != null) {

			bannerAds.adView.destroy();

		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Intent i;
		if (v == makeCallButton) {
			
			// Starts the next screen first, then shows the interstitial, which also begins loading
			// another.
			i = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(i);
			interstitialAds.showAd();

		} else if (v == makeSmsButton) {
			
			i = new Intent(WelcomeActivity.this, SMSActivity.class);
			startActivity(i);
			interstitialAds.showAd();

		}

	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (!Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
