package com.ixrevan.living.sdk;

/**
 * Plain data record: a name, a value, and a start and end time.
 */
public class TaskRecord {

    public String name;

    public String value;

    public long startTime;

    public long endTime;
}
