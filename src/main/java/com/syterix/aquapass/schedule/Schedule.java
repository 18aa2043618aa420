/*
 * Holds one schedule entry as public fields with no behaviour. start, end and run_time are Strings
 * while source, estatus, status and confilct are ints, and ScheduleRequest's typed calls take a
 * subclass as their result type.
 */
package com.syterix.aquapass.schedule;

import com.syterix.mylibbase.Payload;

public class Schedule extends Payload {
	public int source;
	public String asset_id;
	public String posterboard;
	public String start;
	public String provider_id;
	public String _id;
	public String end;
	public String assetrecommendclass;
	public String program_name;
	public String importid;
	public int estatus;
	public String title;
	public int confilct;
	public String summary_short;
	public String file_path;
	public String emessage;
	public String run_time;
	public String channel_name;
	public int status;
	public String channel_id;
	public String blank;
}
