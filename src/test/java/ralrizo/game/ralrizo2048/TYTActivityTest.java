/*
 * Drives TYTActivity under Robolectric and calls its JavaScript bridge object directly instead of
 * going through page scripts. Each test then checks what comes out: the URLs sent to the page, the
 * MediaPlayers the app creates, started intents, log lines, stream volume and the static release
 * flag. setUp makes every player prepare at once and records each player in creation order, so
 * tests can pick players by the order of the names given to tytInitMedia. Many checks read only
 * the last loaded URL, so a test first loads about:blank to see whether a call loaded anything at
 * all.
 */
package ralrizo.game.ralrizo2048;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import ralrizo.tytlib.activity.TYTLibActivity;

/** TYTActivity as the launcher starts it, and the jobs its page reaches through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TYTActivityTest {

    /**
     * Action of the broadcast that the app's media receiver listens for; the sound test uses it to
     * check that no receiver is left after destroy.
     */
    private static final String MEDIA_KEY = "tytlib_broadcast_media_key";

    /** MediaPlayers in the order the app creates them. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by create for each test; page and bridge are taken from this activity's view tree.
     */
    private TYTActivity activity;
    private WebView page;
    private TYTActivity.JavaScriptInterface bridge;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer has no decoder: every sound is a second long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener fills players, and it must be installed before create so that every player
        // the app makes is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // isAppRelease is static, so a test that sets it through the bridge would otherwise carry
        // it into later tests.
        TYTLibActivity.isAppRelease = false;
    }

    private ActivityController<TYTActivity> create() {
        ActivityController<TYTActivity> controller = Robolectric.buildActivity(TYTActivity.class).create();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the layout nesting the WebView as the first child of the content view's first
        // child; if that nesting changes, every test breaks here.
        page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The bridge is the object the activity registered for the page under the name
        // tytandroidfunction, cast to its inner interface class.
        bridge = (TYTActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("tytandroidfunction");
        return controller;
    }

    private ActivityController<TYTActivity> launch() {
        // Same lifecycle as a launcher start; after resume the last URL is
        // javascript:tytOnResume().
        return create().start().resume();
    }

    private String url() {
        // Robolectric keeps only the most recent URL, so when one step makes several loads, only
        // the last one can be checked.
        return shadowOf(page).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as player starts and ad callbacks, which
        // the assertions can only see after this.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startLoadsPageWithBridgeAndForwardsLifecycleAndBack() {
        ActivityController<TYTActivity> controller = create();
        // create alone has already loaded index.html from the assets with JavaScript on.
        assertEquals("file:///android_asset/index.html", url());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(bridge != null);

        controller.start().resume();
        assertEquals("javascript:tytOnResume()", url());
        controller.pause();
        assertEquals("javascript:tytOnPause()", url());
        controller.resume();
        // Back is forwarded to the page as tytOnBackPress instead of finishing the activity.
        activity.onBackPressed();
        assertEquals("javascript:tytOnBackPress()", url());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void soundsPlayOneBackgroundAtATimeAndActionsByIndex() {
        ActivityController<TYTActivity> controller = launch();
        bridge.tytSetSplitChar(",");
        // With ',' as the split character, "bg" gives one background sound and "move,merge" two
        // action sounds, created as players 0, 1 and 2. Action indexes count within the action
        // group, so index 1 is merge and index 2 is already past the end.
        bridge.tytInitMedia("bg", "move,merge");
        assertEquals(3, players.size());
        MediaPlayer bg = players.get(0), move = players.get(1), merge = players.get(2);
        // Background sounds loop and action sounds do not.
        assertTrue(bg.isLooping());
        assertFalse(move.isLooping());

        bridge.tytPlaySoundBG(0);
        bridge.tytPlayMedia(1);
        // The plays only show after idle, because they are posted to the main looper.
        idle();
        assertTrue(bg.isPlaying());
        assertTrue(merge.isPlaying());
        assertFalse(move.isPlaying());

        // out-of-range indexes do nothing
        bridge.tytPlayMedia(2);
        bridge.tytPlayMedia(-1);
        // Index 1 is past the single background sound, so the playing background is left as it is.
        bridge.tytPlaySoundBG(1);
        idle();
        assertFalse(move.isPlaying());
        assertTrue(bg.isPlaying());

        // pause silences the background and resume restarts it, but only while it is wanted: after
        // tytStopSoundBG, a pause and resume leave it silent.
        controller.pause();
        idle();
        assertFalse(bg.isPlaying());
        controller.resume();
        idle();
        assertTrue(bg.isPlaying());

        bridge.tytStopSoundBG();
        idle();
        assertFalse(bg.isPlaying());
        controller.pause().resume();
        idle();
        assertFalse(bg.isPlaying());

        // Destroy releases the players (state END) and unregisters the media receiver.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bg).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(merge).getState());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(MEDIA_KEY)));
    }

    @Test
    public void adsLoadThenShowEveryOtherCallAndReloadAfterClose() {
        launch();
        // Setting the id starts a load at once, which tytOnAdsLoad reports; the load only
        // completes once the main looper runs.
        bridge.tytSetAdsId("test-unit");
        assertEquals("javascript:tytOnAdsLoad();", url());

        // the ad is still loading: the first call counts down, the second starts a fresh load
        page.loadUrl("about:blank");
        bridge.tytShowOrReloadAds();
        assertEquals("about:blank", url());
        bridge.tytShowOrReloadAds();
        assertEquals("javascript:tytOnAdsLoad();", url());

        // loaded: the second call shows it, and its close loads the next ad
        idle();
        page.loadUrl("about:blank");
        bridge.tytShowOrReloadAds();
        assertEquals("about:blank", url());
        bridge.tytShowOrReloadAds();
        assertEquals("javascript:tytOnAdsShow();", url());
        // The shown ad's close comes through the main looper and starts the next load.
        idle();
        assertEquals("javascript:tytOnAdsLoad();", url());
    }

    @Test
    public void adsShowLoadAndLoopCallsAndAnEmptyIdFails() {
        launch();
        bridge.tytSetAdsId("test-unit");
        // The load finishes here, so tytShowAds can show the ad at once without the
        // every-other-call count.
        idle();
        bridge.tytShowAds();
        assertEquals("javascript:tytOnAdsShow();", url());
        idle();

        // with a loop of 0 every call tries to show
        bridge.tytSetShowAdsLoop(0);
        // With no skipped calls, the first call shows the ready ad and the second leaves the last
        // URL at tytOnAdsShow.
        bridge.tytShowOrReloadAds();
        bridge.tytShowOrReloadAds();
        assertEquals("javascript:tytOnAdsShow();", url());
        idle();
        // After the looper has closed the ad and loaded the next one, a single call shows again.
        bridge.tytShowOrReloadAds();
        assertEquals("javascript:tytOnAdsShow();", url());

        page.loadUrl("about:blank");
        bridge.tytLoadAds();
        assertEquals("javascript:tytOnAdsLoad();", url());

        // An empty unit id makes the load fail, which is reported to the page as tytOnAdsFail once
        // the looper runs.
        bridge.tytSetAdsId("");
        idle();
        assertEquals("javascript:tytOnAdsFail();", url());
    }

    @Test
    public void shareGuideLinkAndExit() {
        launch();
        bridge.tytSetMarketEnLink("http://market.example/en");
        bridge.tytSetMarketVnLink("http://market.example/vi");
        bridge.tytSetGuideLinkEn("http://guide.example/en");
        bridge.tytSetGuideLinkVi("http://guide.example/vi");
        ShadowActivity screen = shadowOf(activity);

        // On an English device the chooser carries a plain-text SEND intent holding the English
        // market link, started for a result with request code 0.
        bridge.tytShareDialog();
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(0, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Share via", chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://market.example/en", send.getStringExtra(Intent.EXTRA_TEXT));

        // The guide opens the English guide link as the data of the started intent; tytShowWebLink
        // opens the given URL the same way.
        bridge.tytShowWebGuide();
        assertEquals(Uri.parse("http://guide.example/en"), screen.getNextStartedActivity().getData());
        bridge.tytShowWebLink("http://other.example/page");
        assertEquals(Uri.parse("http://other.example/page"), screen.getNextStartedActivity().getData());

        bridge.tytExitApp();
        // tytExitApp finishes the activity directly, unlike back, which is only forwarded to the
        // page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideAndLinkFallBackWhenNothingOpensThem() {
        launch();
        bridge.tytSetGuideLinkEn("http://guide.example/en");
        bridge.tytSetDomainLinkEn("http://domain.example");
        bridge.tytSetMarketEnLink("http://market.example/en");
        // only the domain and market hosts can be opened
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        // The filter matches VIEW intents for http on these two hosts only, so the guide and
        // other.example links resolve to no activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataAuthority("domain.example", null);
        filter.addDataAuthority("market.example", null);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checks on, Robolectric throws when no activity matches a started intent,
        // which is what drives the app to its fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowActivity screen = shadowOf(activity);

        bridge.tytShowWebGuide();
        // The guide link cannot be opened, so the domain link is opened in its place.
        assertEquals(Uri.parse("http://domain.example"), screen.getNextStartedActivity().getData());
        bridge.tytShowWebLink("http://other.example/page");
        // A link that cannot be opened falls back to the market link.
        assertEquals(Uri.parse("http://market.example/en"), screen.getNextStartedActivity().getData());

        // when the fallback cannot be opened either, nothing starts and nothing is thrown
        bridge.tytSetDomainLinkEn("http://nowhere.example");
        bridge.tytSetMarketEnLink("http://nowhere.example");
        bridge.tytShowWebGuide();
        bridge.tytShowWebLink("http://other.example/page");
        // Neither fallback resolves, so nothing is recorded as started and no exception reaches
        // the test.
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "vi")
    public void vietnameseDeviceUsesViLanguageAndLinks() {
        // The vi qualifier sets the device locale, so the bridge reports "vi" and share and guide
        // pick the Vietnamese links.
        launch();
        assertEquals("vi", bridge.tytGetAndroidCurLanguage());
        bridge.tytSetMarketEnLink("http://market.example/en");
        bridge.tytSetMarketVnLink("http://market.example/vi");
        bridge.tytSetGuideLinkEn("http://guide.example/en");
        bridge.tytSetGuideLinkVi("http://guide.example/vi");

        bridge.tytShareDialog();
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://market.example/vi", send.getStringExtra(Intent.EXTRA_TEXT));
        bridge.tytShowWebGuide();
        assertEquals(Uri.parse("http://guide.example/vi"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void logLanguageReleaseFlagAndVolumeKeys() {
        launch();
        // Logging is off by default, so "hidden" is dropped and only "x" reaches the tytLibLog
        // tag.
        bridge.tytLog("hidden");
        bridge.tytSetIsShowLog(true);
        bridge.tytLog("x");
        assertEquals(1, ShadowLog.getLogsForTag("tytLibLog").size());
        assertEquals("x", ShadowLog.getLogsForTag("tytLibLog").get(0).msg);

        assertEquals("en", bridge.tytGetAndroidCurLanguage());
        // The bridge writes the static flag that tearDown resets.
        bridge.tytSetIsAppRelease(true);
        assertTrue(TYTLibActivity.isAppRelease);

        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting at 3 leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume keys are consumed (true) and move the music stream by one step each way; any
        // other key is not consumed (false).
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
