/*
 * Holds one action record's user, summary, comment and action ids, type and time as strings, on
 * Payload.
 */
package com.syterix.mylibaquapaas.comment;

import com.syterix.mylibbase.Payload;

public class Action extends Payload {
	public String user_id;
	public String summary_id;
	public String comment_id;
	public String action_type;
	public String action_time;
	public String action_id;
}
