/*
 * Runs the app's screens under Robolectric and checks what users see: the designs list against the
 * five design arrays, the locked-design and no-widget dialogs, ad rows and interstitials, and the
 * home-screen widget. Every test shares the "MyPrefs" preferences with the app, and ads come only
 * from the static SERVED lists, which are emptied before each test. Ads answer through posts to
 * the main looper, so launch() and widget steps idle that looper before anything is checked.
 */
package com.callanix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.widget.customComponents.ClockWidget;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** What the app does, run as its users run it: the designs screen launched, the widget placed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDesignsAppTest {
	/**
	 * JUnit builds a new instance for each test, so these are read again each time; the arrays
	 * give the expected value of design i at index i.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	private final String[] font = context.getResources().getStringArray(R.array.designFont);
	private final String[] color = context.getResources().getStringArray(R.array.designColor);
	private final String[] bg = context.getResources().getStringArray(R.array.designBackgroundPrefix);
	private final String[] mask = context.getResources().getStringArray(R.array.designImgMask);
	private final String[] img = context.getResources().getStringArray(R.array.designImgPrefix);

	@Before
	public void noAdsServed() {
		// The SERVED lists are static and outlive a test, so without clearing them one test's ads
		// would load in the next.
		NativeAdsManager.SERVED.clear();
		InterstitialAd.SERVED.clear();
	}

	private static AllDesignsActivity launch() {
		AllDesignsActivity activity = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();
		// Idling runs the posted ad loads, so rows and interstitials are settled before a test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Lays every row of the list out and returns the one at position. */
	private static View row(AllDesignsActivity activity, int position) {
		RecyclerView list = activity.findViewById(R.id.listViewDesigns);
		// A 100000-pixel exact height lays out every row at once, since
		// findViewHolderForAdapterPosition returns null for a row that has not been laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private int itemCount(AllDesignsActivity activity) {
		return ((RecyclerView) activity.findViewById(R.id.listViewDesigns)).getAdapter().getItemCount();
	}

	/** The colour at the centre of a drawable resource. */
	private int pixel(String drawable) {
		// Decoded untinted, so it is the colour a design shows when its mask is "none".
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(drawable, "drawable", context.getPackageName()));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** What the image view with this id draws. */
	private static Bitmap drawn(View parent, int id) {
		Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
		// Needs a drawable with an intrinsic size, as a bitmap drawable has; the copy is drawn at
		// that size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the image view with this id draws a pixel of exactly this colour. */
	private static boolean shows(View parent, int id, int color) {
		Bitmap bitmap = drawn(parent, id);
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** Whether two drawn texts ink the same pixels, whatever their colours: the same text in one font. */
	private static boolean sameShape(Bitmap text, Bitmap other) {
		// Only whether a pixel is inked counts, so two designs in different colours but the same
		// font compare equal; other must be at least as large as text.
		for (int x = 0; x < text.getWidth(); x++)
			for (int y = 0; y < text.getHeight(); y++)
				if ((Color.alpha(text.getPixel(x, y)) > 0) != (Color.alpha(other.getPixel(x, y)) > 0))
					return false;
		return true;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryDesignDrawnFromItsDesignWithTheFirstOnesUnlocked() {
		// With "unlockedKey" at 2, the check below expects no lock on rows 0 to 4 (i < 5) and a
		// lock from row 5 on.
		prefs.edit().putInt("unlockedKey", 2).putString("designtempvalue", "21").apply();
		AllDesignsActivity activity = launch();
		assertEquals(color.length, itemCount(activity));
		for (int i = 0; i < color.length; i++) {
			View row = row(activity, i);
			int textColor = Color.parseColor(color[i]);
			assertTrue(shows(row, R.id.bgID, pixel(bg[i] + "_bg")));
			assertTrue(shows(row, R.id.timeI, textColor));
			// A row's time inks exactly the pixels of row 0's time only when its font is the first
			// font, since both draw the same time text.
			assertEquals(font[i].equals(font[0]), sameShape(drawn(row, R.id.timeI), drawn(row(activity, 0), R.id.timeI)));
			assertTrue(shows(row, R.id.dateI, textColor));
			assertTrue(shows(row, R.id.tempI, textColor));
			boolean none = mask[i].equals("none");
			// When the mask is "none" the icon keeps its own colours; otherwise every icon is
			// expected to show the mask colour.
			assertTrue(shows(row, R.id.imageWeather, none ? pixel(img[i] + "_01d") : Color.parseColor(mask[i])));
			assertTrue(shows(row, R.id.InfoImage, none ? pixel(img[i] + "_info") : Color.parseColor(mask[i])));
			assertTrue(shows(row, R.id.imageRefresh, none ? pixel(img[i] + "_refresh") : Color.parseColor(mask[i])));
			assertEquals(i < 2 + 3 ? View.GONE : View.VISIBLE, row.findViewById(R.id.lockR).getVisibility());
		}
	}

	@Test
	public void openingTheScreenCancelsNotification100() {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		manager.notify(100, new Notification());
		launch();
		assertNull(shadowOf(manager).getNotification(100));
	}

	@Test
	public void tappingALockedDesignShowsTheInfoDialogAndStoresNothing() {
		AllDesignsActivity activity = launch();
		row(activity, 3).performClick();
		assertEquals(context.getString(R.string.newDesignsInfo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The whole map being empty also shows that launching wrote nothing, not just the tap.
		assertTrue(prefs.getAll().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withNoWidgetPlacedTheNoWidgetDialogShowsAndCannotBeCancelled() {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.noWidget), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	/** Serves ads, then checks that each row is the ad or the design it should be. */
	private void checkRows(int adsServed, int adRows) {
		// Called twice in one test, so it clears SERVED itself before serving the next set.
		noAdsServed();
		for (int i = 0; i < adsServed; i++)
			NativeAdsManager.SERVED.add(new NativeAd("Title " + i, "Social " + i, "Install " + i,
					new NativeAd.Image(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
		// Unlocking every design makes each design row store its colour on a click instead of
		// opening the info dialog.
		prefs.edit().putInt("unlockedKey", color.length).apply();
		AllDesignsActivity activity = launch();
		assertEquals(color.length + adRows, itemCount(activity));
		int design = 0;
		for (int position = 0; position < color.length + adRows; position++) {
			View row = row(activity, position);
			// Ad rows are expected at positions 2, 6, 10 and so on, one per ad row: with 3 ad
			// rows, position 6 is ad 6 / 4 = 1, so "Title 1", and position 14 would be a design,
			// since 14 / 4 = 3 is not below 3.
			if (position % 4 == 2 && position / 4 < adRows) {
				assertEquals("Title " + position / 4, text(row, R.id.nativeAdTitle));
				assertEquals("Social " + position / 4, text(row, R.id.nativeAdSocial));
				assertEquals("Install " + position / 4, text(row, R.id.nativeAdButton));
				assertTrue(((ViewGroup) row.findViewById(R.id.rlMustViewHolder)).getChildAt(0) instanceof AdChoicesView);
			} else {
				// design counts only design rows, so after each ad row the next design is still
				// the next index of the arrays.
				row.performClick();
				assertEquals(color[design++], prefs.getString("designColor", null));
			}
		}
		assertEquals(color.length, design);
	}

	@Test
	public void threeAdRowsStandAt2And6And10AndEveryDesignRowOpensItsDesign() {
		// Four ads served but three ad rows expected, so one ad goes unshown; the second call
		// checks the list with no ads at all.
		checkRows(4, 3);
		checkRows(0, 0);
	}

	@Test
	public void afterTheLastAdRowEveryRowIsTheNextDesign() {
		// With one ad row, position 6 is already a design row, since 6 / 4 = 1 is not below 1.
		checkRows(1, 1);
	}

	@Test
	public void interstitialsShowOnBackAndOnSetOnlyOnceLoaded() {
		AllDesignsActivity activity = launch();
		activity.onBackPressed();
		// No interstitial was served, so back closes the screen without one.
		assertNull(ShadowToast.getLatestToast());
		assertTrue(activity.isFinishing());

		InterstitialAd.SERVED.add("Interstitial");
		activity = launch();
		activity.onBackPressed();
		// A shown interstitial puts its text up as a toast, so the toast text identifies which ad
		// showed.
		assertEquals("Interstitial", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		ShadowToast.reset();
		// SERVED still holds the ad, since loading reads it without removing it, so this fresh
		// launch loads one again and setting a design shows it.
		row(launch(), 0).performClick();
		assertEquals("Interstitial", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingAnUnlockedDesignStoresItRedrawsEveryWidgetAndCloses() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int[] ids = widgets.createWidgets(ClockWidget.class, R.layout.clock_widget, 2);
		// Taken before the choice, while the widget still draws the first design, so the time's
		// shape can be compared with the second design's.
		Bitmap firstDesignTime = drawn(widgets.getViewFor(ids[0]), R.id.widgetTime);
		AllDesignsActivity activity = launch();
		row(activity, 1).performClick();
		// Idling lets the widget redraw that the choice starts finish before the widgets are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(font[1], prefs.getString("fontName", null));
		assertEquals(color[1], prefs.getString("designColor", null));
		assertEquals(bg[1], prefs.getString("designBGPrefix", null));
		assertEquals(mask[1], prefs.getString("designColorMaxPrefix", null));
		assertEquals(img[1], prefs.getString("designIMGPrefix", null));
		for (int id : ids) {
			View widget = widgets.getViewFor(id);
			assertTrue(shows(widget, R.id.widgetBg, pixel(bg[1] + "_bg")));
			assertTrue(shows(widget, R.id.widgetTime, Color.parseColor(color[1])));
			// The second design's time is expected to ink other pixels than the first design's.
			assertFalse(sameShape(firstDesignTime, drawn(widget, R.id.widgetTime)));
			assertTrue(shows(widget, R.id.widgetWeather, Color.parseColor(mask[1])));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPlacedWidgetDrawsTheFirstDesignAndKeepsTheDialogAwayUntilRemoved() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Placing the widget runs onUpdate, which stores "widgetactive" true; with nothing else
		// stored, each setting falls back to index 0 of its array.
		View widget = widgets.getViewFor(widgets.createWidget(ClockWidget.class, R.layout.clock_widget));
		assertTrue(shows(widget, R.id.widgetBg, pixel(bg[0] + "_bg")));
		assertTrue(shows(widget, R.id.widgetTime, Color.parseColor(color[0])));
		// With no "designtempicon" stored, the "_01d" icon is drawn.
		assertTrue(shows(widget, R.id.widgetWeather, pixel(img[0] + "_01d")));

		ActivityController<AllDesignsActivity> controller = Robolectric.buildActivity(AllDesignsActivity.class).setup();
		// The placed widget's flag keeps the no-widget dialog from showing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This broadcast runs onDisabled, which stores "widgetactive" false, as when the last
		// widget is removed.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, ClockWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is expected back after a pause and resume, so the screen checks the flag
		// again on resume, not only at creation.
		controller.pause().resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
