/*
 * Holds one VOD asset record as mapped from JSON by Gson, with flat public fields for asset,
 * package, licensing and display data plus a nested Metadata object. The poster value is private.
 * It is read through getPosterboard, which can pass it through StringUtils.replaceAll with
 * caller-supplied image parameters. getDefaultPoster builds on that result and keeps only the part
 * before the first comma.
 */
package com.syterix.mylibaquapaas.vod;

import com.google.gson.annotations.SerializedName;
import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.StringUtils;

public class VODMovieEx extends Payload{
	public String doc_id = null;
	public String doc_type = null;
	public boolean visible = false;
	public String id = null;
	public String name = null;
	public boolean is_package = false;
	public String provider_id = null;
	public String provider_asset_id = null;
	public String activatetime = null;
	public String creator = null;
	public String usage = null;
	/**
	 * These availability and enabled flags start as true, while visible and is_package start as
	 * false.
	 */
	public boolean available = true;
	public String[] content_list = null;
	public boolean content_available = true;
	public boolean enabled = true;
	public String create_time = null;
	public String deletetime = null;
	public Metadata metadata = null;
	public String[] tags = null;	
	public String last_modified_time = null;
	public boolean sub_asset_content_available = true;
	public String title = null;
	public String titlecharacterscount = null;
	public String titleabbreviation = null;
	public String description = null;
	public String summary_short = null;
	/**
	 * Gson reads this from either posterboard or packageposterboard and writes it as posterboard.
	 * Being private, it is reachable outside the class only through getPosterboard and
	 * getDefaultPoster.
	 */
	@SerializedName(alternate = "packageposterboard",value = "posterboard")
	private String posterboard = null;
	/**
	 * Uses the same two-name mapping as posterboard, read from posterboard_info or
	 * packageposterboard_info.
	 */
	@SerializedName(alternate = "packageposterboard_info",value = "posterboard_info")
	public String posterboard_info = null;
	public String episode_id = null;
	public String chapter = null;
	public String suggested_price = null;
	public String rating = null;
	public String provider = null;
	public String[] genre = null;
	public String[] category = null;
	public String year = null;
	public String product = null;
	public String director = null;
	public String actors = null;
	public String copy_protection = null;
	public String run_time = null;
	public String creation_date = null;
	public String lastupdate = null;
	public String deletetime_hour = null;
	public String deletetime_hhmmss = null;
	public String deletetime_week = null;
	public String licensing_window_start = null;
	public String licensing_window_start_hour = null;
	public String licensing_window_start_hhmmss = null;
	public String licensing_window_start_week = null;
	public String licensing_window_end = null;
	public String licensing_window_end_hour = null;
	public String licensing_window_end_hhmmss = null;
	public String licensing_window_end_week = null;
	public String title_brief = null;
	public String title_sort_name = null;
	public String navi_path = null;
	public String lastviewposition = null;
	public String displayname = null;
	public String asset_id = null;
	public String subtitle_languages = null;
	public String languages = null;
	public String playbandwidth = null;
	public String version = null;
	public String adifileexporttimestamp = null;
	/**
	 * This is the only numeric field. Other time, count and price values such as run_time and
	 * suggested_price are kept as strings.
	 */
	public long duration = 0;
	public String bundle_id = null;
	public String bundle_name = null;
	public String packageid = null;
	public String promotionprice = null;
	public String provider_qa_contact = null;
	public String assetlocationindicator = null;
	public String assetrecommendclass = null;
	public String audience = null;
	public String country_of_origin = null;
	public String maximum_viewing_length = null;
	public String distributor_name = null;
	
	/**
	 * All fields start as null except serial_missing, which starts as true.
	 */
	public class Metadata{
		public String main_bundle_id = null;
		public String quality_ids = null;
		public boolean serial_missing = true;
		public String[] product_code = null;
	}
	
	/**
	 * Returns the raw posterboard when imgParams is null or empty. Otherwise it returns what
	 * StringUtils.replaceAll produces from posterboard and those parameters.
	 */
	public String getPosterboard(String[] imgParams){
		String ret = posterboard;
		if(imgParams != null && imgParams.length>0){
			ret = StringUtils.replaceAll(posterboard, imgParams);
		}
		return ret;
	}
	
	/**
	 * Takes the possibly adjusted posterboard and, when it holds several comma-separated entries,
	 * keeps the first. For example, a.jpg,b.jpg gives a.jpg, while a value without a comma, or
	 * null, is returned unchanged.
	 */
	public String getDefaultPoster(String[] imgParams){
		String posterboard = getPosterboard(imgParams);
		String ret = posterboard;
		if(posterboard != null && posterboard.contains(",")){
			ret = posterboard.substring(0,posterboard.indexOf(","));
		}
		return ret;
	}
}
