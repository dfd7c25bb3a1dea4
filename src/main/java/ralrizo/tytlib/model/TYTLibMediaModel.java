package ralrizo.tytlib.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/** One sound of TYTLibMediaList: an asset file played by its own MediaPlayer. */
public class TYTLibMediaModel {

    public enum TYTLIB_MEDIA_TYPE {
        BACKGROUND, ACTION
    }

    public enum TYTLIB_MEDIA_ACTION {
        PLAY, PAUSE, RESTART
    }

    /** asset file name of the sound */
    private String name;

    private boolean isLoop;

    private TYTLIB_MEDIA_TYPE type;

    /** null until init opens the asset, and after destroy; the sound is then silent. */
    private MediaPlayer player;

    public TYTLibMediaModel(String name, boolean isLoop, TYTLIB_MEDIA_TYPE type) {
        this.name = name;
        this.isLoop = isLoop;
        this.type = type;
    }

    /** Opens the asset; a name with no asset leaves this sound silent. */
    public void init(Context context) {
        MediaPlayer tmpPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(name);
            tmpPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            tmpPlayer.setLooping(isLoop);
            tmpPlayer.prepare();
            player = tmpPlayer;
        } catch (IOException e) {
            tmpPlayer.release();
        }
    }

    public void start() {
        if (player != null)
            player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying())
            player.pause();
    }

    public void seekTo(int msec) {
        if (player != null)
            player.seekTo(msec);
    }

    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public TYTLIB_MEDIA_TYPE getType() {
        return type;
    }
}
