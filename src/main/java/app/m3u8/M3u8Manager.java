/*
 * Resolves a playlist address for a channel or media id, downloads and parses HLS master and index
 * playlists, and fills the shared TsSelector in Global.m3u8Metadata with bitrate tracks and their
 * segments. For online playback, startOnline resets earlier state and then runs a daemon thread
 * that builds the metadata, calls parseMaster, then loadIndexes (fetchIndex followed by
 * parseSegments for each track), and sleeps until the next refresh or a stop condition.
 * startOffline instead parses a stored playlist from a task directory once. The static fields and
 * Global carry state between these calls, and reset must run before a new manager thread starts. A
 * thread keeps looping only while its id equals managerThreadId, so clearing or replacing that id
 * makes the older thread exit at its next check.
 */
package app.m3u8;

import app.offline.error.ProxyException;
import app.m3u8.http.HttpClient;
import app.m3u8.https.HttpsClient;
import app.offline.stream.BitrateTrack;
import app.offline.stream.PlaybackCounters;
import app.offline.stream.PlayerType;
import app.offline.stream.ResponseData;
import app.offline.stream.StreamLevel;
import app.offline.stream.TsSelector;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;

import com.jaldelio.playProxy.Global;
import com.jaldelio.playProxy.LocalKeyParser;
import com.jaldelio.playProxy.OfflineTask;
import com.jaldelio.playProxy.PlayApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class M3u8Manager
{
    /**
     * Last downloaded master playlist body. While it is non-empty, parseMaster skips the download;
     * reset empties it, and the online loop empties it every 30 s while newDelay is 0.
     */
    public static String masterM3u8 = "";
    /**
     * Holds the master body only when the master carries no #EXT-X-STREAM-INF line, so fetchIndex
     * reuses it instead of downloading again. parseMaster empties it on every call, so a cached
     * master leaves it empty and fetchIndex then requests track.indexUrl.
     */
    public static String indexM3u8 = "";

    /**
     * Local key bytes decoded from LocalKeyParser in the static block; fetchIndex XORs downloaded
     * key material with one of them, or with both for the #BODY= form. Both stay null if loading
     * fails.
     */
    public static byte[] keyHttp = null;
    public static byte[] keyHttps = null;

    /**
     * Number of master downloads since the last reset. parseMaster adds tracks only when this
     * equals 1, so later master refreshes never add tracks a second time.
     */
    public static int requestCount = 0;
    /**
     * Maps a channel id to its resolved play URL before any delay, start or end parameter is
     * appended. reset does not clear it, so a channel reaches the portal once until the entry is
     * replaced.
     */
    public static HashMap<String, String> urlCache = null;

    /**
     * The manager thread and the id that its loop checks on each pass. reset sets the id to -1,
     * which makes the running loop stop at its next check.
     */
    public static Thread managerThread = null;
    public static long managerThreadId = -1;

    static {
        // Failure is only logged, which leaves both keys null while the class still finishes
        // loading.
        try {
            LocalKeyParser lkp = new LocalKeyParser();
            keyHttp = Base64.decode(lkp.getKeyHttp(), Base64.DEFAULT);
            keyHttps = Base64.decode(lkp.getKeyHttps(), Base64.DEFAULT);
        } catch (Exception e) {
            Log2.error("m3u8", "load key failed from so: " + e.toString());
        }

        // Created after the try block, so the cache exists even when key loading fails.
        urlCache = new HashMap<String, String>();
    }

    public static String requestPlayUrl(String channelId) throws Exception {
        String iniData = String.format(
                Locale.US,
                "id=%s&ec=1&tz=-480&dt=4&pk=1&u=%s&pt=1&cc=0" +
                        "&version=%s&mc=1&lg=chinese&hs=2&oid=%s",
                channelId, Global.itvContent.userToken, Global.proxyVersion, Global.itvContent.operatorId);
        String uri = String.format(
                Locale.US,
                "%s/api/Play?checkkey=%s&data=%s",
                Global.itvContent.portalUrl,
                Global.itvContent.checkKey,
                Uri.encode(android.util.Base64.encodeToString(
                        iniData.getBytes(), android.util.Base64.NO_WRAP)));

        String playUrl = null;
        // A reply missing any of MainDomain, Path, ResultCode or ResultDesc makes org.json throw,
        // which ends the call with that exception.
        String dataBase64 = HttpClient.getString(uri, Global.m3u8Timeout, 0);
        Log2.info("m3u8", "epg play result(base64): " + dataBase64);
        String data = new String(Base64.decode(dataBase64.getBytes(), Base64.DEFAULT));
        Log2.info("m3u8", "epg play result: " + data);

        JSONObject dataJson = new JSONObject(data);
        String mainDomain = dataJson.getString("MainDomain");
        String m3u8Path = dataJson.getString("Path");
        int playErrCode = dataJson.getInt("ResultCode");
        String playErrMsg = dataJson.getString("ResultDesc");

        // The URL is built before the result code is checked, but it is returned only when
        // ResultCode is 0.
        playUrl = "http://" + mainDomain + "/" + m3u8Path;

        // Moves portal codes into a separate range so that positive and negative results stay
        // apart: ResultCode 5 becomes 300005, and ResultCode -5 becomes 310005.
        if (playErrCode != 0) {
            if (playErrCode > 0)
                playErrCode += 300000;
            else if (playErrCode < 0)
                playErrCode = -playErrCode + 310000;

            throw new ProxyException(playErrCode, playErrMsg);
        }

        Log2.info("m3u8", "m3u8 url: " + playUrl);
        return playUrl;
    }

    /**
     * Refreshes the segment lists of the tracks that parseMaster registered.
     */
    public static void loadIndexes(TsSelector metadata) throws Exception {
        // Reset to 0 so that parseSegments can keep the largest cumulative duration seen across
        // the tracks of this pass.
        metadata.cachedDurationMs = 0;
        // 更新ts文件列表
        for (BitrateTrack track : metadata.tracks) {
            // fetchIndex must run first, because parseSegments reads the track.indexText that it
            // stores.
            fetchIndex(track);
            parseSegments(metadata, track);

            // 节点点播，只读取一条数据即可
            if (Global.vodM3u8OnDemand) {
                // In on-demand mode only the first track is loaded here; preloadOnDemand loads
                // other bitrates later.
                break;
            }
        }

        // 最后才标记为已加载
        metadata.loaded = true;
    }

    /**
     * Resolves a channel URL through the portal with mc=0 and a checkkey made of "0x" plus the
     * current local time as yyyyMMddHHmmss, then caches the result per channel id. Cached and
     * fresh URLs both get the time parameters and the optional domain replacement on every call.
     * Any exception, including a mapped portal error, is rethrown as ProxyException 1008 carrying
     * the original exception text.
     */
    public static String getPlayUrl(String channelId, String openId, int delay, int start, int end) throws ProxyException {
        try {
            String playUrl = null;
            if (urlCache.containsKey(channelId)) {
                playUrl = urlCache.get(channelId);
                Log2.info("m3u8", "loaded url from memory: " + playUrl);
            } else {

                // mc=0
                String iniData = String.format(
                        Locale.US,
                        "id=%s&ec=1&tz=-480&dt=4&pk=1&u=%s&pt=1&cc=0" +
                                "&version=%s&mc=0&lg=chinese&hs=2&oid=%s",
                        channelId, Global.itvContent.userToken, Global.proxyVersion, Global.itvContent.operatorId);
                // The checkkey changes every second because it comes from the clock, unlike
                // requestPlayUrl, which sends the configured checkKey.
                String uri = String.format(
                        Locale.US,
                        "%s/api/Play?checkkey=0x%s&data=%s",
                        Global.itvContent.portalUrl,
                        Log2.formatDate(new Date(), "yyyyMMddHHmmss"),
                        Uri.encode(android.util.Base64.encodeToString(
                                iniData.getBytes(), android.util.Base64.NO_WRAP)));
                // The third argument here is 3, where requestPlayUrl passes 0.
                String dataBase64 = HttpClient.getString(uri, Global.m3u8Timeout, 3);
                Log2.info("m3u8", "epg play result(base64): " + dataBase64);
                String data = new String(Base64.decode(dataBase64.getBytes(), Base64.DEFAULT));
                Log2.info("m3u8", "epg play result: " + data);

                JSONObject dataJson = new JSONObject(data);
                String mainDomain = dataJson.getString("MainDomain");
                String m3u8Path = dataJson.getString("Path");
                int playErrCode = dataJson.getInt("ResultCode");
                String playErrMsg = dataJson.getString("ResultDesc");

                // 把pt=1更新为pt=4
                m3u8Path = m3u8Path.replace("pt=1", "pt=4");

                playUrl = "http://" + mainDomain + "/" + m3u8Path;

                if (playErrCode != 0) {
                    if (playErrCode > 0)
                        playErrCode += 300000;
                    else if (playErrCode < 0)
                        playErrCode = -playErrCode + 310000;

                    throw new ProxyException(playErrCode, playErrMsg);
                }
                // Only successful results are cached, so a portal error is retried on the next
                // call for that channel.
                urlCache.put(channelId, playUrl);
            }

            // delay wins over a time range, and a range needs both ends positive. For example,
            // delay=30 appends "&delay=30", while delay=0, start=100 and end=200 appends
            // "&start=100&end=200".
            if ( delay > 0)
                playUrl += "&delay=" + delay;
            else if (start > 0 && end > 0) {
                playUrl += "&start=" + start + "&end=" + end;
            }

            // A configured EPG domain replaces the host of the final URL. This also applies to
            // cached URLs, because the replacement happens after the cache lookup.
            if(!Log2.isEmpty(Global.epgM3u8Domain)){
                playUrl = Log2.replaceDomain(playUrl, Global.epgM3u8Domain);
            }

            Log2.info("m3u8", "m3u8 url: " + playUrl);
            return playUrl;
        } catch (Exception e) {
            Log2.info("m3u8", "request epg play error: " + e.toString());
            throw new ProxyException(1008, e.toString());
        }

    }

    /**
     * Downloads the master only when masterM3u8 is empty and registers tracks on metadata. A
     * master without variants becomes one track with bitrate 0 that points at the master URL.
     * Otherwise each #EXT-X-STREAM-INF entry becomes a BitrateTrack, and the selection below
     * decides which tracks are added. A cached master causes no work at all.
     */
    public static void parseMaster(TsSelector metadata) throws Exception {
        indexM3u8 = "";
        if (Log2.isEmpty(masterM3u8)) {
            String uri = metadata.masterUrl;
            ResponseData response = HttpClient.get(uri, Global.m3u8Timeout, Global.m3u8RetryTimes);
            masterM3u8 = new String(response.body);
            // Counted before parsing; the requestCount == 1 test below depends on this order.
            requestCount++;

            Log2.debug("m3u8", "request master m3u8 result: " + masterM3u8);
            Traffic.instance.stats.record(response.body.length);

            // 不含有带宽信息，就默认是普通的流媒体url
            if (!masterM3u8.contains("#EXT-X-STREAM-INF")) {
                // Bitrate and total size are 0 because a plain index playlist carries no variant
                // attributes.
                metadata.addTrack(0, 0, metadata.masterUrl);

                indexM3u8 = masterM3u8;
                Global.m3u8Level2Url = metadata.masterUrl;
                Log2.info("m3u8", "m3u8 is index m3u8");
            } else {
                // Copied into metadata.seeking at the end; startOnline stops when this value
                // differs between two passes.
                boolean firstRequest = response.complete;

                // Line endings are taken from the body, so a playlist that uses CRLF splits
                // cleanly.
                String sep = "\n";
                if (masterM3u8.contains("\r\n")) {
                    sep = "\r\n";
                }
                ArrayList<BitrateTrack> m3u8Items = new ArrayList<BitrateTrack>();
                ArrayList<Integer> bitrateArray = new ArrayList<Integer>();
                String[] masterLines = masterM3u8.split(sep);
                for (int i = 0; i < masterLines.length; i++) {
                    String line = masterLines[i];
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        // 带宽信息，如#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1200000,RESOLUTION:1280x720
                        String bitratesString = line.substring(18);
                        // 下一行是该码率的url
                        String trackUrl = "";
                        trackUrl += masterLines[i + 1];

                        int bitrate = 0;
                        long totalSize = 0;
                        // Each attribute is split on "=", and pairs that do not split into exactly
                        // two parts are ignored. For example, "PROGRAM-ID=1,BANDWIDTH=1200000"
                        // yields bitrate 1200000 and totalSize 0.
                        for (String info : bitratesString.split(",")) {
                            // BANDWIDTH=1200000
                            // TOTALSIZE=1024
                            String[] bitrateInfo = info.trim().split("=");
                            if (bitrateInfo.length == 2) {
                                if (bitrateInfo[0].equalsIgnoreCase("BANDWIDTH")) {
                                    bitrate = Integer.parseInt(bitrateInfo[1], 10);
                                }else if(bitrateInfo[0].equalsIgnoreCase("TOTALSIZE")){
                                    totalSize = Long.parseLong(bitrateInfo[1], 10);
                                }
                            }
                        }

                        Log2.info("m3u8", String.format(Locale.US, "bitrate:%d, totalSize:%d", bitrate, totalSize));

                        // 相对路径时补全为master所在的目录
                        if(!trackUrl.toLowerCase().startsWith("http")){
                            trackUrl = metadata.masterUrl.substring(0, metadata.masterUrl.lastIndexOf("/")+1);
                            trackUrl += masterLines[i + 1];
                        }

                        // After the loop this holds the URL of the last variant entry.
                        Global.m3u8Level2Url = trackUrl;
                        m3u8Items.add(new BitrateTrack(bitrate, totalSize, trackUrl));
                    }
                }

                // Tracks are added only on the first master download after reset. Later downloads
                // still parse the variants, but they report an empty bitrate list.
                if ((requestCount == 1 && m3u8Items.size() > 0)) {

                    StreamLevel streamLevel = metadata.level;

                    // 检查不同的码率格式，转换不同的码率
                    if (streamLevel == StreamLevel.Level2Low) {
                        streamLevel = StreamLevel.Bitrate0;
                    } else if (streamLevel == StreamLevel.Level2High) {
                        streamLevel = StreamLevel.Bitrate9;
                    }
                    boolean isSelectBitrate = false;
                    int streamLevelCode = streamLevel.code;
                    if (streamLevelCode >= StreamLevel.Bitrate0.code && streamLevelCode <= StreamLevel.Bitrate9.code)
                        isSelectBitrate = true;


                    if(isSelectBitrate){
                        Log2.info("m3u8", "m3u8Items size: " + m3u8Items.size());
                        BitrateTrack track = null;

                        // The level's offset from Bitrate0 is a position in master order, clamped
                        // to the last entry. For example, Bitrate3 with two variants gives 3,
                        // which is clamped to 1, the second variant.
                        int selectBitrateIndex = streamLevel.code - StreamLevel.Bitrate0.code;
                        if (selectBitrateIndex > (m3u8Items.size() - 1))
                            selectBitrateIndex = m3u8Items.size() - 1;
                        Log2.info("m3u8", "manual bitrate index: " + selectBitrateIndex);

                        track = m3u8Items.get(selectBitrateIndex);
                        metadata.addTrack(track.bitrate, track.totalSize, track.indexUrl);
                        bitrateArray.add(track.bitrate);

                    }else{
                        // 播放器选择不同的码率
                        for (BitrateTrack btrack : m3u8Items) {
                            metadata.addTrack(btrack.bitrate, btrack.totalSize, btrack.indexUrl);
                            bitrateArray.add(btrack.bitrate);
                        }
                    }
                }
                Log2.report(PlayApi.INFO_CODE_ALL_BITRATES, bitrateArray);

                // Reports every parsed variant's bitrate and total size, no matter which variants
                // were added as tracks.
                ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
                for(BitrateTrack btrack : m3u8Items){
                    JSONObject obj = new JSONObject();
                    obj.put("bitrate", btrack.bitrate);
                    obj.put("totalSize", btrack.totalSize);
                    tempList.add(obj);
                }
                JSONArray tempArray = new JSONArray(tempList);
                Log2.reportInfo("m3u8_info_throw_M3u8Master", tempArray.toString());

                metadata.seeking = firstRequest;
            }
        }
    }

    /**
     * Starts loading one more bitrate in on-demand mode. Scanning from the last track down, it
     * takes the first track whose bitrate is below the measured speed times 8 divided by
     * bitrateOffsetRate and not above raMaxBitrate. For example, with speed 200000 and rate 1,
     * 1600000 exceeds a 1200000 track, so that track is chosen. The scan stops at that track, and
     * a load starts only if the track has no segments yet.
     */
    public static synchronized void preloadOnDemand(){
        if(!Global.vodM3u8OnDemand) return;

        int currentBitrate = Traffic.instance.stats.currentSpeed();
        ArrayList<BitrateTrack> tracks = Global.m3u8Metadata.tracks;
        for (int i = tracks.size() - 1; i >-1; i--) {
            final BitrateTrack track = tracks.get(i);
            int bitrateValue = track.bitrate;
            if (currentBitrate * 8 > bitrateValue * Global.bitrateOffsetRate
                    && bitrateValue <= Global.raMaxBitrate) {
                if (track.segments.size() == 0) {
                    // The fetch and parse run on a separate daemon thread, so this synchronized
                    // method returns at once. Failures are only logged, and the track stays empty.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log2.info("m3u8", String.format(Locale.US, "request bitrate:%d", track.bitrate));
                                fetchIndex(track);
                                parseSegments(Global.m3u8Metadata, track);
                            } catch (Exception e) {
                                Log2.warn("m3u8", "m3u8OnDemand thread failed: " + e.toString());
                            }
                        }
                    });
                    thread.setDaemon(true);
                    thread.setName("m3u8OnDemand thread");
                    thread.start();
                }
                break;
            }
        }
    }
    /**
     * Parses a track's index text into segments on metadata. Each segment's index is a per-bitrate
     * offset plus its media sequence number. The PlaybackCounters in Global.brSeq keep these
     * indices rising when the server's sequence numbers wrap back to smaller values. Key and IV
     * lines apply to the segments that follow them, and key bytes are cached per version parameter
     * in Global.versionKeys. Empty index text makes it return without any change.
     */
    public static void parseSegments(TsSelector metadata, BitrateTrack track) throws Exception {

        // 没有index内容时不解析
        if (Log2.isEmpty(track.indexText)) {
            return;
        }

        Log2.info("m3u8", "parse m3u8 begin");

        // Counters are created once per bitrate with -1 markers, which means no previous playlist
        // has been seen.
        if (Global.brSeq.indexOfKey(track.bitrate) < 0) {
            PlaybackCounters counters = new PlaybackCounters();
            counters.previousOffset = 0;
            counters.currentOffset = 0;
            counters.cycleEndSeq = -1;
            counters.cycleStartSeq = -1;
            counters.firstSeq = -1;
            counters.lastSeq = -1;
            Global.brSeq.put(track.bitrate, counters);
        }
        PlaybackCounters brSeq = Global.brSeq.get(track.bitrate);

        String sep = "\n";
        if (track.indexText.contains("\r\n"))
            sep = "\r\n";

        String[] lines = track.indexText.split(sep);
        int segmentCount = lines.length;

        // LASTTIMESTAMP marks live content and ENDLIST marks content held only in cache. When
        // neither appears, cacheOnly keeps its earlier value.
        if (track.indexText.contains("#EXT-X-LASTTIMESTAMP")) {
            metadata.cacheOnly = false;
        } else if (track.indexText.contains("#EXT-X-ENDLIST")) {
            // 肯定是点播了
            metadata.cacheOnly = true;
        }

        // Cleared on each parse and set to 1 only by a LASTTIMESTAMP line; startOnline's throttle
        // and master refresh both read this flag.
        Global.newDelay = 0;
        String keyString = "";
        String iv = "";

        int duration = 0;
        int newDuration = 0;

        byte[] key = null;
        byte[] keyIV = null;

        // prevIndex works as the running sequence number: it is set by MEDIA-SEQUENCE and
        // increased after each segment.
        int prevIndex = -1;
        int index = -1;
        int lastIndex = -1;

        int firstIndex = -1;

        // 为true时使用上一轮的偏移量，否则使用当前的偏移量
        boolean usePreviousOffset = false;
        for (int i = 0; i < segmentCount; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                String sIndex = line.substring(22);
                int currentIndex = Integer.parseInt(sIndex, 10);

                // Sequence numbers at or above cycleStartSeq belong to the cycle before the last
                // wrap, so they keep using previousOffset.
                usePreviousOffset = currentIndex < brSeq.cycleStartSeq ? false : true;

                // 序列号比之前的小了10以上，认为序列号发生了回绕，记录新的偏移量
                if (prevIndex == -1) {
                    // For the first sequence tag, a number more than 10 below the previous
                    // playlist's firstSeq counts as a wrap. For example, with firstSeq 100,
                    // lastSeq 120 and offset 0, a new start at 5 sets currentOffset to 121 - 5 =
                    // 116, so the first segment gets index 121 and continues after 120.
                    if (currentIndex < brSeq.firstSeq - 10 && brSeq.cycleEndSeq != brSeq.firstSeq) {
                        brSeq.previousOffset = brSeq.currentOffset;
                        brSeq.currentOffset += (brSeq.lastSeq + 1) - currentIndex;
                        brSeq.cycleEndSeq = brSeq.lastSeq;
                        brSeq.cycleStartSeq = brSeq.firstSeq;
                        Log.d("m3u8", String.format(Locale.US, "sequence cycle: %d, %d, %d, %d, %d",
                                brSeq.lastSeq, currentIndex, brSeq.previousOffset, brSeq.currentOffset, brSeq.cycleStartSeq));
                        usePreviousOffset = false;
                    }
                    firstIndex = currentIndex;
                } else if (currentIndex < prevIndex - 10 && brSeq.cycleEndSeq != prevIndex - 1) {
                    brSeq.previousOffset = brSeq.currentOffset;
                    brSeq.currentOffset += prevIndex - currentIndex;
                    brSeq.cycleEndSeq = prevIndex - 1;
                    brSeq.cycleStartSeq = firstIndex;
                    Log.d("m3u8", String.format(Locale.US, "sequence cycle: %d, %d, %d, %d, %d",
                            prevIndex - 1, currentIndex, brSeq.previousOffset, brSeq.currentOffset, brSeq.cycleStartSeq));
                    usePreviousOffset = false;
                }
                prevIndex = currentIndex;
            } else if (line.startsWith("#EXTINF:")) {
                String duraStr = line;
                if (line.contains(",")) {
                    duraStr = line.split(",")[0];
                }
                // Durations are truncated to milliseconds and summed: "#EXTINF:10.5," adds 10500.
                // Once the total would pass m3u8MaxDuration, parsing stops, and any later tags,
                // including LASTTIMESTAMP, are skipped.
                newDuration = duration + (int) (Float.parseFloat(duraStr.substring(8)) * 1000);
                // 如果大于了限制时间，停止寻找新的ts文件
                if (newDuration > Global.m3u8MaxDuration) {
                    break;
                }
                duration = newDuration;
                // The URI line must follow its #EXTINF line directly.
                String tsFileUrl = lines[i + 1];

                if(!Log2.isEmpty(Global.tsDomain)) {
                    tsFileUrl = Log2.replaceDomain(tsFileUrl, Global.tsDomain);
                }
                Uri uri = Uri.parse(tsFileUrl);
                String host = uri.getHost();
                // The host of the first segment seen is reported once, and reset does not clear
                // the notified flag.
                if(!Global.notifiedTsDomain){
                    Log2.report(PlayApi.INFO_CODE_TS_DOMAIN, host);
                    Global.notifiedTsDomain = true;
                }

                int seqId = 0;
                // Only live content gets a seqId. It comes from a name shaped like
                // "/7_1234567890_2_3.ts", which gives 1234567890; it stays 0 when the name does
                // not match.
                if (!metadata.cacheOnly) {
                    // 从ts文件名中取出10位数字作为seqId
                    Pattern pattern = Pattern.compile("/\\d{1,}_(\\d{10})_\\d{1,}_\\d{1,}\\.ts", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(tsFileUrl);
                    if (matcher.find()){
                        seqId = Integer.parseInt(matcher.group(1),10);
                    }
                }
                // Each segment takes the latest key and IV seen. After METHOD=NONE both are null.
                if (!Log2.isEmpty(keyString)) {
                    key = Log2.toBytes(keyString);
                }
                if (!Log2.isEmpty(iv)) {
                    keyIV = Log2.toBytes(iv);
                }

                // For example, with currentOffset 116 and running number 5, the index is 121.
                // lastIndex remembers the raw sequence number for brSeq.lastSeq.
                index = (usePreviousOffset ? brSeq.previousOffset : brSeq.currentOffset) + prevIndex;
                lastIndex = prevIndex;
                // The duration is parsed again here, so the segment gets its own length rather
                // than the running total.
                metadata.addSegment(track, index, (int) (Float.parseFloat(duraStr.substring(8)) * 1000), seqId, tsFileUrl, key, keyIV);

                // 更新metadata最新的index
                if (Global.maxSeqIdMemory < index) {
                    Global.maxSeqIdMemory = index;
                }

                prevIndex++;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                if (line.startsWith("#EXT-X-KEY:METHOD=NONE")) {
                    keyString = "";
                    iv = "";
                    key = null;
                    keyIV = null;
                } else {
                    int uriIndex = line.indexOf("URI=") + 4;
                    String keyUrl = line.substring(uriIndex);
                    int uriEnd = keyUrl.startsWith("\"") ? keyUrl.indexOf('"', 1) : keyUrl.indexOf(',');
                    if (uriEnd > 0) {
                        keyUrl = keyUrl.substring(0, uriEnd);
                    }
                    keyUrl = keyUrl.replaceAll("\"", "");

                    int ivIndex = line.indexOf("IV=") + 3;
                    // Takes the 34 characters after "IV=", which fits a 0x prefix followed by 32
                    // hex digits.
                    iv = line.substring(ivIndex, ivIndex + 34);

                    if(!Log2.isEmpty(Global.keyDomain)) {
                        keyUrl = Log2.replaceDomain(keyUrl, Global.keyDomain);
                    }

                    // Keys are cached by the URL's version parameter, and fetchIndex uses the same
                    // map. A repeated version reuses the cached bytes without a request.
                    String version = Log2.getParam(keyUrl, "version");
                    if(Global.versionKeys.containsKey(version)){
                        keyString = Log2.bytesToString(Global.versionKeys.get(version));
                    }else{
                        byte[] respKeyBytes = null;
                        try {
                            if(keyUrl.toLowerCase(Locale.ENGLISH).startsWith("https")){
                                respKeyBytes = HttpsClient.getBytes(keyUrl, Global.userTokenHttps, Global.m3u8Timeout, Global.m3u8RetryTimes);
                            }else{
                                respKeyBytes = HttpClient.getBytes(keyUrl, Global.userTokenHttp, Global.m3u8Timeout, Global.m3u8RetryTimes);
                            }
                        }catch (Exception e){
                            // A failed key download is reported as 1101 and rethrown, which ends
                            // this parse and the caller's pass.
                            Log2.error("m3u8_err_throw", String.valueOf(1101));
                            throw e;
                        }
                        Global.versionKeys.put(version, respKeyBytes);
                        keyString = Log2.bytesToString(respKeyBytes);
                    }
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                // 已在前面根据整个index判断过
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                Global.liveRefreshInterval = Integer.parseInt(line.substring(22), 10) * 1000;
            } else if (line.startsWith("#EXT-X-LASTTIMESTAMP:")) {
                // 下次请求index时作为start参数
                track.lastSeqId = Integer.parseInt(line.substring(21), 10);

                Global.newDelay = 1;
            }
        }

        // Saved for the next call's wrap check; they stay -1 when the text has no MEDIA-SEQUENCE
        // line.
        brSeq.firstSeq = firstIndex;
        brSeq.lastSeq = lastIndex;

        // Every parse that gets this far leaves the refresh interval at 2000 ms, whatever
        // TARGETDURATION set above.
        Global.liveRefreshInterval = 2000;

        // Keeps the longest cumulative duration among the tracks parsed since loadIndexes reset
        // it.
        if (metadata.cacheOnly ) {
            // 点播时记录已缓存的总时长
            if(duration>metadata.cachedDurationMs)
                metadata.cachedDurationMs = duration;
        }

        Log2.info("m3u8", String.format(
                Locale.US,
                "parse m3u8 end(%d; %d; %d; %,d)",
                prevIndex-1, index, track.segments.size(), track.indexText.length()));
    }

    /**
     * Gets a track's index text and stores it in track.indexText. It reuses indexM3u8 when
     * parseMaster found no variants, and otherwise downloads the track URL. Text that starts with
     * "#KEYURI=" or "#BODY=" is passed to Log2.decrypt with a 24-byte key built by XOR, and the
     * result replaces the text; any other text is stored as it is.
     */
    public static void fetchIndex(BitrateTrack track) throws Exception {
        // master本身就是index时直接使用，否则请求该码率的index
        String masterIndex = indexM3u8;
        if (Log2.isEmpty(masterIndex)) {
            String requestUrl = track.indexUrl;

            // 有lastSeqId时加上start参数
            if (track.lastSeqId > -1) {
                // After a LASTTIMESTAMP line has set lastSeqId, the next request asks for segments
                // starting from that value.
                requestUrl = Log2.addParam(requestUrl, "start", String.valueOf(track.lastSeqId));
            }

            masterIndex = HttpClient.getString(requestUrl, Global.m3u8Timeout, Global.m3u8RetryTimes);
            Traffic.instance.stats.record(masterIndex.length());
        }

        final String keyUrlToken = "#KEYURI=";
        final String keyBodyToken = "#BODY=";

        // decrypt index m3u8
        if (masterIndex.startsWith(keyUrlToken)) {
            String sep = "\n";
            if (masterIndex.contains("\r\n"))
                sep = "\r\n";

            String[] parts = masterIndex.split(sep);
            // In the #KEYURI= form, the first line holds the key URL and the second line, minus
            // its first 6 characters, is handed to Log2.decrypt.
            final String keyUrl = parts[0].substring(keyUrlToken.length());
            final String keyIv = parts[1].substring(6);

            String version = Log2.getParam(keyUrl, "version");

            byte[] respKeyBytes = null;
            byte[] keyBytes = null;
            // The URL scheme picks both the HTTP client and the local mask: https responses are
            // XORed with keyHttps, and others with keyHttp.
            if(keyUrl.toLowerCase(Locale.ENGLISH).startsWith("https")){
                if(Global.versionKeys.containsKey(version)){
                    respKeyBytes = Global.versionKeys.get(version);
                }else{
                    try {
                        respKeyBytes = HttpsClient.getBytes(keyUrl, Global.userTokenHttps, Global.m3u8Timeout, Global.m3u8RetryTimes);
                        Traffic.instance.stats.record(respKeyBytes.length);
                    }catch (Exception e){
                        Log2.error("m3u8_err_throw", String.valueOf(1101));
                        throw e;
                    }
                    Global.versionKeys.put(version, respKeyBytes);
                }
                // Only the first 24 bytes are used, so the response and the local key must each
                // hold at least 24 bytes.
                keyBytes = new byte[24];
                for (int i = 0; i < keyBytes.length; i++) {
                    keyBytes[ i ] = (byte) (respKeyBytes[ i ] ^ keyHttps[ i ]);
                }
            }else{
                if(Global.versionKeys.containsKey(version)){
                    respKeyBytes = Global.versionKeys.get(version);
                }else{
                    try {
                        respKeyBytes = HttpClient.getBytes(keyUrl, Global.userTokenHttp, Global.m3u8Timeout, Global.m3u8RetryTimes);
                        Traffic.instance.stats.record(respKeyBytes.length);
                    }catch (Exception e){
                        Log2.error("m3u8_err_throw", String.valueOf(1101));
                        throw e;
                    }
                    Global.versionKeys.put(version, respKeyBytes);
                }
                keyBytes = new byte[24];
                for (int i = 0; i < keyBytes.length; i++) {
                    keyBytes[ i ] = (byte) (respKeyBytes[ i ] ^ keyHttp[ i ]);
                }
            }


            Log2.info("m3u8", "m3u8 decrypting");
            masterIndex = Log2.decrypt(keyIv, keyBytes);
            Log2.info("m3u8", "m3u8 decrypted");
        } else if (masterIndex.startsWith(keyBodyToken)) {
            // In the #BODY= form, no key is fetched: the rest of the text is decrypted with
            // keyHttp XOR keyHttps.
            String actual = masterIndex.substring(keyBodyToken.length());
            Log2.info("m3u8", "m3u8 decrypting.");

            byte[] keyBytes = new byte[24];
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[ i ] = (byte) (keyHttp[ i ] ^ keyHttps[ i ]);
            }

            String keyString = android.util.Base64.encodeToString(keyBytes, android.util.Base64.NO_WRAP);

            masterIndex = Log2.decrypt(actual, keyBytes);
            Log2.info("m3u8", "m3u8 decrypted.");
        }
        track.indexText = masterIndex;

        Log2.debug("m3u8", String.format(Locale.US, "request index m3u8 result: %s", track.indexText));
    }

    /**
     * Stops any earlier manager and starts a daemon thread that keeps Global.m3u8Metadata current
     * for playUrl at the given level. Each pass first checks the stop conditions, then creates the
     * metadata if needed, parses the master and loads the indexes. It then sleeps until
     * liveRefreshInterval has passed since the pass began, or for 1 s if the pass took longer. For
     * example, 500 ms of work sleeps 1500 ms, and 2500 ms of work sleeps 1000 ms.
     */
    public static void startOnline(final String playUrl, final StreamLevel level) {
        Log2.info("m3u8", String.format(Locale.US, "start online m3u8 manager: %d", level.code));
        // Must run before the new thread id is stored, because reset sets managerThreadId to -1.
        reset();

        managerThread = new Thread(new Runnable() {
            @Override
            public void run(){
                long innerTime = 0;
                int seekingFlag = -1;

                while(Thread.currentThread().getId() == managerThreadId) {
                    // 播放器如果30S没有请求m3u8, 则退出m3u8的缓存线程
                    if(Global.playerType == PlayerType.MediaPlayer && Global.m3u8Metadata!=null && !Global.m3u8Metadata.cacheOnly && Global.m3u8Metadata.lastPlaylistRequestMs > 0 && SystemClock.elapsedRealtime() - Global.m3u8Metadata.lastPlaylistRequestMs > 30000){
                        Log2.info("m3u8", String.format(Locale.US, "mediaplayer was no longer requested m3u8: %d > %d", SystemClock.elapsedRealtime() - Global.m3u8Metadata.lastPlaylistRequestMs, 30000));
                        Log2.error("m3u8_err_throw", "1005");
                        break;
                    }
                    // 60秒都没有ts在请求，则退出m3u8的缓存线程
                    if(Global.playerType == PlayerType.MediaPlayer && Global.m3u8Metadata!=null && !Global.m3u8Metadata.cacheOnly && Global.m3u8Metadata.lastTsRequestMs > 0 && SystemClock.elapsedRealtime()-Global.m3u8Metadata.lastTsRequestMs > 60000){
                        Log2.info("m3u8", String.format(Locale.US, "mediaplayer was no longer requested ts: %d > %d", SystemClock.elapsedRealtime()-Global.m3u8Metadata.lastTsRequestMs, 60000));
                        Log2.error("m3u8_err_throw", "1009");
                        break;
                    }

                    long currentTime = System.currentTimeMillis();
                    // While no LASTTIMESTAMP has been seen, the cached master is dropped every 30
                    // s of wall-clock time, so parseMaster downloads it again.
                    if(Global.newDelay == 0 && currentTime - innerTime > 30000) {
                        masterM3u8 = "";
                        innerTime = currentTime;
                    }

                    try {
                        if (Global.m3u8Metadata != null) {
                            // 已缓存的时长比播放时长多出5秒以上时，本轮不再请求
                            long localDuration = SystemClock.elapsedRealtime() - Global.m3u8Metadata.startElapsed;
                            long fetchedDuration = 0;
                            for (BitrateTrack track : Global.m3u8Metadata.tracks) {
                                if(track.fetchedDurationMs > fetchedDuration){
                                    fetchedDuration = track.fetchedDurationMs;
                                }
                            }
                            if (fetchedDuration > localDuration + 5000 && Global.newDelay == 1) {
                                Log.d("M3u8", String.format(Locale.US, "m3u8 buffer total duration: %d, play total duraion: %d", fetchedDuration, localDuration));
                                Thread.sleep(1000);
                                continue;
                            }
                        } else {
                            String tempUrl = playUrl;
                            if (playUrl.toLowerCase().startsWith("mediaid://")) {
                                tempUrl = requestPlayUrl(playUrl.substring(10));
                            }else if(playUrl.toLowerCase().startsWith("channelid://")){
                                String channelIdUrl = playUrl.substring(12);
                                String channelId = Log2.getParam(channelIdUrl, "channelId");
                                String openId = Log2.getParam(channelIdUrl, "openId");
                                int delay = 0;
                                String delayStr = Log2.getParam(channelIdUrl,"delay");
                                // A missing or non-numeric delay stays 0. If start fails to parse,
                                // end stays 0 as well, so no range is applied.
                                try{
                                    delay = Integer.parseInt(delayStr);
                                }catch (Exception e){
                                }
                                int start = 0;
                                int end = 0;
                                try{
                                    start = Integer.parseInt(Log2.getParam(channelIdUrl,"start"));
                                    end = Integer.parseInt(Log2.getParam(channelIdUrl,"end"));
                                }catch (Exception e){
                                }
                                tempUrl = getPlayUrl(channelId, openId, delay, start, end);
                            }
                            Global.m3u8Metadata = new TsSelector(tempUrl, level);
                        }

                        // 解析master m3u8
                        parseMaster(Global.m3u8Metadata);

                        // 不会更新了，等待新的线程来接管
                        if(Thread.currentThread().getId()!=managerThreadId){
                            break;
                        }

                        // seeking状态发生变化时清空数据并退出
                        if(seekingFlag == -1){
                            seekingFlag = Global.m3u8Metadata.seeking ? 1 : 0;
                        }else{
                            if(seekingFlag != (Global.m3u8Metadata.seeking?1:0)){
                                Global.durationBitrates = new SparseIntArray();
                                Global.m3u8Metadata.clear();
                                Log2.error("m3u8_err_throw", "1003");
                                break;
                            }
                        }
                        seekingFlag = Global.m3u8Metadata.seeking ? 1 : 0;

                        // 加载各码率的index
                        loadIndexes(Global.m3u8Metadata);

                        // 有新的线程接管或点播已加载完成时退出
                        if(Thread.currentThread().getId()!=managerThreadId || Global.m3u8Metadata.cacheOnly){
                            break;
                        }

                        // 缓存的分片过多
                        if (Global.m3u8Metadata.getSeqDurations().size() > Global.m3u8BufferMaxLength) {
                            Log2.error("m3u8_err_throw", "1006");
                            break;
                        }

                        int timeoutValue = (int)(System.currentTimeMillis()-currentTime);
                        // A negative elapsed time means the wall clock went backwards, so the full
                        // interval is slept.
                        if (timeoutValue < 0) {
                            Thread.sleep(Global.liveRefreshInterval);
                            continue;
                        }
                        if (Global.liveRefreshInterval > timeoutValue) {
                            Thread.sleep(Global.liveRefreshInterval-timeoutValue);
                            continue;
                        }

                        // 休息1秒
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        Log2.error("m3u8", "backgroud m3u8 task stopped request: " + e.toString());
                        // 已有新的线程接管（reset中止了本线程的请求），不再上报错误
                        if(Thread.currentThread().getId() != managerThreadId){
                            break;
                        }
                        String errorCode = "";
                        if (e instanceof ProxyException) {
                            int code = ((ProxyException) e).code;
                            if(Global.m3u8Metadata != null)
                                Global.m3u8Metadata.errorCode = code;
                            errorCode = String.valueOf(code);
                        } else {
                            if(Global.m3u8Metadata != null) {
                                Global.m3u8Metadata.errorCode = 1004;
                            }
                            errorCode = "1004";
                        }
                        Log2.error("m3u8_err_throw", errorCode);
                        break;
                    }
                }
            }
        });
        managerThreadId = managerThread.getId();
        managerThread.setDaemon(true);
        managerThread.setName("online m3u8 manager");
        managerThread.start();
    }

    /**
     * Stops the current manager and clears shared playback state. The id is cleared first so that
     * the loop sees the mismatch. The HTTP clients are then aborted so that blocked requests
     * return, and the thread is interrupted so that a sleep ends. urlCache, Global.brSeq and
     * Global.versionKeys are kept.
     */
    public static void reset() {
        managerThreadId = -1;
        if (managerThread != null) {
            try {
                HttpClient.abort();
                HttpsClient.abort();

                managerThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                managerThread = null;
            }
        }

        masterM3u8 = "";
        requestCount = 0;
        Global.m3u8Metadata = null;
        Global.durationBitrates = new SparseIntArray();
    }



    /**
     * Builds content held only in cache from a stored task. The "offline" file in the task
     * directory goes through Log2.resolveSegmentPaths and is parsed into one track whose segments
     * are numbered from MEDIA-SEQUENCE. Each #EXT-X-KEY-OFFLINE line sets the IV and a key
     * decrypted with the keyHttp bytes for the segments that follow. Any error is reported as
     * 1004.
     */
    public static void startOffline(final OfflineTask task) {
        Log2.info("m3u8", "start offline m3u8 manager");
        reset();
        managerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (Thread.currentThread().getId() == managerThreadId) {
                    try {
                        Global.m3u8Metadata = new TsSelector("i am offline vod", StreamLevel.Unavailable);
                        // Set before parsing so that the break below ends the loop after one pass.
                        Global.m3u8Metadata.cacheOnly = true;
                        Global.m3u8Metadata.addTrack(0, 0,"");

                        BitrateTrack track = Global.m3u8Metadata.tracks.get(0);
                        String taskDir = OfflineTaskStore.getTaskDir(task);
                        String index = OfflineTaskStore.loadString(taskDir + "/offline");
                        track.indexText = Log2.resolveSegmentPaths(taskDir, index);

                        String sep = "\n";
                        if (track.indexText.contains("\r\n")) {
                            sep = "\r\n";
                        }

                        byte[] key = null;
                        byte[] iv = null;

                        String fileUrl = "";
                        String keyString = "";
                        String keyIv = "";
                        String[] lines = track.indexText.split(sep);
                        int seqId = 0;
                        for (int i = 0; i < lines.length; i++) {
                            String line = lines[i];
                            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                                String sIndex = line.substring(22);
                                seqId = Integer.parseInt(sIndex, 10);
                            } else if (line.startsWith("#EXTINF:")) {
                                String duraStr = line;
                                if (line.contains(",")) {
                                    duraStr = line.split(",")[0];
                                }
                                // Same truncation as parseSegments: "#EXTINF:4.2," gives 4200 ms,
                                // with no limit on the total duration.
                                int duration = (int) (Float.parseFloat(duraStr.substring("#EXTINF:".length())) * 1000);
                                fileUrl = lines[i + 1];
                                if (!Log2.isEmpty(keyString)) {
                                    key = Log2.toBytes(keyString);
                                }
                                if (!Log2.isEmpty(keyIv)) {
                                    iv = Log2.toBytes(keyIv);
                                }

                                // Sequence numbers rise by one per segment from the last
                                // MEDIA-SEQUENCE: a tag of 0 followed by three segments gives 0, 1
                                // and 2. seqId is passed as 0.
                                Global.m3u8Metadata.addSegment(track, seqId++,  duration, 0, fileUrl, key, iv);
                            } else if (line.startsWith("#EXT-X-KEY-OFFLINE:")) {
                                int ivIndex = line.indexOf("IV=") + 3;
                                // As in parseSegments, the IV is the 34 characters after "IV=".
                                keyIv = line.substring(ivIndex, ivIndex + 34);

                                String encryptedKey = line.substring(line.indexOf("KEY=") + 4);
                                // LocalKeyParser is read again here, independent of the static
                                // keyHttp field.
                                keyString = Log2.decrypt(encryptedKey, Base64.decode(new LocalKeyParser().getKeyHttp(), Base64.DEFAULT));
                            }
                        }

                        // Set only after every segment has been added, so an exception during
                        // parsing leaves loaded unset.
                        Global.m3u8Metadata.loaded = true;
                        if(Global.m3u8Metadata.cacheOnly)
                            break;
                    } catch (Exception e) {
                        Log2.error("m3u8", "backgroud m3u8 task stopped request: " + e.toString());
                        if(Global.m3u8Metadata != null){
                            Global.m3u8Metadata.errorCode = 1004;
                        }
                        Log2.error("m3u8_err_throw", "1004");
                        break;
                    }
                }
            }
        });
        managerThreadId = managerThread.getId();
        managerThread.setDaemon(true);
        managerThread.setName("offline m3u8 manager");
        managerThread.start();
    }
}
