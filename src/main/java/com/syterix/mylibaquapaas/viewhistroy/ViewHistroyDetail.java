package com.syterix.mylibaquapaas.viewhistroy;

import com.syterix.mylibaquapaas.vod.VODMovieEx;
import com.syterix.mylibbase.Payload;

/**
 * One view-history record, read from the "details" array of the response. vodMovie is never set by
 * the server mapping shown; getVODMovieSuspendListSync fills it only when a movie matches both
 * provider_id and provider_asset_id, so otherwise it stays null. Positions, durations and times
 * are kept as strings.
 */
public class ViewHistroyDetail extends Payload {
	/**
	 * 观看失败、订购失败
	 */
	public boolean viewfail, purchasefail;
	/**
	 * VOD节目内容
	 */
	public VODMovieEx vodMovie;

	/**
	 * account uid 订户的Smart Card ID
	 */
	public String accountid;
	/**
	 * Portal Object ID 内容ID
	 */
	public String poid;
	/**
	 * 名称
	 */
	public String poname;
	/**
	 * 位置
	 */
	public String content_url;
	/**
	 * 上次播放的位置,单位秒
	 */
	public String lastviewposition;
	/**
	 * 总时长
	 */
	public String total_duration;
	/**
	 * VOD 内容的提供商
	 */
	public String provider;
	/**
	 * VOD 内容提供商的id
	 */
	public String provider_id;
	/**
	 * VOD内容在提供商的id
	 */
	public String provider_asset_id;
	/**
	 * 内容的hierarchy
	 */
	public String hierarchy_uid;
	/**
	 * Portal Object Type
	 */
	public String potype;
	/**
	 * 用户在观看这个 VOD 内容后，VOD节目观看支付 订单的消费额（实际支付的价格）
	 */
	public float price;
	/**
	 * 用户通过什么订单观看了这个VOD内容，对应的是定从的Service package核心概念对应的ID值
	 */
	public String bundle_paid;
	/**
	 * 落点。
	 */
	public String play_url;
	/**
	 * 机顶盒IP
	 */
	public String stb_ip;
	/**
	 * 浏览会话的开始时间
	 * 类型：DateTime，格式为yyyy-mm-ddhh:mi:ss.s
	 */
	public String starttime;
	/**
	 * 浏览会话的结束时间
	 * 类型：DateTime，格式为yyyy-mm-ddhh:mi:ss.s
	 */
	public String endtime;
	/**
	 * 第一次播放时间（电视机时间）
	 * 类型：DateTime，格式为yyyy-mm-ddhh:mi:ss.s
	 */
	public String view_begin_time;
	/**
	 * 观影结束时间（电视机时间）
	 * 类型：DateTime，格式为yyyy-mm-ddhh:mi:ss.s
	 */
	public String view_end_time;
	/**
	 * 观影时间
	 * 类型：int 单位秒，精确到秒。
	 */
	public String view_length;
	/**
	 * 订单时间（电视机时间） 类型：DateTime，格式为yyyy-mm-ddhh:mi:ss.s
	 */
	public String purchase_time;
	/**
	 * Service package identify
	 */
	public String bundle_info;;
	/**
	 * Service package id，service package 就是核心概念service 的ID
	 */
	public String bundle_pid;
	/**
	 * Service package id
	 */
	public String service_package_id;
	/**
	 * 资产名称
	 */
	public String asset_name;
	public String product_info;
	/**
	 * 节目栏目
	 */
	public String pofolder;
	/**
	 * 订购编号
	 */
	public String order_id;

}
