/*
 * Stream levels with a readable code: 0 to 3 for four named levels, 99 for Unavailable, and 100 to
 * 109 for Bitrate0 to Bitrate9.
 */
package app.offline.stream;

public enum StreamLevel {
    Level2Low(0),
    Level2High(1),
    RAWithLow(2),
    RAWithHigh(3),
    Unavailable(99),
    Bitrate0(100),
    Bitrate1(101),
    Bitrate2(102),
    Bitrate3(103),
    Bitrate4(104),
    Bitrate5(105),
    Bitrate6(106),
    Bitrate7(107),
    Bitrate8(108),
    Bitrate9(109);

    StreamLevel(int code) {
        this.code = code;
    }
    public final int code;
}
