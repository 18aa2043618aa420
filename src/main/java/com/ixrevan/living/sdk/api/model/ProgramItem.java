/*
 * Single scheduled programme with an id, a name, and start and end times held as long values.
 */
package com.ixrevan.living.sdk.api.model;

public class ProgramItem {
    public String id;
    public String name;
    public long startTime;
    public long endTime;
}
