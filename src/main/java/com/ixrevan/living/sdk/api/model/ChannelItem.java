/*
 * Channel record: id, order, display number, picture URL, move flag, and the currently airing
 * programme's code and name.
 */
package com.ixrevan.living.sdk.api.model;

public class ChannelItem {
    public String id;
    public int sort;
    public String name;
    public int displayNum;
    public String tvPicUrl;
    public boolean isSupportMove;
    public String currentProgramCode;
    public String currentProgramDisplayName;
    public int boundary;
}
