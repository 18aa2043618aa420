/*
 * Enumerates three player implementations, each constant declared with an int value.
 */
package app.offline.stream;

public enum PlayerType {
    MediaPlayer(0),
    ExoPlayer(1),
    IjkPlayer(2);

    PlayerType(int value) {
    }
}
