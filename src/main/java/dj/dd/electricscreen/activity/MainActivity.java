/*
 * A full-screen activity that hosts a LightningView, loads an electric sound and manages two
 * interstitial ads. onCreate sets the window flags, creates and preloads both interstitials,
 * writes the screen size into AppConfig, reads the status-bar height and loads the sound into a
 * SoundPool. onResume builds a new LightningView each time, and onPause stops its vibration. Back
 * shows the Facebook ad if one is ready, then a Settings/Exit chooser. Exit starts ExitActivity
 * with request 122, and a RESULT_OK reply finishes this activity. Each interstitial reloads itself
 * once dismissed.
 */
package dj.dd.electricscreen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import dj.dd.electricscreen.R;
import dj.dd.electricscreen.config.AppConfig;

public class MainActivity extends Activity {

    private Context context;
    private LightningView electricView;
    public SoundPool soundPool;
    /**
     * electricSoundId is the handle returned by soundPool.load, which is valid only until the pool
     * is released in onDestroy.
     */
    public int electricSoundId, statusBarHeight;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private boolean debugEnabled = true;
    /**
     * Cuts AppConfig.packagePrefix's length off the class name; with a 21-character prefix,
     * "dj.dd.electricscreen.activity.MainActivity" becomes "activity.MainActivity". A prefix
     * longer than the name makes substring throw.
     */
    private String tag = this.getClass().getName().substring(AppConfig.packagePrefix.length());

    @SuppressLint("NewApi")
    private void initScreenResolution() {
        if (debugEnabled)
            Log.e(tag, "initScreenResolution");
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        try {
            display.getSize(p);
        } catch (NoSuchMethodError e) {   // Fallback where getSize is unavailable
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        // Stores the pixel size in static AppConfig fields, which other classes can read after
        // onCreate.
        AppConfig.screenWidth = p.x;
        AppConfig.screenHeight = p.y;
    }


    private void showActionDialog() {
        // The item order must match the switch below: index 0 opens settings and index 1 opens the
        // exit screen.
        CharSequence items[] = new CharSequence[]{getString(R.string.settings), getString(R.string.exit)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                switch (i) {

                    case 0:
                        Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                        startActivity(intent);
                        showFacebookAd();
                        break;
                    case 1:
                        Intent backIntent = new Intent(MainActivity.this, ExitActivity.class);
                        // 122 must match the case in onActivityResult for an exit confirmation to
                        // close this activity too.
                        startActivityForResult(backIntent, 122);
                        showAdMobAd();
                        break;
                }
            }
        });
        builder.create().show();
    }

    public int getStatusBarHeight() {
        if (debugEnabled)
            Log.e(tag, "getStatusBarHeight");
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (debugEnabled)
            Log.e(tag, "statusBarHeight - " + result);
        return result;
    }

    public void initFacebookAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.inter_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading after dismissal means the next showFacebookAd call can find a loaded
                // ad again.
                loadFacebookAd();
            }
        });
    }

    public void loadFacebookAd() {
        interstitialAd.loadAd();
    }

    public void showFacebookAd() {
        // If no ad has loaded yet, this does nothing rather than waiting.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    public void initAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        // The ad unit id must be set before loadAd is called in loadAdMobAd.
        adMobInterstitial.setAdUnitId(getString(R.string.inter_admob));

        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdMobAd();
            }

        });
    }

    public void loadAdMobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    public void showAdMobAd() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed exit (RESULT_OK) from request 122 finishes this activity; a cancelled
        // exit screen leaves it running.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 122:
                    finish();
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (debugEnabled)
            Log.e(tag, "onBackPressed");
        // super is never called, so back never closes this activity directly; leaving goes through
        // the chooser.
        showFacebookAd();
        showActionDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any setContentView, which here happens only in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        initFacebookAd();
        loadFacebookAd();
        initAdMobInterstitial();
        loadAdMobAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (debugEnabled)
            Log.e(tag, "onCreate");
        context = MainActivity.this;
        initScreenResolution();
        statusBarHeight = getStatusBarHeight();
        // At most 10 sounds can play at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        electricSoundId = soundPool.load(this, R.raw.electric, 1);
    }

    @Override
    protected void onDestroy() {
        if (debugEnabled)
            Log.e(tag, "onDestroy");
        super.onDestroy();
        soundPool.release();
    }

    @Override
    protected void onPause() {
        if (debugEnabled)
            Log.e(tag, "onPause");
        super.onPause();
        // electricView is created in onResume, which always runs before onPause, so it is set
        // here.
        electricView.stopVibration();
    }

    @Override
    protected void onResume() {
        if (debugEnabled)
            Log.e(tag, "onResume");
        super.onResume();
        // A fresh view is built on every resume and updateSettings runs after it, so settings
        // changed on the preferences screen take effect when the user returns.
        electricView = new LightningView(this);
        setContentView(electricView);
        electricView.updateSettings();
    }
}
