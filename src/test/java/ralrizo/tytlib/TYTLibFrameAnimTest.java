/*
 * Tests TYTLibFrameAnim drawing frames on a TYTLibImageView hosted by a fully set-up TYTActivity.
 * Frames change on a worker thread that posts each one to the main looper, so nextTick waits for
 * such a post and then runs it. frame reports which drawable resource the view shows, or 0 when it
 * shows none. The tests cover looping with pause, restart, tint and stop, and one-shot runs that
 * either clear the view at the end or keep their last frame.
 */
package ralrizo.tytlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrizo.game.ralrizo2048.TYTActivity;
import ralrizo.tytlib.anim.TYTLibFrameAnim;
import ralrizo.tytlib.view.TYTLibImageView;

@RunWith(RobolectricTestRunner.class)
public class TYTLibFrameAnimTest {

    /**
     * Two different stock drawables, so a check can tell which frame is on screen.
     */
    private static final int A = android.R.drawable.star_on;
    private static final int B = android.R.drawable.star_off;

    private TYTActivity activity;
    private TYTLibImageView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TYTActivity.class).setup().get();
        view = new TYTLibImageView(activity);
    }

    /** Waits for the worker thread's next post to the UI thread, then runs it. */
    private void nextTick() throws InterruptedException {
        // Polls up to 400 times at 5 ms, about two seconds, while the main looper is empty.
        for (int i = 0; i < 400 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(5);
        assertTrue("no frame was posted", !shadowOf(getMainLooper()).isIdle());
        shadowOf(getMainLooper()).idle();
    }

    private int frame() {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loopingAnimationShowsFramesInTurnPausesRestartsAndStops() throws Exception {
        // The 0xFF00FF00 theme colour is applied to the view as a MULTIPLY colour filter, and the
        // final true makes the frames loop.
        TYTLibFrameAnim anim = new TYTLibFrameAnim(activity, view, new int[] {A, B}, 10, 0xFF00FF00, true);
        anim.start(activity);
        // start shows the first frame at once, before any tick.
        assertEquals(A, frame());
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        nextTick();
        assertEquals(B, frame());
        nextTick();
        assertEquals(A, frame());

        anim.pause();
        // After pause one more post still arrives, but it leaves the frame on A; reStart then
        // moves on to B.
        nextTick();
        assertEquals(A, frame());
        anim.reStart(activity);
        nextTick();
        assertEquals(B, frame());

        // theme 0 after a tint draws the frames untinted
        anim.resetInfo(new int[] {A, B}, 10, 0, true);
        // resetInfo starts again from the first frame.
        nextTick();
        assertEquals(A, frame());
        assertNull(view.getColorFilter());

        anim.stop();
        // stop clears the drawable, and a later start draws nothing.
        assertNull(view.getDrawable());
        anim.start(activity);
        assertNull(view.getDrawable());
    }

    @Test
    public void oneShotAnimationClearsAtEndOrKeepsLastFrameWithFillAfterEnd() throws Exception {
        TYTLibFrameAnim anim = new TYTLibFrameAnim(activity, view, new int[] {A, B}, 10, 0, false);
        anim.start(activity);
        assertNull(view.getColorFilter());
        nextTick();
        assertEquals(B, frame());
        nextTick();
        // Without looping, the tick after the last frame clears the view.
        assertNull(view.getDrawable());

        // The extra true keeps the last frame on screen once the run ends.
        TYTLibFrameAnim kept = new TYTLibFrameAnim(activity, view, new int[] {A, B}, 10, 0, false, true);
        kept.start(activity);
        nextTick();
        nextTick();
        assertEquals(B, frame());
        // paused at the end: nothing more is posted
        Thread.sleep(50);
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }
}
