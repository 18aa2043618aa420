package com.ixrevan.living.sdk;

/**
 * Plain data record: a programme's code and display name, and a start and end time.
 */
public class TaskRecord {

    public String code;

    public String displayName;

    public long startTime;

    public long endTime;
}
