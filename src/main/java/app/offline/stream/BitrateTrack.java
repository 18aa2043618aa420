package app.offline.stream;

import android.util.SparseArray;

/**
 * Segments are keyed by seqId. downloadedNum sums segment sizes in bytes, not counts. lastSeqId -1
 * means none.
 */
public class BitrateTrack {
    public int bitrate;
    public long totalSize;
    public String url;
    public String label;
    public int lastSeqId = -1;
    public int downloadedNum = 0;
    public SparseArray<TsSegment> segments = new SparseArray<TsSegment>();

    public BitrateTrack(int bitrate, long timeMs, String label) {
        this.bitrate = bitrate;
        this.totalSize = timeMs;
        this.label = label;
    }
}
