/*
 * Hosts a bundled HTML game in a full-screen WebView and bridges it to native features.
 * TYTLibCreateActivity builds the WebView and calls init, which configures storage and caching,
 * registers JavaScriptInterface under the name tytandroidfunction, and loads the page. The page
 * drives native behavior through that interface (media, logging, links, settings, exit and
 * interstitial ads), while the activity calls back into the page with javascript: URLs for
 * lifecycle events and for ad load, show and failure. Ad state lives in mInterstitialAd, adsId and
 * the showAdsLoop counter, and each closed or unready ad is replaced by a newly built and loaded
 * one.
 */
package ralrizo.game.ralrizo2048;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ralrizo.tytlib.activity.TYTLibActivity;

public class TYTActivity extends TYTLibActivity {
    ////////// GOOGLE ADS /////////
    private InterstitialAd mInterstitialAd;
    /**
     * Set only as the last step of init; until then the androidToWeb methods drop their notices
     * because the WebView is not yet configured or loaded.
     */
    private boolean webInitDone = false;


    @SuppressLint("SdCardPath")
    private final String TYT_LOCAL_STORAGE = "/data/data/%s/databases/";
    @SuppressLint("SdCardPath")
    private final String TYT_CACHE_PATH = "/data/data/%s/cache";
    /**
     * Both URLs name the same bundled page: TYT_URL is used for the first load and TYT_URL_ASSET
     * for the reload after a load error.
     */
    private final String TYT_URL = "file:///android_asset/index.html";
    private final String TYT_URL_ASSET = "file:///android_asset/index.html";
    /**
     * Name under which the page sees JavaScriptInterface, so page scripts call it as, for example,
     * tytandroidfunction.tytShowAds().
     */
    private final String TYT_JAVA_SCRIPT_INTERFACE = "tytandroidfunction";
    private WebView tyt_webview = null;
    /**
     * Starting value of the showAdsLoop countdown; TYT_SHOW_ADS_LOOP_AGAIN is the value restored
     * after each shown ad and is the one the page can change.
     */
    int TYT_SHOW_ADS_LOOP = 1;
    int TYT_SHOW_ADS_LOOP_AGAIN = 1;
    /**
     * Ad unit read by newInterstitialAd when it builds an ad, so a change through tytSetAdsId
     * affects only ads built afterwards.
     */
    String adsId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Number of tytShowOrReloadAds calls still to skip before an ad is attempted.
     */
    private int showAdsLoop = TYT_SHOW_ADS_LOOP;

    @Override
    protected void TYTLibCreateActivity() {
        super.TYTLibCreateActivity();
        // set layout for webview
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is created in code and sized to fill the main layout; init must run after
        // this, since every setting it makes is applied to tyt_webview.
        tyt_webview = new WebView(this);
        tyt_webview.setLayoutParams(params);
        TYTLibGetMainLayout().addView(tyt_webview);
        init();
    }
    /**
     * Builds an unloaded interstitial for the current adsId. The listener closes the ad cycle: a
     * failed load only informs the page, with no retry here, while closing a shown ad builds and
     * loads the next one through goToNextLevel.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adsId);
        interstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // notify the web page that loading failed
                androidToWebFirebaseAdsFail();
            }

            @Override
            public void onAdClosed() {
                // Proceed to the next level.
                goToNextLevel();
            }
        });
        return interstitialAd;
    }

    /**
     * mInterstitialAd is still null until tytSetAdsId, tytLoadAds or an earlier fallback has built
     * one; in that case, as when the ad is not yet loaded, nothing is shown and the page only
     * receives the load notice.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise load a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The page is told the ad is showing as soon as show() is requested; the later close
            // arrives through the listener's onAdClosed.
            androidToWebFirebaseAdsShow();
        } else {
            //go to next level
            goToNextLevel();
        }
    }
    private void loadInterstitial() {
        // Precondition: mInterstitialAd must be non-null, which holds because every caller assigns
        // a freshly built ad just before calling. The builder also registers one device as a test
        // device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EAEC202BFFB8266B9C20A1493F1CF894").build();
        // Start loading the ad now.
        mInterstitialAd.loadAd(adRequest);
        androidToWebFirebaseAdsLoad();
    }

    /**
     * Despite its name it touches no game state; it only replaces the current ad with a new one
     * and starts loading it.
     */
    private void goToNextLevel() {
        // Create the next level's ad.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }
    /////////// END GOOGLE ADS ////////

    private void showAdsProcess() {
        if (showAdsLoop > 0) {
            showAdsLoop--;
        } else {
            showAdsLoop = TYT_SHOW_ADS_LOOP_AGAIN;
            showInterstitial();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Enable JavaScript so the page can call the android functions.
        tyt_webview.getSettings().setJavaScriptEnabled(true);
        // Media play normally on html 5.x
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Guarded because this setting needs API 17; the test greater than JELLY_BEAN (16)
            // admits API 17 and newer.
            tyt_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        tyt_webview.setWebChromeClient(new WebChromeClient());
        tyt_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error makes the WebView load the bundled page again.
                tyt_webview.loadUrl(TYT_URL_ASSET);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Registered before loadUrl so the interface is present when the page's scripts first run.
        tyt_webview.addJavascriptInterface(new JavaScriptInterface(), TYT_JAVA_SCRIPT_INTERFACE);
        tyt_webview.getSettings().setDomStorageEnabled(true);

        tyt_webview.getSettings().setDatabaseEnabled(true);
        // Below API 19 the database path and app cache size are set here; newer versions get only
        // the app cache path and flag below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            tyt_webview.getSettings().setDatabasePath(String.format(TYT_LOCAL_STORAGE, getPackageName()));
            // 1024 * 1024 * 8 is 8,388,608 bytes.
            tyt_webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        }
        // For a package named p this yields /data/data/p/cache.
        tyt_webview.getSettings().setAppCachePath(String.format(TYT_CACHE_PATH, getPackageName()));
        tyt_webview.getSettings().setAppCacheEnabled(true);
        tyt_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        tyt_webview.setScrollbarFadingEnabled(true);
        tyt_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tyt_webview.loadUrl(TYT_URL);
        webInitDone = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle event to the page, which must define tytOnResume; tytOnPause
        // below works the same way.
        tyt_webview.loadUrl("javascript:tytOnResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        tyt_webview.loadUrl("javascript:tytOnPause()");
    }

    @Override
    public void onBackPressed() {
        // Let the web page handle the back button.
        tyt_webview.loadUrl("javascript:tytOnBackPress()");
    }

    /**
     * These three notices tell the page about ad loading, showing and load failure; each is
     * skipped while webInitDone is false.
     */
    public void androidToWebFirebaseAdsLoad() {
        if(webInitDone) {
            tyt_webview.loadUrl("javascript:tytOnAdsLoad();");
        }
    }

    public void androidToWebFirebaseAdsShow() {
        if(webInitDone) {
            tyt_webview.loadUrl("javascript:tytOnAdsShow();");
        }
    }

    public void androidToWebFirebaseAdsFail() {
        if(webInitDone) {
            tyt_webview.loadUrl("javascript:tytOnAdsFail();");
        }
    }

    /**
     * This interface is expose in webview, high security risk
     *
     */
    public class JavaScriptInterface {
        /**
         * Play media
         *
         * @param mediaIndex
         */
        @JavascriptInterface
        public void tytPlayMedia(int mediaIndex) {
            // JavaScript interface methods are called on a WebView bridge thread, not the UI
            // thread; the ad-related methods below therefore post their work with runOnUiThread.
            TYTLibPlayMedia(mediaIndex);
        }

        /**
         * Show ads
         *
         */
        @JavascriptInterface
        public void tytShowAds() {
            // Ad objects are used only on the UI thread, so the call is posted rather than run on
            // the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitial();
                }
            });
        }

        /**
         * Reload ads
         *
         */
        @JavascriptInterface
        public void tytLoadAds() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Discards the current ad, even a loaded one, and starts loading a new one.
                    goToNextLevel();
                }
            });
        }

        /**
         * show or reload ads
         */
        @JavascriptInterface
        public void tytShowOrReloadAds() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Lets the page report each chance to show an ad while showAdsProcess decides,
                    // by its countdown, whether this one actually shows.
                    showAdsProcess();
                }
            });
        }

        /**
         * Show log
         *
         */
        @JavascriptInterface
        public void tytSetIsShowLog(boolean status) {
            TYTLibSetIsShowLog(status);
        }

        /**
         * Log text
         *
         */
        @JavascriptInterface
        public void tytLog(String msg) {
            TYTLibLog(msg);
        }

        /**
         * Change sound
         *
         */
        @JavascriptInterface
        public void tytPlaySoundBG(int index) {
            TYTLibPlaySoundBG(index);
        }

        /**
         * Stop background sound
         *
         */
        @JavascriptInterface
        public void tytStopSoundBG() {
            // The stored background id is set to -1 before playback stops.
            TYTLibSetCurRawBackgroundId(-1);
            TYTLibStopSoundBG();
        }

        /**
         * Show share dialog
         *
         */
        @JavascriptInterface
        public void tytShareDialog() {
            TYTLibShareDialog();
        }

        /**
         * Show web guide
         *
         */
        @JavascriptInterface
        public void tytShowWebGuide() {
            TYTLibShowWebGuide();
        }

        /**
         * Show web link
         *
         */
        @JavascriptInterface
        public void tytShowWebLink(String link) {
            TYTLibShowWebLink(link);
        }

        /**
         * exit app
         *
         */
        @JavascriptInterface
        public void tytExitApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TYTLibExitApp();
                }
            });
        }

        /**
         * Get check ads is show
         *
         */
        @JavascriptInterface
        public boolean tytGetIsAdsNotShow() {
            // Returns true whatever the current ad state is.
            return true;
        }

        /**
         * Get current language
         *
         */
        @JavascriptInterface
        public String tytGetAndroidCurLanguage() {
            // Resolved through Android resources, so the result follows whichever localized value
            // the current configuration selects.
            return getString(R.string.tytlib_cur_language);
        }

        /**
         * Set ads id
         *
         */
        @JavascriptInterface
        public void tytSetAdsId(final String value) {
            // adsId is written on the bridge thread before the posted task reads it, so the new ad
            // uses this value; any existing ad, even a loaded one, is replaced.
            adsId = value;
            //create and load ads google
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd = newInterstitialAd();
                    loadInterstitial();
                }
            });
        }


        /**
         * Set is release app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetIsAppRelease(boolean value) {
            TYTLibSetIsAppRelease(value);
        }

        /**
         * Set is auto show ads
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetIsAutoShowAds(boolean value) {
        }

        /**
         * Set show ads loop
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetShowAdsLoop(int value) {
            // Changes only the reset value: the running countdown in showAdsLoop is untouched, so
            // the new value applies after the next shown ad. With 2, ads then appear on every
            // third tytShowOrReloadAds call.
            TYT_SHOW_ADS_LOOP_AGAIN = value;
        }

        /**
         * Set google market app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetMarketEnLink(String value) {
            TYTLibSetMarketEnLink(value);
        }

        /**
         * Set google market app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetMarketVnLink(String value) {
            TYTLibSetMarketVnLink(value);
        }

        /**
         * Set domain en app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetDomainLinkEn(String value) {
            TYTLibSetDomainLinkEn(value);
        }

        /**
         * Set domain vi app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetDomainLinkVi(String value) {
            TYTLibSetDomainLinkVi(value);
        }

        /**
         * Set guide link en app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetGuideLinkEn(String value) {
            TYTLibSetGuideLinkEn(value);
        }

        /**
         * Set guide link vi app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetGuideLinkVi(String value) {
            TYTLibSetGuideLinkVi(value);
        }

        /**
         * Set ads message en
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsMessageEn(String value) {
        }

        /**
         * Set ads message vi
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsMessageVi(String value) {
        }

        /**
         * Set ads see more button en
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsBtnSeeMoreEn(String value) {
        }

        /**
         * Set ads see more button vi
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsBtnSeeMoreVi(String value) {
        }

        /**
         * Set ads close button en
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsBtnCloseEn(String value) {
        }

        /**
         * Set ads close button vi
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetAdsBtnCloseVi(String value) {
        }

        /**
         * Set split char app
         *
         * @param value
         */
        @JavascriptInterface
        public void tytSetSplitChar(String value) {
            TYTLibSetSplitChar(value);
        }

        /**
         * Set init media lists to play
         *
         * @param soundBGList
         * @param mediaList
         */
        @JavascriptInterface
        public void tytInitMedia(String soundBGList, String mediaList) {
            // Both lists arrive as single strings and are passed through unparsed to the base
            // class.
            TYTLibInitMedia(soundBGList, mediaList);
        }
    }
}
