/*
 * Mutable holder of playback offsets and sequence bounds as plain int fields.
 */
package app.offline.stream;

public class PlaybackCounters {
    public int previousOffset;
    public int currentOffset;
    public int cycleEndSeq;
    public int cycleStartSeq;
    public int firstSeq;
    public int lastSeq;
}
