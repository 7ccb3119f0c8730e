// Stand-in for Google Mobile Ads' banner view. Ads are not rebuilt: nothing is fetched or
// shown, and the view stays GONE so it takes no room in its layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View here, where the library's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	/** Does nothing: no ad is requested. */
	public void setAdUnitId(String adUnitId) {
	}

	/** Does nothing: no ad is requested. */
	public void setAdSize(AdSize adSize) {
	}

	/** Does nothing: no ad is requested. */
	public void loadAd(AdRequest request) {
	}
}
