// Stand-in for the Chartboost SDK's logging levels: the ad service is not part of this build.
package com.chartboost.sdk.Libraries;

public final class CBLogging {

	public enum Level {
		ALL
	}
}
