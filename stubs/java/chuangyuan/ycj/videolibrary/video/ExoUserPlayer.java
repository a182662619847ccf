// Stand-in for chuangyuan.ycj.videolibrary.video.ExoUserPlayer of the VideoPlayModule library (an
// ExoPlayer wrapper, not served by Maven Central). It decodes nothing: it keeps the uri and whether it
// is playing.
package chuangyuan.ycj.videolibrary.video;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public class ExoUserPlayer {

    private String playUri;
    private boolean playing;

    ExoUserPlayer(VideoPlayerView playerView) {
        playerView.setPlayer(this);
    }

    public void setPlayUri(String uri) {
        playUri = uri;
    }

    /** Starts playing the uri set; without one nothing plays. */
    public void startPlayer() {
        playing = playUri != null;
    }

    public void reset() {
        playing = false;
    }

    public void releasePlayer() {
        playing = false;
        playUri = null;
    }

    public String getPlayUri() {
        return playUri;
    }

    public boolean isPlaying() {
        return playing;
    }
}
