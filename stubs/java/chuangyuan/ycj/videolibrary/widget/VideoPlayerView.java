// Stand-in for chuangyuan.ycj.videolibrary.widget.VideoPlayerView of the VideoPlayModule library (an
// ExoPlayer wrapper, not served by Maven Central). Rendering video is a device matter, so this view shows
// nothing; it only passes resets() and onDestroy() on to the player built on it.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;

public class VideoPlayerView extends FrameLayout {

    private ExoUserPlayer player;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(ExoUserPlayer player) {
        this.player = player;
    }

    /** Stops the playback (kept for a later startPlayer()). */
    public void resets() {
        if (player != null) {
            player.reset();
        }
    }

    /** Releases the player. */
    public void onDestroy() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
    }
}
