/*
 * Stand-in for the ad SDK's AdChoices view: the ad service is not rebuilt here. It labels an ad
 * row as an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
	public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
		super(context);
		setText("AdChoices");
	}
}
