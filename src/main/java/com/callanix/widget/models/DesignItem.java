package com.callanix.widget.models;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One widget design: its entries of the five design arrays, whether it is locked, and its font,
 * loaded from the app's assets under the designFont name.
 */
public class DesignItem {
	public String designFont;
	public String designColor;
	public String designBackgroundPrefix;
	public String designImgMask;
	public String designImgPrefix;
	public boolean isLocked;
	public Typeface font;

	public DesignItem(Context context, String designFont, String designColor,
			String designBackgroundPrefix, String designImgMask,
			String designImgPrefix, boolean isLocked) {
		this.designFont = designFont;
		this.designColor = designColor;
		this.designBackgroundPrefix = designBackgroundPrefix;
		this.designImgMask = designImgMask;
		this.designImgPrefix = designImgPrefix;
		this.isLocked = isLocked;
		// Read once here, so rows reuse this Typeface; designFont must be an asset path, else
		// building the item fails.
		font = Typeface.createFromAsset(context.getAssets(), designFont);
	}
}
