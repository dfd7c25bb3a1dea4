/*
 * Tests static helpers of TYTLibUtils against an activity set up by Robolectric. It covers typed
 * preference storage and clearing, and a full-screen flash image that is hidden before its
 * callback runs. It also checks the internet check built on wifi and mobile network info, a
 * point-in-polygon test, and screen size queries.
 */
package ralrizo.tytlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

import ralrizo.game.ralrizo2048.TYTActivity;
import ralrizo.tytlib.utils.TYTLibUtils;

@RunWith(RobolectricTestRunner.class)
public class TYTLibUtilsTest {

    private TYTActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TYTActivity.class).setup().get();
    }

    @Test
    public void preferencesRoundTripAndCleanClearsThem() {
        // Values of three types are stored under separate keys, and each is read back with a
        // default of the same type.
        TYTLibUtils.setDataPre(activity, "name", "tyt");
        TYTLibUtils.setDataPre(activity, "best", 2048);
        TYTLibUtils.setDataPre(activity, "sound", false);
        assertEquals("tyt", TYTLibUtils.getDataPre(activity, "name", ""));
        assertEquals(2048, TYTLibUtils.getDataPre(activity, "best", 0));
        assertFalse(TYTLibUtils.getDataPre(activity, "sound", true));

        // After clean, every read returns its default.
        TYTLibUtils.shareDataPreClean(activity);
        assertEquals("", TYTLibUtils.getDataPre(activity, "name", ""));
        assertEquals(0, TYTLibUtils.getDataPre(activity, "best", 0));
        assertTrue(TYTLibUtils.getDataPre(activity, "sound", true));
    }

    @Test
    public void flashViewFillsTheScreenAndHidesBeforeTheCallback() throws Exception {
        AtomicReference<Integer> visibilityAtCallback = new AtomicReference<>();
        View[] flash = new View[1];
        // The one-slot array lets the callback read the view returned by this same statement; the
        // callback records its visibility at the moment it runs.
        flash[0] = TYTLibUtils.showFlashView(activity, new Point(320, 480), android.R.drawable.star_on,
                () -> visibilityAtCallback.set(flash[0].getVisibility()));
        // The flash view is sized to the given point, here 320 × 480.
        assertEquals(320, flash[0].getLayoutParams().width);
        assertEquals(480, flash[0].getLayoutParams().height);
        // After 3 s of real time nothing has reached the main looper yet, so the flash is still
        // up.
        Thread.sleep(3000);
        assertTrue(shadowOf(getMainLooper()).isIdle());

        // Polls up to 400 × 5 ms, running each post, until the callback has run.
        for (int i = 0; i < 400 && visibilityAtCallback.get() == null; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        }
        // By the time the callback runs, the view is already GONE and its drawable has been
        // cleared.
        assertEquals(Integer.valueOf(View.GONE), visibilityAtCallback.get());
        assertNull(((ImageView) flash[0]).getDrawable());
    }

    @Test
    public void internetIsConnectedOnWifiOrMobileOnly() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        // Info for both types is present but disconnected, so the check is false.
        assertFalse(TYTLibUtils.checkConnectInternet(activity));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(TYTLibUtils.checkConnectInternet(activity));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // A null mobile entry does not stop a connected wifi from counting.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(TYTLibUtils.checkConnectInternet(activity));

        // no wifi information at all
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With no wifi info and a null mobile entry, the check is false.
        assertFalse(TYTLibUtils.checkConnectInternet(activity));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Sets both the detailed and the plain state to match connected, so either state read
        // gives the same answer.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void pnpolyTellsInsideFromOutside() {
        // a triangle
        float[] x = {0, 10, 0};
        float[] y = {0, 0, 10};
        assertTrue(TYTLibUtils.pnpoly(x, y, 2, 2));
        assertFalse(TYTLibUtils.pnpoly(x, y, 8, 8));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void screenSizesFollowTheDisplay() {
        // At mdpi one dp is one pixel, so the queries return 320 and 480 as they are. The min and
        // max widths are the short and long sides, and getScreenSize gives the width and height in
        // the current orientation.
        assertEquals(320, TYTLibUtils.calculatorScreenMinWidth(activity));
        assertEquals(480, TYTLibUtils.calculatorScreenMaxWidth(activity));
        assertEquals(new Point(320, 480), TYTLibUtils.getScreenSize(activity));

        // Landscape keeps the same min and max but swaps the point to 480 × 320.
        RuntimeEnvironment.setQualifiers("w480dp-h320dp");
        assertEquals(320, TYTLibUtils.calculatorScreenMinWidth(activity));
        assertEquals(480, TYTLibUtils.calculatorScreenMaxWidth(activity));
        assertEquals(new Point(480, 320), TYTLibUtils.getScreenSize(activity));
    }
}
