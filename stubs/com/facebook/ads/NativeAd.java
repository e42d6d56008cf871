/*
 * Stand-in for the ad SDK's native ad: the ad service is not rebuilt here. It holds what a test or
 * run hands to NativeAdsManager.SERVED.
 */
package com.facebook.ads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {
	private final String title;
	private final String socialContext;
	private final String callToAction;
	private final Image icon;

	public NativeAd(String title, String socialContext, String callToAction, Image icon) {
		this.title = title;
		this.socialContext = socialContext;
		this.callToAction = callToAction;
		this.icon = icon;
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdSocialContext() {
		return socialContext;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public Image getAdIcon() {
		return icon;
	}

	/** A stand-in ad's image is at hand already, so it is shown at once. */
	public static void downloadAndDisplayImage(Image image, ImageView view) {
		view.setImageBitmap(image.bitmap);
	}

	/** The service would open the ad on a click; the stand-in has nothing to open. */
	public void registerViewForInteraction(View view, List<View> clickableViews) {
	}

	public static class Image {
		final Bitmap bitmap;

		public Image(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
}
