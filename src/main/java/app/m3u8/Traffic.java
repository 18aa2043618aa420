package app.m3u8;

import android.os.SystemClock;

import app.offline.stream.CpuAbi;
import app.offline.stream.StreamLevel;
import app.offline.stream.TsSegment;
import app.offline.stream.TsSelector;

import com.jaldelio.playProxy.Global;
import com.jaldelio.playProxy.OfflineTask;
import com.jaldelio.playProxy.PlayApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The local HLS proxy. startProxy hands the url to M3u8Manager, whose thread resolves it (portal
 * for channelId://) and keeps Global.m3u8Metadata filled from the CDN playlist; this server on the
 * loopback interface gives the player a playlist of the segments held there (/index.m3u8) and
 * each segment (/ts/&lt;seqId&gt;.ts), fetched from the CDN or, for an offline task, read from its
 * file. The times the player last asked for the playlist and a segment are kept in the metadata
 * (lastPlaylistRequestMs, lastTsRequestMs) for the manager's watchdogs.
 */
public class Traffic {
    public static class Holder {
        public static final Traffic instance = Traffic.instance;
    }

    public static final Traffic instance = new Traffic();

    /** Bytes fetched (playlists, keys, segments) and the speed they came at. */
    public static class Meter {
        public volatile long total;
        private long markTotal;
        private long markTime;
        private int speed;

        public synchronized void record(int bytes) {
            total += bytes;
        }

        /** Bytes per second over the last second or more. */
        public synchronized int currentSpeed() {
            long now = System.currentTimeMillis();
            if (markTime == 0) {
                markTime = now;
                markTotal = total;
            } else if (now - markTime >= 1000) {
                speed = (int) ((total - markTotal) * 1000 / (now - markTime));
                markTime = now;
                markTotal = total;
            }
            return speed;
        }
    }

    public final Meter stats = new Meter();
    public final Meter monitor = stats;
    public volatile long lastDownloadTime = 0;

    private ServerSocket server;
    private ExecutorService pool;
    private int lastBitrate = -1;

    public void init() {
        Log2.i("m3u8", "traffic init, proxy version " + Global.proxyVersion);
    }

    /** Clears the state one play leaves behind. */
    public void initProxy(Object config, CpuAbi abi, boolean force) {
        Global.raisedStartPlayBuffer = false;
        Global.lowTsNumber = 0;
        Global.brSeq.clear();
        Global.maxSeqIdMemory = 0;
        Global.firstSampleTimestamp = 0;
        lastBitrate = -1;
    }

    /** Starts the manager on url and returns the loopback playlist url the player opens. */
    public synchronized String startProxy(String url, StreamLevel level, boolean multicast, int startMs, boolean raise) {
        int port = ensureServer();
        Global.startPlayTimestamp = SystemClock.elapsedRealtime();
        M3u8Manager.startOnline(url, level);
        String local = String.format(Locale.US, "http://127.0.0.1:%d/index.m3u8", port);
        return startMs > 0 ? Log2.addParam(local, "vodSeekTo", String.valueOf(startMs)) : local;
    }

    /** Plays a downloaded task; null when no task has that id (resume(context) must run first). */
    public synchronized String startOfflineProxy(String taskId, String cacheDirectory) {
        OfflineTask task = OfflineTaskStore.findTask(M3u8Downloader.InstanceHolder.INSTANCE.context.get(), taskId);
        if (task == null) {
            Log2.warn("m3u8", "no offline task " + taskId);
            return null;
        }
        int port = ensureServer();
        M3u8Manager.startOffline(task);
        return String.format(Locale.US, "http://127.0.0.1:%d/index.m3u8", port);
    }

    public synchronized void stop() {
        M3u8Manager.reset();
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                Log2.warn("m3u8", "proxy close: " + e);
            }
            server = null;
            pool.shutdownNow();
            pool = null;
        }
    }

    public int getSpeed() {
        return stats.currentSpeed();
    }

    private int ensureServer() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                Log2.error("m3u8_err_throw", "1001");
                throw new IllegalStateException("proxy server failed", e);
            }
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "m3u8 proxy");
                t.setDaemon(true);
                return t;
            });
            final ServerSocket listening = server;
            final ExecutorService workers = pool;
            workers.execute(() -> {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        workers.execute(() -> serve(socket));
                    } catch (Exception e) {
                        break;
                    }
                }
            });
        }
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(Global.m3u8Timeout);
            String target = readRequestTarget(s.getInputStream());
            if (target == null) {
                return;
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            if (path.endsWith(".m3u8")) {
                String seek = Log2.getParam(target, "vodSeekTo");
                String playlist = playlist(Log2.isEmpty(seek) ? 0 : Integer.parseInt(seek));
                if (playlist == null) {
                    respond(s.getOutputStream(), 504, "text/plain", "no segments".getBytes(StandardCharsets.UTF_8));
                } else {
                    respond(s.getOutputStream(), 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/ts/") && path.endsWith(".ts")) {
                byte[] data = segment(Integer.parseInt(path.substring(4, path.length() - 3)));
                if (data == null) {
                    respond(s.getOutputStream(), 404, "text/plain", "no such segment".getBytes(StandardCharsets.UTF_8));
                } else {
                    respond(s.getOutputStream(), 200, "video/mp2t", data);
                }
            } else {
                respond(s.getOutputStream(), 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            Log2.warn("m3u8", "proxy request failed: " + e);
        }
    }

    /** Waits for the manager's first segments; null when its thread ended or the m3u8 timeout passed without any. */
    private String playlist(int seekMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + Global.m3u8Timeout;
        TsSelector md = Global.m3u8Metadata;
        while (md == null || md.getSegmentCount() == 0 || (md.cacheOnly && !md.loaded)) {
            Thread manager = M3u8Manager.managerThread;
            if (System.currentTimeMillis() > deadline || manager == null || !manager.isAlive()) {
                return null;
            }
            Thread.sleep(50);
            md = Global.m3u8Metadata;
        }
        md.lastPlaylistRequestMs = SystemClock.elapsedRealtime();
        StringBuilder body = new StringBuilder();
        int maxDuration = 1000;
        int first = -1;
        synchronized (md) {
            int played = 0;
            for (int i = 0; i < md.seqDurations.size(); i++) {
                int duration = md.seqDurations.valueAt(i);
                played += duration;
                if (md.cacheOnly && played <= seekMs) {
                    continue;
                }
                int seqId = md.seqDurations.keyAt(i);
                if (first < 0) {
                    first = seqId;
                }
                maxDuration = Math.max(maxDuration, duration);
                body.append(String.format(Locale.US, "#EXTINF:%.3f,\n/ts/%d.ts\n", duration / 1000.0, seqId));
            }
        }
        StringBuilder head = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        head.append("#EXT-X-TARGETDURATION:").append((maxDuration + 999) / 1000).append('\n');
        head.append("#EXT-X-MEDIA-SEQUENCE:").append(Math.max(first, 0)).append('\n');
        head.append(body);
        if (md.cacheOnly) {
            head.append("#EXT-X-ENDLIST\n");
        }
        return head.toString();
    }

    private byte[] segment(int seqId) throws Exception {
        TsSelector md = Global.m3u8Metadata;
        if (md == null) {
            return null;
        }
        md.lastTsRequestMs = SystemClock.elapsedRealtime();
        long session = M3u8Manager.managerThreadId;
        TsSegment seg = md.takeSegment(seqId, getSpeed());
        if (seg == null) {
            return null;
        }
        byte[] data;
        try {
            if (seg.url.startsWith("http://") || seg.url.startsWith("https://")) {
                data = app.m3u8.http.HttpClient.getBytes(seg.url, Global.userTokenHttp, Global.tsTimeout, Global.m3u8RetryTimes);
            } else {
                data = Files.readAllBytes(new File(seg.url).toPath());
            }
        } catch (IOException e) {
            // a request that reset() broke off belongs to the old play: its error is not raised
            if (session == M3u8Manager.managerThreadId)
                Log2.error("m3u8_err_throw", "1007");
            throw e;
        }
        if (seg.key != null) {
            // HLS AES-128: the IV is the one given, else the sequence number
            byte[] iv = seg.iv;
            if (iv == null) {
                iv = new byte[16];
                for (int i = 0; i < 4; i++) {
                    iv[15 - i] = (byte) (seqId >>> (8 * i));
                }
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seg.key, 0, 16, "AES"), new IvParameterSpec(iv));
            data = cipher.doFinal(data);
        }
        stats.record(data.length);
        lastDownloadTime = System.currentTimeMillis();
        Global.downloadSpeedLastSecond = getSpeed();
        Global.durationBitrates.put(seqId, seg.bitrate);
        if (seg.bitrate != lastBitrate) {
            lastBitrate = seg.bitrate;
            Log2.report(PlayApi.INFO_CODE_CURRENT_BITRATE, seg.bitrate);
        }
        return data;
    }

    private static String readRequestTarget(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        String requestLine = null;
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                String text = line.toString().trim();
                if (requestLine == null) {
                    requestLine = text;
                } else if (text.isEmpty()) {
                    break;
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        return parts.length > 1 ? parts[1] : null;
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = String.format(Locale.US,
                "HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                code, code == 200 ? "OK" : "Error", type, body.length);
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
