/*
 * Builds a standard-size AdMob banner, adds it to the activity's LinearLayout with id bannerAd and
 * starts loading an ad at once. The activity must have called setContentView first, or the
 * container lookup finds nothing. The public adView lets the owning activity pause, resume and
 * destroy the banner.
 */
package com.taltazo.fakecaller.fakesms;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerAdManager {

	public AdView adView; 
	LinearLayout bannerContainer;

	public BannerAdManager(Activity activity) {
		
		this.adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		this.adView.setAdUnitId(activity.getString(R.string.ADMOB_BANNER_ADUNIT_ID));
		bannerContainer = (LinearLayout) activity.findViewById(R.id.bannerAd);
		bannerContainer.addView(adView);

		AdRequest bannerAdRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);

	}
}
