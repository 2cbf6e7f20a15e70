// Stand-in for the AdMob SDK's AdSize: the ad service is not part of this build.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
