package ralrizo.tytlib.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

import ralrizo.tytlib.activity.TYTLibActivity;
import ralrizo.tytlib.model.TYTLibMediaModel;
import ralrizo.tytlib.utils.TYTLibContants;
import ralrizo.tytlib.utils.TYTLibUtils;

/**
 * Holds media models addressed by list position; commands arrive directly or through the
 * "tytlib_broadcast_media_key" broadcast.
 */
public class TYTLibMediaList implements TYTLibContants {

    /** media program holder. */
    private ArrayList<TYTLibMediaModel> mediaList;

    /** method for init MediaList */
    public TYTLibMediaList(Context context, ArrayList<TYTLibMediaModel> mediaList) {
        // The given list is kept as is, and every entry is initialised here with this context.
        this.mediaList = mediaList;

        for (int i = 0; i < this.mediaList.size(); i++)
            this.mediaList.get(i).init(context);

        // The receiver stays registered until destroyAllList unregisters it; unregistering a
        // receiver that is not registered throws IllegalArgumentException. Only this app may send
        // to it: it is not exported, or before API 33 it asks for the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(mediaBroadcast, new IntentFilter("tytlib_broadcast_media_key"),
                    Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(mediaBroadcast, new IntentFilter("tytlib_broadcast_media_key"),
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /** method for start media */
    public void startMedia(Context context, int mediaId) {

        // Ids at or past the end are ignored; ids must be non-negative.
        if (mediaId < mediaList.size()) {
            // Plays only while sound is enabled for this media's type; an unset setting counts as
            // enabled.
            if (TYTLibMediaList.getSoundStatus(context, mediaList.get(mediaId).getType()))
                mediaList.get(mediaId).start();
        }
    }

    /** method for pause media */
    public void pauseMedia(int mediaId) {

        if (mediaId < mediaList.size())
            mediaList.get(mediaId).pause();
    }

    /** method for restart media */
    public void restartMedia(Context context, int mediaId) {

        if (mediaId < mediaList.size()) {
            // Nothing happens when sound for the type is off, so a muted media is not rewound
            // either.
            if (TYTLibMediaList.getSoundStatus(context, mediaList.get(mediaId).getType())) {
                mediaList.get(mediaId).pause();
                // Rewinding between pause and start makes every restart play from the beginning.
                mediaList.get(mediaId).seekTo(0);
                mediaList.get(mediaId).start();
            }
        }
    }

    /** method for destroy all media list */
    public void destroyAllList(Context context) {

        for (int i = 0; i < this.mediaList.size(); i++)
            this.mediaList.get(i).destroy();

        context.unregisterReceiver(mediaBroadcast);
    }

    /** method for receive media from different activity */
    private BroadcastReceiver mediaBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A broadcast without an id acts on the first media.
                int mediaId = intent.getIntExtra("tytlib_pre_media_id", 0);
                // An action name that is not a constant of the enum throws
                // IllegalArgumentException, caught below, so the broadcast is dropped.
                TYTLibMediaModel.TYTLIB_MEDIA_ACTION action = TYTLibMediaModel.TYTLIB_MEDIA_ACTION
                        .valueOf(intent.getStringExtra("tytlib_pre_media_action"));

                if (mediaId < mediaList.size()) {

                    switch (action) {

                        // Any action without a case here is ignored.
                        default:
                            break;
                        case PLAY:
                            startMedia(context, mediaId);
                            break;
                        case PAUSE:
                            pauseMedia(mediaId);
                            break;
                        case RESTART:
                            restartMedia(context, mediaId);
                            break;
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        }
    };

    /**
     * method for send start media broadcast
     * 
     * @param context
     *            use context
     * @param mediaId
     *            index of in mediaList
     */
    public static final void startMediaFromBroadcast(Context context, int mediaId) {

        // Every registered list receives this broadcast and acts on the same index.
        Intent intent = new Intent("tytlib_broadcast_media_key");
        intent.putExtra("tytlib_pre_media_action", TYTLibMediaModel.TYTLIB_MEDIA_ACTION.PLAY.toString());
        intent.putExtra("tytlib_pre_media_id", mediaId);
        context.sendBroadcast(intent);
    }

    /**
     * method for send pause media broadcast
     * 
     * @param activity
     *            use context
     * @param mediaId
     *            global index of in mediaList
     */
    public static final void pauseMediaFromBroadcast(TYTLibActivity activity, int mediaId) {

        Intent intent = new Intent("tytlib_broadcast_media_key");
        intent.putExtra("tytlib_pre_media_action", TYTLibMediaModel.TYTLIB_MEDIA_ACTION.PAUSE.toString());
        intent.putExtra("tytlib_pre_media_id", mediaId);
        activity.sendBroadcast(intent);
    }

    /**
     * method for send restart media broadcast
     * 
     * @param context
     *            context
     * @param mediaId
     *            global index of in mediaList
     */
    public static final void restartMediaFromBroadcast(Context context, int mediaId) {

        Intent intent = new Intent("tytlib_broadcast_media_key");
        intent.putExtra("tytlib_pre_media_action", TYTLibMediaModel.TYTLIB_MEDIA_ACTION.RESTART.toString());
        intent.putExtra("tytlib_pre_media_id", mediaId);
        context.sendBroadcast(intent);
    }

    /** method for get sound status */
    public static boolean getSoundStatus(Context context, TYTLibMediaModel.TYTLIB_MEDIA_TYPE type) {

        // The key is the prefix followed by the type's name, so each type has its own switch,
        // enabled by default.
        return TYTLibUtils.getDataPre(context,
                "tytlib_pre_setting_sound_enable" + type.toString(), true);
    }

    /** method for set sound status */
    public static void setSoundStatus(Context context, TYTLibMediaModel.TYTLIB_MEDIA_TYPE type, boolean soundFlag) {

        // commit writes to disk before returning, on the calling thread.
        TYTLibUtils.setDataPre(context, "tytlib_pre_setting_sound_enable" + type.toString(), soundFlag);
    }
}
