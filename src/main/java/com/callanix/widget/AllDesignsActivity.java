/*
 * Shows a scrolling list of widget designs built from five parallel string-array resources and
 * marks every design beyond the unlocked count as locked. Choosing an unlocked design saves its
 * fields to the "MyPrefs" preferences, broadcasts a widget update and closes the screen. A
 * DesignsArrayAdapter draws the rows and calls back onWidgetClick with a design index. AdHelper
 * reports native-ad loading through nativeLoaded, which lets the adapter insert ad rows. On each
 * resume a blocking notice appears while the "widgetactive" flag is false, and it is dismissed on
 * pause or once the flag is set.
 */
package com.callanix.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.callanix.widget.adapters.DesignsArrayAdapter;
import com.callanix.widget.customComponents.ClockWidget;
import com.callanix.widget.helpers.AdHelper;
import com.callanix.widget.models.DesignItem;

import java.util.ArrayList;

/**
 * Serves as both the adapter's click listener and AdHelper's ads listener; the adapter casts its
 * context to OnWidgetClickListener, so this activity must stay that context.
 */
public class AllDesignsActivity extends Activity implements DesignsArrayAdapter.OnWidgetClickListener,
        AdHelper.AdsListener {
    RecyclerView listView;
    AlertDialog dialog;
    /**
     * Filled once in onCreate and handed to the adapter as the same list object, so the design
     * indices that onWidgetClick receives match entries here.
     */
    private ArrayList<DesignItem> designsList = new ArrayList<DesignItem>();
    DesignsArrayAdapter adapter;
    public SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RelativeLayout adView;
    String[] designFont;
    String[] designColor;
    String[] designBackgroundPrefix;
    String[] designImgMask;
    String[] designImgPrefix;
    private static NotificationManager mNotificationManager;
    private static int notificationID = 100;

    /**
     * Clears notification 100 each time the screen is created.
     */
    protected void cancelNotification() {
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_designs);
        cancelNotification();
        sharedPreferences = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
        // The five arrays are parallel: entry i of each describes design i. The loop below walks
        // designFont's length and indexes the others by the same i, so each of them needs at least
        // that many entries.
        designFont = getResources().getStringArray(R.array.designFont);
        designColor = getResources().getStringArray(R.array.designColor);
        designBackgroundPrefix = getResources().getStringArray(
                R.array.designBackgroundPrefix);
        designImgMask = getResources().getStringArray(R.array.designImgMask);
        designImgPrefix = getResources().getStringArray(R.array.designImgPrefix);
        // Registers this activity as the listener for native ads; results come back through
        // nativeLoaded.
        AdHelper.getInstance(this).initializeNativeAds(3, this);
        adView = (RelativeLayout) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        listView = (RecyclerView) findViewById(R.id.listViewDesigns);
        int i = 0;
        // The unlocked count is the stored bonus plus a numeric string resource. For example,
        // unlockedKey 2 and number_unlocked "5" give 7, so designs 0 to 6 are unlocked and the
        // rest locked. A non-numeric resource makes parseInt throw.
        int numOfUnlocked = sharedPreferences.getInt("unlockedKey", 0)
                + Integer.parseInt(getResources().getString(R.string.number_unlocked));
        for (String field: designFont)
        {
            if(i < numOfUnlocked) {
                designsList.add(new DesignItem(this, designFont[i], designColor[i],
                        designBackgroundPrefix[i], designImgMask[i],
                        designImgPrefix[i], false));
            }
            else {
                designsList.add(new DesignItem(this, designFont[i], designColor[i],
                        designBackgroundPrefix[i], designImgMask[i],
                        designImgPrefix[i], true));
            }
            i++;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new DesignsArrayAdapter(this, designsList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
        // A new notice is built on every resume while the flag is false. It cannot be cancelled by
        // back or an outside touch, only by OK. Keeping it in the field lets onPause and a later
        // resume dismiss it.
        if (!sharedPreferences.getBoolean("widgetactive", false)) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.noWidget))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .show();
        }
        else
        {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onPause();
    }

    /**
     * Sends the platform widget-update broadcast straight to ClockWidget with the ids of all its
     * placed instances; with none placed, an empty id array is sent.
     */
    public void updateWidget() {
        Intent intent = new Intent(this, ClockWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager mgr = AppWidgetManager.getInstance(getApplication());
        int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(getApplication(), ClockWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed(){
        // The interstitial request is made before super.onBackPressed finishes the activity.
        AdHelper.getInstance(this).showInterstitialForActionName("onBack");
        super.onBackPressed();
    }
    @Override
    public void onWidgetClick(int position) {
        {
            // position is a design index already mapped by the adapter's getPos, not a raw row
            // position, so it indexes designsList directly.
            if (designsList.get(position).isLocked) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.newDesignsInfo))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            } else {
                // apply updates the in-memory preferences at once and writes to disk later, so
                // readers of "MyPrefs" in this process see the new design by the time updateWidget
                // broadcasts.
                editor.putString("fontName", designsList.get(position).designFont);
                editor.putString("designColor", designsList.get(position).designColor);
                editor.putString("designBGPrefix", designsList.get(position).designBackgroundPrefix);
                editor.putString("designColorMaxPrefix", designsList.get(position).designImgMask);
                editor.putString("designIMGPrefix", designsList.get(position).designImgPrefix);
                editor.apply();
                updateWidget();
                AdHelper.getInstance(this).showInterstitialForActionName("onSet");
                finish();
            }
        }
    }

    @Override
    public void nativeLoaded() {
        // The null check covers an ads callback that arrives before onCreate has built the
        // adapter; setNativeAds itself ignores repeat calls.
        if (adapter != null)
            adapter.setNativeAds();
    }

    @Override
    public void nativeFailed() {

    }
}
