/*
 * Holds one announcement post as field data, with nested classes for images, metadata,
 * image-and-text content and sticky settings. The URL-like fields are private and read through
 * getters. Each getter returns the stored text unchanged when the argument array is null or empty,
 * and otherwise passes it through StringUtils.replaceAll with that array. The voice getter also
 * accepts either a list or a single string, and URL-encodes its result.
 */
package com.syterix.mylibaquapaas.announcement;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class Post extends Payload {
	public String id = null;
	public String title = null;
	public ImagesUrl images_url = null;
	private String url = null;

	/**
	 * With args null or of length 0 the raw url is returned; ImagesUrl, Metadata and
	 * ContentImgText repeat this pattern.
	 */
	public String getUrl(String[] args) {
		if (args == null || args.length <= 0) {
			return url;
		} else {
			return StringUtils.replaceAll(url, args);
		}
	}

	public Map<String, String[]> tags = null;
	public String description = null;
	public Topic topic = null;
	public MyHashMap edit_content = null;
	public Metadata metadata = null;
	public StickyParam sticky_param = null;
	public int lock_flag = 0;
	public int del_flag = 0;
	public int hide_flag = 0;
	public int edit_flag = 0;
	public int publish_flag = 0;
	public long post_expire_time = 0;
	public String post_publish_time = null;
	public String create_time = null;
	public String update_time = null;

	@Override
	public String toString() {
		return "Post{" + "id='" + id + '\'' + ", title='" + title + '\'' + ", images_url=" + images_url + ", url='"
				+ url + '\'' + ", tags=" + tags + ", description='" + description + '\'' + ", topic=" + topic
				+ ", edit_content=" + edit_content + ", metadata=" + metadata + ", sticky_param=" + sticky_param
				+ ", lock_flag=" + lock_flag + ", del_flag=" + del_flag + ", hide_flag=" + hide_flag + ", edit_flag="
				+ edit_flag + ", publish_flag=" + publish_flag + ", post_expire_time=" + post_expire_time
				+ ", post_publish_time='" + post_publish_time + '\'' + ", create_time='" + create_time + '\''
				+ ", update_time='" + update_time + '\'' + '}';
	}

	/**
	 * The nested classes are inner, not static, so creating one needs an enclosing instance.
	 */
	public class ImagesUrl {
		private String url = null;
		public String size = null;
		public String ratio = null;

		public String getUrl(String[] args) {
			if (args == null || args.length <= 0) {
				return url;
			} else {
				return StringUtils.replaceAll(url, args);
			}
		}

	}

	public class Metadata {
		public ContentImgText[] mould_content_img_text = null;
		public String source = null;
		public String mould_type = null;
		private Object mould_voice = null;
		private String thumbnail = null;
		public String getThumbnail(String[] args) {
			if (args == null || args.length <= 0) {
				return thumbnail;
			} else {
				return StringUtils.replaceAll(thumbnail, args);
			}
		}
		public String get_mould_voice(String[] args) {
			// Starts from an empty string, so an unset value or one of another type yields an
			// empty result rather than null.
			String voice = "";
			// For a list, only the first element is used, and only when it is a String; for
			// example, a list holding one string gives that string.
			if (mould_voice instanceof ArrayList) {
				ArrayList voices = (ArrayList) mould_voice;
				if (voices.size()>0&&voices.get(0) instanceof String){
					voice = (String) voices.get(0);
				}
			}else if (mould_voice instanceof String){
				voice = (String) mould_voice;
			}
			if (args != null && args.length > 0) {
				voice = StringUtils.replaceAll(voice, args);
			}
			// Encoding comes after the replacement, so any substituted values are encoded as well.
			voice = StringUtils.urlEncode(voice);
			return voice;
		}
		public class ContentImgText {
			private String pic = null;

			public String getPic(String[] args) {
				if (args == null || args.length <= 0) {
					return pic;
				} else {
					return StringUtils.replaceAll(pic, args);
				}
			}

			public String text = null;
		}
	}

	/**
	 * Sticky settings of a post: a flag, an order value, and active and expiry time values.
	 */
	public class StickyParam {
		public int sticky_flag = 0;
		public int sticky_sequences = 0;
		public int sticky_active_time = 0;
		public long sticky_expire_time = 0;
	}

}
