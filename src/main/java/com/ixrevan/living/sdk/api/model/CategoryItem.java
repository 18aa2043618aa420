/*
 * Channel group with a display order and its channels; channelList starts as an empty list rather
 * than null.
 */
package com.ixrevan.living.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem {
    public String id;
    public String name;
    public int sort;

    public List<ChannelItem> channelList = new ArrayList<>();
}
