/*
 * Stand-in for the device's media engine under Robolectric: a ShadowMediaPlayer whose media comes
 * from the stand-in server. setDataSource fetches the playlist URL; an HLS playlist with
 * #EXT-X-ENDLIST is a VOD of the summed #EXTINF length, one without is live (no duration, never
 * completes), one without segments never gets prepared, and an HTTP error fails the preparation
 * with MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO as the platform player does. No video is decoded.
 */
package stubs.hubei;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaPlayer.class)
public class StandInMediaPlayer extends ShadowMediaPlayer {
    private static final Set<DataSource> FAILING = ConcurrentHashMap.newKeySet();

    /** Answers every data source from the stand-in server; call after each reset (test setup). */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(StandInMediaPlayer::mediaInfo);
    }

    /** The URL a data source was made from. */
    public static String url(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MediaInfo mediaInfo(DataSource source) {
        String playlist;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url(source)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                FAILING.add(source);
                return new MediaInfo(0, -1);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                playlist = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            FAILING.add(source);
            return new MediaInfo(0, -1);
        }
        double seconds = 0;
        int segments = 0;
        for (String line : playlist.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                segments++;
            }
        }
        if (segments == 0) {
            return new MediaInfo(0, -1);
        }
        // the renderer shows the first frame as soon as playback starts
        if (playlist.contains("#EXT-X-ENDLIST")) {
            MediaInfo vod = new MediaInfo((int) Math.round(seconds * 1000), 0);
            vod.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return vod;
        }
        MediaInfo live = new MediaInfo(0, 0);
        live.events.clear();
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, smp) -> { });
        live.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return live;
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        if (FAILING.contains(getDataSource())) {
            setState(State.PREPARING);
            postEvent((mp, smp) -> smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            return;
        }
        super.prepareAsync();
    }
}
