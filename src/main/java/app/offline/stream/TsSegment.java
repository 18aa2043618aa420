/*
 * One ts segment: sequence id, file sequence id, duration in milliseconds, URL, owning bitrate,
 * plus key and iv arrays stored by reference as passed, all in public mutable fields.
 */
package app.offline.stream;

public class TsSegment {
    public int durationMs;
    public int fileSeqId;
    public int seqId;
    public int bitrate;
    public String url;

    public byte[] iv;
    public byte[] key;

    public TsSegment(int seqId, int durationMs, int fileSeqId, String url, int bitrate, byte[] key, byte[] iv) {
        this.bitrate = bitrate;
        this.seqId = seqId;
        this.fileSeqId = fileSeqId;
        this.durationMs = durationMs;
        this.url = url;
        this.iv = iv;
        this.key = key;
    }
}
