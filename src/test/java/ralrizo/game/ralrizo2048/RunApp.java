/*
 * Boots the app under Robolectric the way a launcher would and prints what it shows. It reads the
 * launch intent from the package manager, builds the activity that intent names, and runs only
 * create at first. It then finds the first WebView in that activity's view tree and reads the page
 * URL. Only after that does it start and resume the activity. Finally it prints the app label, the
 * activity class, that URL and the object the page reaches as its tytandroidfunction bridge.
 */
package ralrizo.game.ralrizo2048;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the app as the launcher does, lets it resume, and prints what its screen
 * holds. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launcher entry rather than a fixed class, so this
        // run follows whatever activity the app declares as its start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launch).create();
        // At this point only create has run, yet the decor view already holds the content view and
        // its WebView.
        WebView page = findWebView(controller.get().getWindow().getDecorView());
        // Robolectric's WebView keeps only the last URL, and resume loads javascript:tytOnResume().
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        controller.start().resume();

        System.out.println("label:  " + context.getApplicationInfo().loadLabel(context.getPackageManager()));
        System.out.println("screen: " + screen.getName() + " (resumed)");
        System.out.println("page:   " + pageUrl);
        System.out.println("bridge: tytandroidfunction -> "
                + shadowOf(page).getJavascriptInterface("tytandroidfunction"));
    }

    /**
     * Depth-first search: it returns the view itself if it is a WebView, otherwise the first match
     * among a group's children in index order, and null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
