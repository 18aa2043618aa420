/*
 * Backend operations of the live service: reporting an event, requesting categories, loading one
 * channel's programs for a date, and requesting a program by ProgramKey. Each call is given the
 * listener or callback for its result.
 */
package com.ixrevan.living.sdk;

import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;

public abstract interface LiveApi
{
  public abstract void reportEvent(String eventId, String eventNetStatus, String eventBusinessStatus, String eventMessage);
  
  public abstract void requestCategories(CategoryListener categoryListener);
  
  public abstract void loadPrograms(String channelId, String date, ProgramListener programListener);
  
  public abstract void requestProgram(ProgramKey programKey, StreamCallback streamCallback);
}
