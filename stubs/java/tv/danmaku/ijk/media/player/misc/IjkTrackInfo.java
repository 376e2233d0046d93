// Stand-in for ijkplayer's IjkTrackInfo (ijkplayer is not served): one track of android.media.MediaPlayer.
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

public class IjkTrackInfo {
    private final int trackType;

    public IjkTrackInfo(MediaPlayer.TrackInfo info) {
        trackType = info.getTrackType();
    }

    /** Same numbers as MediaPlayer.TrackInfo: 1 video, 2 audio, 3 timed text. */
    public int getTrackType() {
        return trackType;
    }
}
