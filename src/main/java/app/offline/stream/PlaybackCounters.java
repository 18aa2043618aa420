package app.offline.stream;

/**
 * Plain counters with no synchronization. All start at zero.
 */
public class PlaybackCounters {
    public int failCount;
    public int errorCount;
    public int seekCount;
    public int stallCount;
    public int bufferCount;
    public int successCount;
}
