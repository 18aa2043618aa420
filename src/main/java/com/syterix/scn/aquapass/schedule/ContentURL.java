/*
 * One content URL entry for a channel, filled by Gson from the server's JSON array, with fields
 * named as the JSON keys.
 */
package com.syterix.scn.aquapass.schedule;

import com.syterix.mylibbase.Payload;

public class ContentURL extends Payload {

	public String id;
	public String movie_sequence;
	public String ext_id;
	/**
	 * 分辨率
	 */
	public String resolution;
	/**
	 * 媒体码率
	 */
	public String bit_rate;
	/**
	 * 播放链接
	 */
	public String url;
	/**
	 * 媒体用途
	 */
	public String usage;

}
