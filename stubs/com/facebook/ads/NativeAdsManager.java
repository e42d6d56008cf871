/*
 * Stand-in for the ad SDK's native ad loader: the ad service is not rebuilt here, and there is no
 * network. It serves only the ads that a test or run puts in SERVED, up to the count asked, later
 * on the main thread as a network answer would come; with none there, loading fails.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
	public static final List<NativeAd> SERVED = new ArrayList<NativeAd>();
	private final int count;
	private Listener listener;

	public NativeAdsManager(int count) {
		this.count = count;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (SERVED.isEmpty()) {
					listener.onAdError();
				} else {
					listener.onAdsLoaded(SERVED.subList(0, Math.min(count, SERVED.size())));
				}
			}
		});
	}

	public interface Listener {
		void onAdsLoaded(List<NativeAd> ads);

		void onAdError();
	}
}
