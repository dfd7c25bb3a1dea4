/*
 * Static helpers used by the activities: volume-key handling on the music stream, screen size
 * queries, typed reads and writes to one private SharedPreferences file, a timed full-screen
 * splash image and a connectivity check. It also has an even-odd point-in-polygon test for touch
 * hit checks. Preference keys from all callers share the same file, so they must not collide.
 */
package ralrizo.tytlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ralrizo.tytlib.activity.TYTLibActivity;
import ralrizo.tytlib.view.TYTLibImageView;

public class TYTLibUtils implements TYTLibContants {

    /**
     * Returns true only when the key is volume up or down and the audio service exists; otherwise
     * the caller's flag is passed back unchanged, e.g. a back key with flag false returns false.
     */
    public static boolean audioManagerCustomVolume(TYTLibActivity activity, int keyCode, boolean flag) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Each call moves the music volume one step and shows the system volume panel.
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    flag = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    /** method for calculator */
    public static int calculatorScreenMinWidth(TYTLibActivity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Gives the shorter side regardless of orientation, e.g. 1080 for both 1080x1920 and
        // 1920x1080.
        if (displaymetrics.heightPixels < displaymetrics.widthPixels)
            return displaymetrics.heightPixels;
        else
            return displaymetrics.widthPixels;
    }

    public static int calculatorScreenMaxWidth(TYTLibActivity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Gives the longer side, e.g. 1920 for either orientation of a 1080x1920 screen.
        if (displaymetrics.heightPixels > displaymetrics.widthPixels)
            return displaymetrics.heightPixels;
        else
            return displaymetrics.widthPixels;
    }

    public static Point getScreenSize(TYTLibActivity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    private static SharedPreferences getShareDataPre(Context context) {

        // Every get and set below goes through this one private file, so typed and string values
        // for all features live side by side.
        return context.getSharedPreferences("tytlib_pre_default_key", Context.MODE_PRIVATE);
    }

    public static void shareDataPreClean(Context context) {

        // commit writes synchronously on the calling thread, and clear removes every key,
        // including sound settings.
        getShareDataPre(context).edit().clear().commit();
    }

    public static String getDataPre(Context context, String key, String strDefault) {

        return getShareDataPre(context).getString(key, strDefault);
    }

    public static void setDataPre(Context context, String key, String value) {

        getShareDataPre(context).edit().putString(key, value).commit();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key must
     * keep one type.
     */
    public static int getDataPre(Context context, String key, int intDefault) {

        return getShareDataPre(context).getInt(key, intDefault);
    }

    public static void setDataPre(Context context, String key, int value) {

        getShareDataPre(context).edit().putInt(key, value).commit();
    }

    public static boolean getDataPre(Context context, String key, boolean boolDefault) {

        return getShareDataPre(context).getBoolean(key, boolDefault);
    }

    public static void setDataPre(Context context, String key, boolean value) {

        getShareDataPre(context).edit().putBoolean(key, value).commit();
    }

    public static View showFlashView(final TYTLibActivity activity, Point screenSize, int resource,
            final Runnable hideFlashCallBack) {

        // The returned view is not attached anywhere; the caller must add it, and the 4-second
        // timer runs whether or not it is shown.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);

        final TYTLibImageView flash = new TYTLibImageView(activity);
        flash.setLayoutParams(layoutParams);
        flash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        flash.setImageResource(resource);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // An interrupt only shortens the wait; hiding still follows.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                // View changes must run on the UI thread; the two posts run in order, so the image
                // is hidden before the callback runs.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (flash != null) {
                            flash.setImageDrawable(null);
                            flash.setVisibility(View.GONE);
                        }
                    }
                });
                activity.runOnUiThread(hideFlashCallBack);
            }
        }).start();

        return flash;
    }

    /** Method for check for network connections */
    public static final boolean checkConnectInternet(TYTLibActivity activity) {

        try {
            final ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null where a radio type is missing; the resulting
            // NullPointerException is caught and reported as not connected.
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Wi-Fi is checked first, and CONNECTING counts as connected.
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {

                return true;
            }
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /** Method for check to touch */
    public static final boolean pnpoly(float[] vertx, float[] verty, float testx, float testy) {

        // Ray casting: j trails i as the previous vertex, starting at the last, so the closing
        // edge is tested too; each edge crossed by a rightward ray flips c. For square
        // (0,0),(2,0),(2,2),(0,2) and point (1,1), only the right edge gives 1 < 2, one flip, so
        // inside.
        int j = vertx.length - 1;
        boolean c = false;
        for (int i = 0; i < vertx.length; j = i++) {
            // The first clause makes the two y values differ, so the division never divides by
            // zero and horizontal edges are skipped; verty must be at least as long as vertx.
            if (((verty[i] > testy) != (verty[j] > testy)) && (testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i]))
                c = !c;
        }
        return c;
    }
}
