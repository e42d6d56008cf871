/*
 * Feeds a RecyclerView with previews of clock-and-weather designs, each drawn at bind time into
 * bitmaps using the design's font and color. Once setNativeAds has run, native ad rows are spread
 * between the designs. getItemViewType picks ad rows from nativeSkip, nativeStart and nativeNo,
 * getPos turns the other adapter positions back into design indices, and count grows by nativeNo
 * so the list has room for both. Clock and date come from a Calendar read once at construction,
 * while the temperature text and weather icon come from the shared "MyPrefs" preferences. Icon
 * drawables are found by name from each design's prefix and are optionally tinted by
 * createMaskBitmap.
 */
package com.callanix.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.widget.R;
import com.callanix.widget.helpers.AdHelper;
import com.callanix.widget.models.DesignItem;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DesignsArrayAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	ArrayList<DesignItem> data = new ArrayList<DesignItem>();
	Context context;
	/**
	 * Ad layout from resources: an ad row sits wherever position % nativeSkip equals nativeStart,
	 * up to nativeNo of them. These values have no effect until setNativeAds sets nativeAds.
	 */
	int nativeSkip;
	int nativeStart;
	boolean nativeAds = false;
	int nativeNo = 0;
	/**
	 * Hold the last bitmaps drawn for time, date and temperature; each bind replaces them with new
	 * ones.
	 */
	Bitmap myBitmap;
	Bitmap myBitmap1;
	Bitmap myBitmap2;
	private String AM;
	private String PM;
	/**
	 * Formatted once in the constructor, so every row shows the same date.
	 */
	String date;

	LayoutInflater inflater;
	OnWidgetClickListener listener;
	private Calendar calendar;
	/**
	 * Number of rows reported to RecyclerView: the design count, plus nativeNo after setNativeAds.
	 */
	private int count;
	private ArrayList<NativeAd> listOfNativeAds;
	public SharedPreferences sharedPreferences;

	/**
	 * The context must be an Activity that implements OnWidgetClickListener, since it is cast to
	 * both. The list passed in is kept as the same object, not copied.
	 */
	public DesignsArrayAdapter(Context c, ArrayList<DesignItem> data) {
		this.context = c;
		listener = (OnWidgetClickListener) c;
		sharedPreferences = context
				.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		this.data = data;
		inflater = ((Activity) context).getLayoutInflater();
		calendar = Calendar.getInstance();
		count = data.size();
		nativeAds = false;
		nativeNo = 0;
		// AM and PM markers come from the default locale and are lower-cased for drawing after the
		// 12-hour time.
		String[] ampm = new DateFormatSymbols().getAmPmStrings();
		calendar = Calendar.getInstance();
		AM = ampm[Calendar.AM].toLowerCase();
		PM = ampm[Calendar.PM].toLowerCase();
		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		date = dateFormat.format(calendar.getTime());
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with nativeSkip 4, nativeStart 2 and nativeNo 2, positions 2 and 6 are ads
		// (blocks 0 and 1). Position 10 is not, because nativeNo 2 is not greater than 10 / 4 = 2.
		if (nativeAds && position % nativeSkip == nativeStart
				&& nativeNo > position / nativeSkip) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh = null;
		// Only types 0 and 1 come from getItemViewType; any other value leaves vh null.
		switch (viewType) {
		case 0:
			View layoutView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.design_1_layout_n, null);
			vh = new ItemViewHolder(layoutView);
			break;
		case 1:
			View layoutView1 = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.native_main, null);
			vh = new NativeItemHolder(layoutView1);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int res, pos;
		if (holder.getItemViewType() == 0) {
			ItemViewHolder hold = (ItemViewHolder) holder;
			// Design rows bind data[getPos(position)]; a position that maps past the end of data
			// is left unbound.
			pos = getPos(position);
			if (pos < data.size()) {
				// getIdentifier looks drawables up by name at run time and returns 0 when none is
				// named prefix + "_bg". In that case the row keeps whatever image it already had.
				res = context
						.getResources()
						.getIdentifier(
								data.get(pos).designBackgroundPrefix + "_bg",
								"drawable", context.getPackageName());
				if (res > 0) {
					hold.bgID.setImageResource(res);
				}

				
				//METRICS START
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				  // The diagonal in inches, from pixel size and dpi, scales every drawing size. At
				  // 1080x1920 and 480 dpi it is about 4.6 inches, so factor stays at the density,
				  // 3.0. At 1600x2560 and 320 dpi it is about 9.4 inches, so factor becomes 2.0 *
				  // 2 = 4.0. Between 6 and 9 inches the density is multiplied by 1.5.
				  double diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels
						  + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
				  float factor = metrics.density;
				  
				  if (diagonalInches>9)
				  {
					  factor = factor * 2;
				      
				  } else if (diagonalInches>6)
				  {
					  factor = (float) (factor * 1.5);
				  }
				 //METRICS END 
				  
				// TIME
				myBitmap = Bitmap.createBitmap(
						(int) (175.0f * factor + 0.5f),
						(int) (50.0f * factor + 0.5f), Bitmap.Config.ARGB_4444);
				// Each size is a base value times factor plus 0.5, then truncated. With factor 3.0
				// the time bitmap is 525 by 150 pixels and the text size is 144.
				Canvas myCanvas = new Canvas(myBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setSubpixelText(true);
				paint.setTypeface(data.get(pos).font);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor(data.get(pos).designColor));
				paint.setTextSize((int) (48.0f * factor + 0.5f));
				paint.setTextAlign(Paint.Align.CENTER);
				String time = "";
				// In 12-hour mode HOUR runs from 0 to 11, so 0 is shown as 12 and other hours get
				// no leading zero. In 24-hour mode the hour is padded to two digits. For example,
				// 00:05 shows as "12:05" or "00:05", and 9:07 PM as "9:07" or "21:07".
				if (!is24HourMode(context)) {	
		            if(calendar.get(Calendar.HOUR)==0){
		                time=time+"12";
		            }
		            else{
		                time=time+String.valueOf(
		                       calendar.get(Calendar.HOUR));
		            }
				} else {
					if(calendar.get(Calendar.HOUR_OF_DAY)<10) {
						time=time+"0";
					}
					time=time+String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));

				}
				time=time+":";
				if(calendar.get(Calendar.MINUTE)<10) {
					time=time+"0";
				}
				time=time+String.valueOf( calendar.get(Calendar.MINUTE));
				if (!is24HourMode(context)) {
					Rect bounds = new Rect();
					paint.getTextBounds(time, 0, time.length(), bounds);

					String tmpTime = "";
					Rect bounds1 = new Rect();

					if (calendar.get(Calendar.AM_PM) == Calendar.AM) {	
						tmpTime = AM;
					} else {
						tmpTime = PM;
					}	
					myCanvas.drawText(time, (int) (77.0f * factor + 0.5f),
							47.0f * factor + 0.5f, paint);
					// The time was measured at full size, and the suffix is measured only after
					// the size drops to 14 * factor, so each bound matches what is drawn.
					paint.setTextSize((int) (14.0f * factor + 0.5f));
					paint.getTextBounds(tmpTime, 0, tmpTime.length(), bounds1);	
					paint.setTextAlign(Paint.Align.LEFT);
					// The suffix starts at the time's centre plus half its width plus a 3 * factor
					// gap. Its baseline rises by the difference between the two bounds heights,
					// which puts the suffix's top roughly level with the top of the digits.
					myCanvas.drawText(tmpTime, 
							(int) (77.0f * factor + 0.5f) + bounds.width()/2 + (3.0f * factor + 0.5f),
							47.0f * factor + 0.5f - bounds.height() + bounds1.height(), paint);
				} else {
					// Without a suffix, the time is centred further right, at 87 * factor.
					myCanvas.drawText(time, (int) (87.0f * factor + 0.5f),
							47.0f * factor + 0.5f, paint);
				}
				hold.timeI.setImageBitmap(myBitmap);

				// DATE
				myBitmap1 = Bitmap.createBitmap(
						(int) (82.0f * factor + 0.5f),
						(int) (10.0f * factor + 0.5f), Bitmap.Config.ARGB_4444);
				Canvas myCanvas1 = new Canvas(myBitmap1);
				Paint paint1 = new Paint();
				paint1.setAntiAlias(true);
				paint1.setSubpixelText(true);
				paint1.setTypeface(data.get(pos).font);
				paint1.setTextSize(12.0f * factor + 0.5f);
				paint1.setColor(Color.parseColor(data.get(pos).designColor));
				paint1.setTextAlign(Paint.Align.LEFT);

				// The date is drawn left-aligned, with its baseline at the bitmap's bottom edge.
				myCanvas1.drawText(date, 0, (int) (10.0f * factor + 0.5f),
						paint1);
				hold.dateI.setImageBitmap(myBitmap1);

				// TEMP
				myBitmap2 = Bitmap.createBitmap(
						(int) (90.0f * factor + 0.5f),
						(int) (25.0f * factor + 0.5f), Bitmap.Config.ARGB_4444);
				Canvas myCanvas2 = new Canvas(myBitmap2);
				Paint paint2 = new Paint();
				paint2.setAntiAlias(true);
				paint2.setSubpixelText(true);
				paint2.setTypeface(data.get(pos).font);
				paint2.setTextSize(26.0f * factor + 0.5f);
				paint2.setColor(Color.parseColor(data.get(pos).designColor));
				paint2.setTextAlign(Paint.Align.LEFT);

				// The temperature text comes from "designtempvalue"; when that key is absent, an
				// empty string is drawn and the bitmap stays transparent.
				myCanvas2.drawText(
						sharedPreferences
						.getString("designtempvalue", ""), 0, (int) (23.0f * factor + 0.5f),
						paint2);
				hold.tempI.setImageBitmap(myBitmap2);
				
				// WEATHER IMG
				res = context.getResources().getIdentifier(data.get(pos).designImgPrefix + sharedPreferences.getString("designtempicon", "_01d"), 
						"drawable", context.getPackageName());
				// The icon name joins the design prefix with the stored icon suffix, or "_01d"
				// when none is stored. A mask of "none", in any letter case, uses the drawable as
				// is; any other mask is parsed as a color and tints the icon through
				// createMaskBitmap.
				if (res > 0) {
					if (data.get(pos).designImgMask.equalsIgnoreCase("none"))
						hold.imageWeather.setImageResource(res);
					else
						hold.imageWeather.setImageBitmap(createMaskBitmap(res, data.get(pos).designImgMask));
				}
			// info IMG
				res = context.getResources().getIdentifier(data.get(pos).designImgPrefix + "_info", 
						"drawable", context.getPackageName());
				if (res > 0) {
					if (data.get(pos).designImgMask.equalsIgnoreCase("none"))
						hold.infoImgI.setImageResource(res);
					else
						hold.infoImgI.setImageBitmap(createMaskBitmap(res, data.get(pos).designImgMask));
				}


				
				// REFRESH IMG
				res = context.getResources().getIdentifier(data.get(pos).designImgPrefix + "_refresh", 
						"drawable", context.getPackageName());
				if (res > 0) {
					if (data.get(pos).designImgMask.equalsIgnoreCase("none"))
						hold.imageRefresh.setImageResource(res);
					else
						hold.imageRefresh.setImageBitmap(createMaskBitmap(res, data.get(pos).designImgMask));
				}
				// Locked designs show the lock overlay but stay clickable; the listener decides
				// what a locked design does.
				if (data.get(pos).isLocked) {
					hold.lockR.setVisibility(View.VISIBLE);
				} else {
					hold.lockR.setVisibility(View.GONE);
				}
				// The click passes pos, the design index, rather than the adapter position. The
				// listener is replaced on every bind, so recycled holders always point at their
				// current design.
				hold.onItemClick(pos);

			}
		} else {
			// Ad rows take ad number position / nativeSkip, so position 6 with nativeSkip 4 is ad
			// 1. An index past the loaded ads falls back to ad 0.
			int adPos = position / nativeSkip;
			if (adPos >= listOfNativeAds.size()) {
				adPos = 0;
			}
			NativeItemHolder hold = (NativeItemHolder) holder;
			hold.nativeAdTitle.setText(listOfNativeAds.get(adPos).getAdTitle());
			hold.nativeAdSocial.setText(listOfNativeAds.get(adPos)
					.getAdSocialContext());
			hold.nativeAdButton.setText(listOfNativeAds.get(adPos)
					.getAdCallToAction());
			NativeAd.Image adIcon = listOfNativeAds.get(adPos).getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, hold.imgNativeAd);

			// Only the call-to-action button is registered as clickable for the ad.
			List<View> clickableViews = new ArrayList<View>();
			clickableViews.add(hold.nativeAdButton);

			listOfNativeAds.get(adPos).registerViewForInteraction(
					hold.rlNativeAdHolder, clickableViews);

			View mustView = new AdChoicesView(context,
					listOfNativeAds.get(adPos), true);
			if (mustView != null) {
				// The holder is emptied before adding, so a recycled ad row keeps one ad-choices
				// view, for its current ad.
				hold.rlMustViewHolder.removeAllViews();
				hold.rlMustViewHolder.addView(mustView);
			}
		}
	}

	@Override
	public int getItemCount() {
		return count;
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView infoImgI;
		ImageView timeI;
		ImageView dateI;
		ImageView tempI;
		ImageView bgID;
		ImageView imageWeather;
		ImageView imageRefresh;
		RelativeLayout lockR;

		public ItemViewHolder(View itemView) {
			super(itemView);
			bgID = (ImageView) itemView.findViewById(R.id.bgID);
			infoImgI = (ImageView) itemView.findViewById(R.id.InfoImage);
			timeI = (ImageView) itemView.findViewById(R.id.timeI);
			dateI = (ImageView) itemView.findViewById(R.id.dateI);
			tempI = (ImageView) itemView.findViewById(R.id.tempI);
			imageWeather = (ImageView) itemView.findViewById(R.id.imageWeather);
			imageRefresh = (ImageView) itemView.findViewById(R.id.imageRefresh);
			lockR = (RelativeLayout) itemView.findViewById(R.id.lockR);
		}

		public void onItemClick(final int position) {
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onWidgetClick(position);
				}
			});
		}

	}

	private class NativeItemHolder extends RecyclerView.ViewHolder {
		TextView nativeAdTitle;
		Button nativeAdButton;
		TextView nativeAdSocial;
		ImageView imgNativeAd;
		RelativeLayout rlNativeAdHolder;
		RelativeLayout rlMustViewHolder;

		public NativeItemHolder(View itemView) {
			super(itemView);
			nativeAdTitle = (TextView) itemView.findViewById(R.id.nativeAdTitle);
			nativeAdButton = (Button) itemView.findViewById(R.id.nativeAdButton);
			nativeAdSocial = (TextView) itemView.findViewById(R.id.nativeAdSocial);
			imgNativeAd = (ImageView) itemView.findViewById(R.id.nativeAdIcon);
			rlNativeAdHolder = (RelativeLayout) itemView
					.findViewById(R.id.nativeAdHolder);
			rlMustViewHolder = (RelativeLayout) itemView
					.findViewById(R.id.rlMustViewHolder);
		}
	}


	public interface OnWidgetClickListener {
		public void onWidgetClick(int position);

	}

	/**
	 * Runs only once: later calls are ignored, so ads that load afterwards are never added. It
	 * reads the spacing resources and grows count by the number of ads that fit among the designs.
	 */
	public void setNativeAds() {

		if (!nativeAds) {
			listOfNativeAds = AdHelper.getInstance((Activity) context)
					.getNativeAds();
			nativeSkip = context.getResources().getInteger(R.integer.nativeSkip);
			nativeStart = context.getResources().getInteger(R.integer.nativeStart);
			// Only as many ads as there are ad slots within the design rows: the ad at slot k
			// follows nativeStart + k * (nativeSkip - 1) designs.
			nativeNo = Math.min(listOfNativeAds.size(),
					(data.size() - nativeStart + nativeSkip - 1) / (nativeSkip - 1));
			// For example, 10 designs, nativeStart 2, nativeSkip 4 and 5 loaded ads give min(5, 11
			// / 3) = 3, so count goes from 10 to 13. notifyDataSetChanged then rebinds every row
			// with its new type.
			count = count + nativeNo;
			nativeAds = true;
			notifyDataSetChanged();
		}

	}


	
	
	/**
	 * Reads the system 12/24-hour setting on each call, so a change shows on the next bind.
	 */
	private static boolean is24HourMode(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}


	/**
	 * Returns a bitmap of the original's size filled solid with colorMask, keeping only the
	 * original's alpha. The color fill is drawn first, then the original in DST_IN mode, which
	 * keeps destination pixels scaled by the source's alpha. An id of 0 or less gives null, and
	 * Color.parseColor throws on a color string it cannot read.
	 */
	public Bitmap createMaskBitmap(int originalRes, String colorMask) {
		Bitmap original = null, mask;
		
		if (originalRes > 0) {

			original = BitmapFactory.decodeResource(context.getResources(), originalRes);
			mask = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
					Bitmap.Config.ARGB_4444);
			mask.eraseColor(Color.parseColor(colorMask));

			Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas mCanvas = new Canvas(result);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);
			Matrix matrix = new Matrix();
			// The mask was created at the original's size, so this scale is 1 in both directions.
			matrix.postScale((float) original.getWidth() / mask.getWidth(),
					(float) original.getHeight() / mask.getHeight());
			mCanvas.drawBitmap(mask, matrix, mPaint);
			Matrix matrix1 = new Matrix();
			Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
			mPaint.setXfermode(mode);
			mCanvas.drawBitmap(original, matrix1, mPaint);

			// Both source bitmaps are recycled here, so only result outlives the call.
			if (original != null) {
				original.recycle();
				original = null;
			}
			if (mask != null) {
				mask.recycle();
			}
			return result;
		}
		else
			return null;
	}

	/**
	 * Maps an adapter position to a design index by subtracting the number of ad rows before it,
	 * at most nativeNo. Example: with nativeSkip 4, nativeStart 2 and position 5, the result is 5
	 * minus (7 / 4) = 4; with one ad, position 6 gives 6 minus 1 = 5.
	 */
	public int getPos(int position) {

		if (nativeAds && position > nativeStart) {
			return (position - Math.min(nativeNo, (position + nativeStart) / nativeSkip));
		} else {
			return position;
		}
	}
}
