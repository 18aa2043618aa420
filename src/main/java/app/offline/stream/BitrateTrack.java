package app.offline.stream;

import android.util.SparseArray;

/**
 * Segments are keyed by seqId. fetchedDurationMs sums segment durations in ms. lastSeqId -1
 * means none.
 */
public class BitrateTrack {
    public int bitrate;
    public long totalSize;
    public String indexText;
    public String indexUrl;
    public int lastSeqId = -1;
    public int fetchedDurationMs = 0;
    public SparseArray<TsSegment> segments = new SparseArray<TsSegment>();

    public BitrateTrack(int bitrate, long totalSize, String indexUrl) {
        this.bitrate = bitrate;
        this.totalSize = totalSize;
        this.indexUrl = indexUrl;
    }
}
