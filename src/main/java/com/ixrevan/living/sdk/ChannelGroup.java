/*
 * A channel group with its code, name, sort value and channels kept in insertion order.
 */
package com.ixrevan.living.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelGroup
{
  public String groupCode;
  public String groupName;
  public int groupSort;
  public Map<String, Channel2> channels = new LinkedHashMap();
}
