/*
 * Holds one day's date, timestamp and program records, and converts them to the API's
 * OneDayProgramItem.
 */
package com.ixrevan.living.sdk;

import com.ixrevan.living.sdk.api.model.OneDayProgramItem;
import com.ixrevan.living.sdk.api.model.ProgramItem;

import java.util.ArrayList;
import java.util.List;

public class DaySchedule
{
  public String date;
  public long timestamp;
  public List<TaskRecord> programs = new ArrayList();

  /**
   * Appends one ProgramItem per TaskRecord in list order, copying start and end time and mapping
   * code to id and displayName to name. An empty programs list adds no items.
   */
  public final OneDayProgramItem toOneDayProgramItem()
  {
    OneDayProgramItem oneDayProgramItem = new OneDayProgramItem();
    oneDayProgramItem.dateStr = this.date;
    oneDayProgramItem.timestamp = this.timestamp;
    for ( TaskRecord p : this.programs)
    {
      List<ProgramItem> items = oneDayProgramItem.programItems;
      ProgramItem item = new ProgramItem();
      item.startTime = p.startTime;
      item.endTime = p.endTime;
      item.id = p.code;
      item.name = p.displayName;
      items.add( item );
    }
    return oneDayProgramItem;
  }
}
