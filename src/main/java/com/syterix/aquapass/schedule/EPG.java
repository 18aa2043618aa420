/*
 * Holds one program event record as public fields with no behaviour. The event start, end and
 * expiry times each appear in several String forms (full value, hhmmss, hour, week), and
 * EPGRequest's typed calls take a subclass as their result type.
 */
package com.syterix.aquapass.schedule;

import com.syterix.mylibbase.Payload;

public class EPG extends Payload {
	public String assetid;
    public String assetname;
    public String channel_id;
    public String channel_name;
    public String country_of_origin;
    public String doc_id;
    public String doc_type;
    public String event_date;
    public String event_end_time;
    public String event_end_time_hhmmss;
    public String event_end_time_hour;
    public String event_end_time_week;
    public String event_expire_time;
    public String event_expire_time_hhmmss;
    public String event_expire_time_hour;
    public String event_expire_time_week;
    public String event_start_time;
    public String event_start_time_hhmmss;
    public String event_start_time_hour;
    public String event_start_time_week;
    public String event_status;
    public String Genre;
    public String provider_id;
    public String provider_asset_id;
    public String providername;
    public String title;
    public String titleabbreviation;
    public int titlecharacterscount;
    public boolean visible;
}
