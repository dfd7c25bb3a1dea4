package ralrizo.game.ralrizo2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** TYTActivity as the launcher starts it, and the jobs its page reaches through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TYTActivityTest {

    /** MediaPlayers in the order the app creates them. */
    private final List<MediaPlayer> players = new ArrayList<>();
    private TYTActivity activity;
    private WebView page;
    private TYTActivity.JavaScriptInterface bridge;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer has no decoder: every sound is a second long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private ActivityController<TYTActivity> create() {
        ActivityController<TYTActivity> controller = Robolectric.buildActivity(TYTActivity.class).create();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        bridge = (TYTActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("tytandroidfunction");
        return controller;
    }

    private ActivityController<TYTActivity> launch() {
        return create().start().resume();
    }

    private String url() {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void startLoadsPageWithBridgeAndForwardsLifecycleAndBack() {
        ActivityController<TYTActivity> controller = create();
        assertEquals("file:///android_asset/index.html", url());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(bridge != null);

        controller.start().resume();
        assertEquals("javascript:tytOnResume()", url());
        controller.pause();
        assertEquals("javascript:tytOnPause()", url());
        controller.resume();
        activity.onBackPressed();
        assertEquals("javascript:tytOnBackPress()", url());
        assertFalse(activity.isFinishing());
    }
}
