/*
 * Holds one announcement topic as public fields: ids and text, tags, black and white lists, hide,
 * delete and lock flags, timing values and metadata. AnnouncementRequest.getTopicSync fills an
 * instance of this class or of a subclass.
 */
package com.syterix.mylibaquapaas.announcement;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;

import java.util.Map;

public class Topic extends Payload {

	public String topic_ext_id = null;
	public String name = null;
	public String title = null;
	public String description = null;
	public Map tags = null;
	public String[] black_list = null;
	public String[] white_list = null;
	public long post_expire_time = 0;
	public int hide_flag = 0;
	public int del_flag = 0;
	public int lock_flag = 0;
	public String last_publish_time = null;
	public String sequences = null;
	public MyHashMap metadata = null;
	public String[] notice_list = null;
}
