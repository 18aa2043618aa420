/*
 * Moves a time-shift start point forward by the time already played, either as a timestamp string
 * or as an offset in seconds, through one lazily created shared instance.
 */
package live.play;

import live.util.SdkLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeMoveUtils {

    public static TimeMoveUtils instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TimeMoveUtils getInstance() {
        if (instance == null) {
            instance = new TimeMoveUtils();
        }
        return instance;
    }

    /**
     * Picks the pattern by whether the string contains Z, parses it, adds realPlayTime
     * milliseconds and formats the result back in the same pattern, so adding 90000 moves the time
     * by 1 min 30 s. On a parse failure the input comes back unchanged.
     */
    public String getStarttimeMove(String currectStart, long realPlayTime) {
        String moveStart = currectStart;
        try {
            SimpleDateFormat sSimpleDateFormat;
            if (currectStart.contains("Z")) {
                sSimpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            } else {
                sSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            Date date = sSimpleDateFormat.parse(currectStart);
            long millSec = date.getTime() + realPlayTime;
            moveStart = sSimpleDateFormat.format(new Date(millSec));
            SdkLog.logInfo("getStarttimeMove, currectStart = " + currectStart + " , realPlayTime = " + realPlayTime + " , moveStart = " + moveStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moveStart;
    }

    /**
     * Adds realPlayTime in whole seconds, truncated, and clamps at 0: "30" with 15000 gives "45",
     * and with -45000 it gives "0". A non-numeric offset is returned as it was.
     */
    public String getOffsetMove(String currectOffset, long realPlayTime) {
        String moveoffset = currectOffset;
        try {
            long offset = Long.parseLong(currectOffset);
            offset += realPlayTime / 1000;
            moveoffset = "" + (offset < 0 ? 0 : offset);
            SdkLog.logInfo("getOffsetMove, currectOffset = " + currectOffset + " , realPlayTime = " + realPlayTime + " , moveoffset = " + offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moveoffset;
    }
}
