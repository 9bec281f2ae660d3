/*
 * Stand-in for the AdWhirl ad SDK, which cannot be had here: a plain empty FrameLayout in the
 * place of the ad banner, with only the constructor that AdsHelper calls. It shows no ads.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public AdWhirlLayout(Activity activity, String sdkKey) {
		super(activity);
	}
}
