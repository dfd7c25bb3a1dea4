/*
 * Tests TYTLibMediaList over one looping background sound and one action sound. It takes the
 * players in creation order from the create listener, so player 0 is bg and player 1 is move.
 * Sounds are reached by list index, either by direct calls or through a broadcast that the list
 * receives. Work that goes through the broadcast only shows after idle runs the main looper. The
 * tests also cover ignored ids and actions, an asset that does not open, and the per-type sound
 * switch.
 */
package ralrizo.tytlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralrizo.tytlib.list.TYTLibMediaList;
import ralrizo.tytlib.model.TYTLibMediaModel;
import ralrizo.tytlib.model.TYTLibMediaModel.TYTLIB_MEDIA_TYPE;

@RunWith(RobolectricTestRunner.class)
public class TYTLibMediaListTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private Context context;
    private TYTLibMediaList list;
    private MediaPlayer bg;
    private MediaPlayer move;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer has no decoder: every sound is a second long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        context = RuntimeEnvironment.getApplication();
        // Building the list creates one player per model in list order, which is what lets players
        // be read by index below.
        list = new TYTLibMediaList(context, new ArrayList<>(Arrays.asList(
                new TYTLibMediaModel("bg.ogg", true, TYTLIB_MEDIA_TYPE.BACKGROUND),
                new TYTLibMediaModel("move.ogg", false, TYTLIB_MEDIA_TYPE.ACTION))));
        bg = players.get(0);
        move = players.get(1);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void restartRewindsAndPlaysDirectlyOrByBroadcast() {
        list.startMedia(context, 1);
        // Moving the position to 500 lets the test prove that restart seeks back to 0 before
        // playing.
        shadowOf(move).setCurrentPosition(500);
        list.restartMedia(context, 1);
        idle();
        assertTrue(move.isPlaying());
        assertEquals(0, move.getCurrentPosition());

        shadowOf(move).setCurrentPosition(500);
        // The static call sends a broadcast, and the list's receiver does the restart once the
        // looper runs.
        TYTLibMediaList.restartMediaFromBroadcast(context, 1);
        idle();
        assertTrue(move.isPlaying());
        assertEquals(0, move.getCurrentPosition());

        // only this app may send it
        for (ShadowApplication.Wrapper receiver
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void idsPastTheEndUnknownActionsAndMissingAssetsAreIgnored() {
        // Index 2 is past the end of the two sounds, so each call here does nothing.
        list.startMedia(context, 2);
        list.pauseMedia(2);
        list.restartMedia(context, 2);
        TYTLibMediaList.startMediaFromBroadcast(context, 2);
        Intent unknown = new Intent("tytlib_broadcast_media_key");
        // An action name the receiver does not know is ignored even with a valid id of 0.
        unknown.putExtra("tytlib_pre_media_action", "JUMP");
        unknown.putExtra("tytlib_pre_media_id", 0);
        context.sendBroadcast(unknown);
        idle();
        assertFalse(bg.isPlaying());
        assertFalse(move.isPlaying());

        // a sound without an asset stays silent and the others still play
        TYTLibMediaList withMissing = new TYTLibMediaList(context, new ArrayList<>(Arrays.asList(
                new TYTLibMediaModel("missing.ogg", false, TYTLIB_MEDIA_TYPE.ACTION),
                new TYTLibMediaModel("move.ogg", false, TYTLIB_MEDIA_TYPE.ACTION))));
        // missing.ogg cannot be opened, so its model releases its player and stays silent; start
        // and restart on it do nothing.
        withMissing.startMedia(context, 0);
        withMissing.restartMedia(context, 0);
        withMissing.startMedia(context, 1);
        // The last created player belongs to move.ogg in the second list and plays normally.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void soundStatusTurnsOneTypeOff() {
        // Sounds of a type are on until switched off.
        assertTrue(TYTLibMediaList.getSoundStatus(context, TYTLIB_MEDIA_TYPE.ACTION));
        TYTLibMediaList.setSoundStatus(context, TYTLIB_MEDIA_TYPE.ACTION, false);
        assertFalse(TYTLibMediaList.getSoundStatus(context, TYTLIB_MEDIA_TYPE.ACTION));

        list.startMedia(context, 1);
        list.restartMedia(context, 1);
        list.startMedia(context, 0);
        // With ACTION switched off, starting or restarting move leaves it silent, while the
        // BACKGROUND sound still plays.
        assertFalse(move.isPlaying());
        assertTrue(bg.isPlaying());
    }
}
