package app.offline.stream;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.m3u8.Log2;

import com.jaldelio.playProxy.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Chooses ts segments across bitrate tracks. tracks stay sorted by ascending bitrate, so loops
 * from the end try the highest first. seqDurations holds one duration (ms) per seqId in seqId
 * order, so a position in it is playback order.
 */
public class TsSelector {
    public String masterUrl;
    public boolean cacheOnly;
    public int cachedDurationMs = 0;
    public StreamLevel level;
    public boolean loaded = false;
    public int errorCode = 0;
    public boolean seeking = false;
    public int lastSeqId = -1;
    public long lastTsRequestMs;
    public long lastPlaylistRequestMs;

    public ArrayList<BitrateTrack> tracks = new ArrayList<>(); // seqId->segment map for each bitrate
    public SparseIntArray seqDurations = new SparseIntArray(); // seqId->duration (ms) map
    public int cachedBytes = 0;
    public int raIndex = 0;
    public long startElapsed = SystemClock.elapsedRealtime();
    public int testIndex = -1;

    // create or update bitrate track
    public void addTrack(int bitrate, long totalSize, String indexUrl) {
        // A track whose bitrate already exists keeps its old totalSize and indexUrl.
        boolean found = false;
        for (BitrateTrack track : tracks) {
            if (track.bitrate == bitrate) {
                found = true;
                break;
            }
        }
        if (found == false) {
            BitrateTrack track = new BitrateTrack(bitrate, totalSize, indexUrl);
            tracks.add(track);
            // Re-sorting after each insert keeps the ascending order the highest-first loops rely
            // on.
            Collections.sort(tracks, new BitrateComparator());
        }
    }

    public class BitrateComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            BitrateTrack b1 = (BitrateTrack) o1;
            BitrateTrack b2 = (BitrateTrack) o2;
            return Integer.compare(b1.bitrate, b2.bitrate);
        }
    }

    public TsSelector(String masterUrl, StreamLevel level) {
        // A masterUrl with a non-empty delay parameter also gets newdelay=1.
        if (Log2.isEmpty(Log2.getUrlParam(masterUrl, "delay")) == false) {
            masterUrl = Log2.addUrlParam(masterUrl, "newdelay", "1");
        }
        this.masterUrl = masterUrl;
        this.level = level;
    }

    public void clear() {
        synchronized (this) {
            tracks.clear();
            seqDurations.clear();
        }
    }


    // add a ts segment to the track
    public void addSegment(BitrateTrack track, int seqId, int durationMs, int fileSeqId, String url, byte[] key, byte[] iv) {
        synchronized (this) {
            // seqIds at or below the last one picked are ignored, so removed segments are not
            // added back.
            if (seqId <= lastSeqId) {
                return;
            }
            // The first duration for a seqId wins. A duplicate neither replaces it nor adds to
            // fetchedDurationMs.
            if (track.segments.indexOfKey(seqId) < 0) {
                track.segments.put(seqId, new TsSegment(seqId, durationMs, fileSeqId, url, track.bitrate, key, iv));
                track.fetchedDurationMs += durationMs;
            }
            if (seqDurations.indexOfKey(seqId) < 0) {
                seqDurations.put(seqId, durationMs);
            }
        }
    }

    /**
     * Finds the highest track that bandWidth*8 allows. Returns false only if that track has no
     * segments yet, and true when no track qualifies.
     */
    public boolean canPlayBitrate(int bandWidth) {
        synchronized (this)
        {
            int size = tracks.size();
            for (int i = size - 1; i > -1; i--) {
                BitrateTrack track = tracks.get(i);
                boolean ok = bandWidth * 8 > track.bitrate * Global.bitrateOffsetRate
                        && track.bitrate <= Global.raMaxBitrate;
                if (ok) {
                    if (track.segments.size() == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return true;
        }
    }

    // select the next segment by its index in the seqId list
    public TsSegment pickSegment(int futureCount, int bandWidth, int byts) {
        // The cached position is recomputed only when byts changes. It walks seqIds in order,
        // summing the size from the lowest track holding each. For sizes 100, 100, 100 and byts
        // 250, positions 0 and 1 fit (200), position 2 reaches 300, so raIndex is 2.
        synchronized (this) {
            int position;
            if (cacheOnly) {
                if (byts != cachedBytes) {
                    int trackSize = this.tracks.size();
                    int count = seqDurations.size();
                    int totalSize = 0;
                    int index = count;
                    mainLoop:
                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < trackSize; j++) {
                            BitrateTrack track = tracks.get(j);
                            TsSegment seg = track.segments.get(seqDurations.keyAt(i),null);
                            if (seg == null) {
                                continue; // no such seqId
                            }
                            totalSize += seg.durationMs;
                            if (totalSize <= byts) {
                                continue mainLoop; // the ts is cached
                            }
                            // else
                            index = i;
                            break mainLoop;
                        }
                    }
                    raIndex = index;
                    cachedBytes = byts;
                }
                position = futureCount + raIndex;
            }
            else {
                // Without cacheOnly the front entry is always taken, because picked entries are
                // removed below.
                position = 0;
            }

            // avoid index out of bounds in array
            int count = seqDurations.size();
            // Past the end, null is returned and no state changes.
            if (position >= count) {
                return null;
            }

            TsSegment target = null;
            // from the highest bitrate down to the lowest bitrate to find the ra one
            int trackSize = tracks.size();
            if (trackSize > 0) {
                // target ends as the highest allowed track's segment, or otherwise the one from
                // the lowest track that holds it.
                for (int i = trackSize - 1; i > -1; i--) {
                    BitrateTrack track = tracks.get(i);
                    TsSegment seg = track.segments.get(seqDurations.keyAt(position),null);
                    if (seg == null) { // no such seqId in this track
                        continue;
                    }
                    target = seg;
                    boolean ok = bandWidth * 8 > track.bitrate * Global.bitrateOffsetRate
                            && track.bitrate <= Global.raMaxBitrate;
                    if (ok) {
                        break; // seg is the target one
                    }
                }
            }

            // Set even when no track holds the segment.
            this.lastSeqId = seqDurations.keyAt(position);
            // remove the picked segment unless only caching
            if (cacheOnly == false) {
                for (int i = 0; i < trackSize; i++) {
                    SparseArray<TsSegment> segments = tracks.get(i).segments;
                    segments.remove(seqDurations.keyAt(position));
                }
                // keyAt(position) is read above before this removal shifts positions.
                seqDurations.removeAt(position);
            }
            return target;
        }
    }

    // get the segment with the specified seqId
    public TsSegment takeSegment(int seqId, int bandWidth) {
        synchronized (this) {
            // lowTsNumber is global, so the first lowTsCount takes are shared by every selector.
            if (Global.lowTsNumber < Global.lowTsCount) {
                Log2.log("m3u8", String.format(Locale.US,"lowTsNumber:%d, lowTsCount:%d",Global.lowTsNumber,Global.lowTsCount));
                Global.lowTsNumber++;
                bandWidth = 0; // select the lowest bitrate ts file
            }
            TsSegment result = null;
            // from the highest bitrate down to the lowest bitrate to find the ra one
            int count = tracks.size();
            // Test mode cycles through tracks one per call, ignoring bandwidth, and wraps to 0
            // past the last.
            if (testIndex > -1) {
                if (testIndex > count - 1) {
                    testIndex = 0;
                }
                BitrateTrack track = tracks.get(testIndex);
                TsSegment target = track.segments.get(seqId, null);
                if (target != null) {
                    result = target;
                }
                Log2.log("m3u8", String.format(Locale.US, "ra(test) bitrate:%d", track.bitrate));
                testIndex += 1;
            }
            else {
                // result keeps the last segment found while walking down, until a track bandWidth
                // allows is reached with result set.
                for (int i = count - 1; i > -1; i--) {
                    BitrateTrack track = tracks.get(i);
                    TsSegment target = track.segments.get(seqId, null);
                    if (target != null) {
                        result = target;
                    }
                    boolean ok = bandWidth * 8 > track.bitrate * Global.bitrateOffsetRate
                            && track.bitrate <= Global.raMaxBitrate;
                    if (ok) {
                        if (result != null) {
                            Log2.log("m3u8", String.format(Locale.US, "ra bitrate:%d, raMaxBitrate:%d", track.bitrate, Global.raMaxBitrate));
                            break;
                        }
                        Log2.log("m3u8", String.format(Locale.US, "ra bitrate:%d(no data)", track.bitrate));
                    }
                }
            }

            this.lastSeqId = seqId;
            if (cacheOnly == false) {
                // delete the entries before seqId
                for (int i = 0; i < count; i++) {
                    SparseArray<TsSegment> segments = tracks.get(i).segments;
                    int seqIdIndex = segments.indexOfKey(seqId);
                    for (int j = 0; j < seqIdIndex; j++) {
                        segments.removeAt(0);
                    }
                }
                int seqIdIndex = seqDurations.indexOfKey(seqId);
                for (int j = 0; j < seqIdIndex; j++) {
                    seqDurations.removeAt(0);
                }
            }
            if (result == null) {
                Log2.warn("m3u8","can't find the ts with the seqId");
            }
            return result;
        }
    }

    /**
     * Returns the live array, so reads outside this lock can see concurrent changes.
     */
    public SparseIntArray getSeqDurations() {
        synchronized (this) {
            return this.seqDurations;
        }
    }

    public int getSegmentCount() {
        synchronized (this) {
            return this.seqDurations.size();
        }
    }

    /**
     * Counts seqIds after lastSeqId, or all of them when none was picked yet. Takes no lock.
     */
    public int getRemainingCount() {
        int ret = 0;
        if (lastSeqId == -1) {
            ret = seqDurations.size();
        }
        else {
            int count = seqDurations.size();
            for (int i = 0; i < count; i++) {
                if (seqDurations.keyAt(i) > lastSeqId) {
                    ret += 1;
                }
            }
        }
        return ret;
    }
}
