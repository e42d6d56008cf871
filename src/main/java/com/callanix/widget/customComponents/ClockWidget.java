package com.callanix.widget.customComponents;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.callanix.widget.R;

import java.util.Date;

/**
 * The home-screen clock widget. It draws the design that AllDesignsActivity stored in "MyPrefs"
 * (the first design of the arrays until one is chosen) and keeps "widgetactive" true while any
 * widget is placed.
 */
public class ClockWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// These keys must match the ones the designs screen writes; "designColorMaxPrefix" holds
		// the mask.
		SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		Resources res = context.getResources();
		String font = sharedPreferences.getString("fontName",
				res.getStringArray(R.array.designFont)[0]);
		String color = sharedPreferences.getString("designColor",
				res.getStringArray(R.array.designColor)[0]);
		String bgPrefix = sharedPreferences.getString("designBGPrefix",
				res.getStringArray(R.array.designBackgroundPrefix)[0]);
		String mask = sharedPreferences.getString("designColorMaxPrefix",
				res.getStringArray(R.array.designImgMask)[0]);
		String imgPrefix = sharedPreferences.getString("designIMGPrefix",
				res.getStringArray(R.array.designImgPrefix)[0]);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
		views.setImageViewResource(R.id.widgetBg,
				res.getIdentifier(bgPrefix + "_bg", "drawable", context.getPackageName()));

		// A 400 by 100 bitmap: the text is centred at x 200, half the width, with its baseline at
		// 80, leaving 20 px under it for descenders.
		Bitmap time = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
		// Color.parseColor throws IllegalArgumentException on a colour string it can't read, so
		// every designColor entry must parse.
		paint.setColor(Color.parseColor(color));
		paint.setTextSize(72);
		paint.setTextAlign(Paint.Align.CENTER);
		// Follows the user's 12 or 24 hour setting; the time stays fixed in the bitmap until the
		// next update.
		new Canvas(time).drawText(DateFormat.getTimeFormat(context).format(new Date()), 200, 80,
				paint);
		views.setImageViewBitmap(R.id.widgetTime, time);

		// As in the design previews, the weather icon is tinted by the mask unless it is "none".
		views.setImageViewResource(R.id.widgetWeather, res.getIdentifier(
				imgPrefix + sharedPreferences.getString("designtempicon", "_01d"), "drawable",
				context.getPackageName()));
		if (!mask.equalsIgnoreCase("none")) {
			views.setInt(R.id.widgetWeather, "setColorFilter", Color.parseColor(mask));
		}
		// One RemoteViews for all ids, so every placed widget shows the same design.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		sharedPreferences.edit().putBoolean("widgetactive", true).apply();
	}

	/** Called when the last widget is removed. */
	@Override
	public void onDisabled(Context context) {
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("widgetactive", false).apply();
	}
}
