/*
 * Holds a list of day schedules with one timestamp.
 */
package com.ixrevan.living.sdk;

import java.util.List;

public class ScheduleWrapper
{
  public long timestamp;
  public List<DaySchedule> days;
}
