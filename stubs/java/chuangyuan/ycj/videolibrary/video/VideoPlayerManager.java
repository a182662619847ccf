// Stand-in for chuangyuan.ycj.videolibrary.video.VideoPlayerManager of the VideoPlayModule library (an
// ExoPlayer wrapper, not served by Maven Central): its Builder makes the player for a VideoPlayerView.
package chuangyuan.ycj.videolibrary.video;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public class VideoPlayerManager {

    public static class Builder {
        private final VideoPlayerView playerView;

        /** type is the library's player kind (0: plain player); this stand-in has only one kind. */
        public Builder(int type, VideoPlayerView playerView) {
            this.playerView = playerView;
        }

        public ExoUserPlayer create() {
            return new ExoUserPlayer(playerView);
        }
    }
}
