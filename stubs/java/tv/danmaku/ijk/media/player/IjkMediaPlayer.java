// Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served): hands every call on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        // MediaPlayer takes an int, so a position above Integer.MAX_VALUE ms wraps here;
        // ijkplayer's seekTo takes the long as it is.
        player.seekTo((int) msec);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public IjkTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        IjkTrackInfo[] result = new IjkTrackInfo[tracks == null ? 0 : tracks.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new IjkTrackInfo(tracks[i]);
        }
        return result;
    }

    public int getSelectedTrack(int trackType) {
        return player.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        player.selectTrack(track);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        player.setOnPreparedListener(l);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        player.setOnCompletionListener(l);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        player.setOnErrorListener(l);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        player.setOnInfoListener(l);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l);
    }
}
