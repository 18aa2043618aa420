/*
 * One day of a schedule: its date label, a timestamp, and that day's programmes, which start as an
 * empty list.
 */
package com.ixrevan.living.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

public class OneDayProgramItem {
    public String dateStr;
    public long timestamp;
    public List<ProgramItem> programItems = new ArrayList<>();
}
