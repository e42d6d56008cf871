package com.callanix.widget.helpers;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ads of one screen: native ads for the design list and an interstitial that is shown
 * at chosen actions, such as leaving the screen or setting a design.
 */
public class AdHelper {
	/** Reloads only the interstitial, not the native ads. */
	public static final String ACTION_AD_ONLY = "adOnly";
	/**
	 * Only one helper lives at a time; asking with another activity drops the old one with its
	 * ads.
	 */
	private static AdHelper instance;
	private final Activity activity;
	private ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();
	private InterstitialAd interstitialAd;

	private AdHelper(Activity activity) {
		this.activity = activity;
	}

	/** Returns the helper of this activity; a new activity gets a new helper. */
	public static AdHelper getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new AdHelper(activity);
		}
		return instance;
	}

	/** Asks for count native ads and tells listener whether they loaded. */
	public void initializeNativeAds(int count, final AdsListener listener) {
		NativeAdsManager manager = new NativeAdsManager(count);
		manager.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded(List<NativeAd> ads) {
				// Copied, so later changes to the list the manager handed over don't reach
				// nativeAds.
				nativeAds = new ArrayList<NativeAd>(ads);
				listener.nativeLoaded();
			}

			@Override
			public void onAdError() {
				listener.nativeFailed();
			}
		});
		manager.loadAds();
	}

	/**
	 * Empty until the first load succeeds; a new load replaces the list rather than adding to it.
	 */
	public ArrayList<NativeAd> getNativeAds() {
		return nativeAds;
	}

	/** ACTION_AD_ONLY, the one action there is, loads an interstitial when none is loaded. */
	public void onReload(String action) {
		if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.loadAd();
		}
	}

	/** Shows the loaded interstitial, if any: every action shows the same one, and showing uses it up. */
	public void showInterstitialForActionName(String actionName) {
		// Before the load finishes this does nothing, and actionName is not read.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	public interface AdsListener {
		public void nativeLoaded();

		public void nativeFailed();
	}
}
