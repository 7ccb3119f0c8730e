// Stand-in for Google Mobile Ads' banner sizes. Only a marker: no ad is ever shown.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no width or height here, unlike the library's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
