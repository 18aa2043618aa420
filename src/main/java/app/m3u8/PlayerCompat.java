/*
 * Extends MediaPlayer with nothing but a shared static int, playerCount, starting at zero.
 */
package app.m3u8;

import android.media.MediaPlayer;

public class PlayerCompat extends MediaPlayer {
    public static int playerCount = 0;
}
