package app.offline.stream;

public class TsSegment {
    public int sizeBytes;
    public int durationMs;
    public int seqId;
    public int bitrate;
    public String url;

    public byte[] iv;
    public byte[] key;

    /**
     * Argument order differs from field order: url comes before bitrate, and key before iv.
     */
    public TsSegment(int seqId, int sizeBytes, int durationMs, String url, int bitrate, byte[] key, byte[] iv) {
        this.bitrate = bitrate;
        this.seqId = seqId;
        this.durationMs = durationMs;
        this.sizeBytes = sizeBytes;
        this.url = url;
        this.iv = iv;
        this.key = key;
    }
}
