/*
 * Stand-in for the ad SDK's interstitial: the ad service is not rebuilt here, and there is no
 * network. It loads only when a test or run has put an ad's text in SERVED, later on the main
 * thread; showing it puts that text up as a toast, and uses it up.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
	public static final List<String> SERVED = new ArrayList<String>();
	private final Context context;
	private String ad;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!SERVED.isEmpty()) {
					ad = SERVED.get(0);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	/**
	 * A toast here; the SDK shows a full-screen ad.
	 */
	public void show() {
		Toast.makeText(context, ad, Toast.LENGTH_LONG).show();
		ad = null;
	}
}
