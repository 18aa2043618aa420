/*
 * Holds one mutable search condition for SearchContent: an attribute name, a value and an operator
 * that defaults to equal. It renders itself in three forms: two JSON fields, a URL-encoded query
 * fragment, or an unencoded fragment used in the POST search filter. The operator is never null,
 * because both the constructor and setOption fall back to equal. With a null or empty name,
 * attrName stays null and both string forms return null.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级搜索的搜索条件
 */
public class AdvancedSearchCondition {
	private static Logger Log = Logger.getLogger(AdvancedSearchCondition.class);
	private String attrName = null;
	private String attrValue = null;
	private Option option = Option.equal;

	public enum Option {
		leftLike("llk"),
		rightlike("rlk"),
		contain("lk"),
		equal("eq"),
		in("in"),
		greater("gt"),
		less("lt"),
		greaterOrEqual("gte"),
		lessOrEqual("lte"),
		between("bt"),
		;
		private String name = null;

		private Option(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * With a null or empty name, the value and option are ignored as well, so the object keeps
	 * only the default option equal.
	 */
	public AdvancedSearchCondition(String attrName, String attrValue, Option option) {
		if (attrName != null && attrName.length() > 0) {
			this.attrName = attrName;
			this.attrValue = attrValue;
			if (option != null)
				this.option = option;
		}
	}

	/**
	 * Null resets the option to equal instead of keeping the previous one; SearchContent passes
	 * the caller's option straight through, so updating with a null option reverts to equal.
	 */
	public void setOption(Option option) {
		if (option != null)
			this.option = option;
		else
			this.option = Option.equal;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	/**
	 * Example: name "age", value "30", option greater writes {"age":"30","age_op":"gt"}; a null
	 * value is written as "".
	 */
	public void setParameterToJSONObject(JSONObject jObject) {
		if (jObject != null) {
			try {
				jObject.put(attrName, attrValue != null ? attrValue : "");
				jObject.put(attrName + "_op", option.toString());
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public String toString() {
		if (attrName != null && attrName.length() > 0) {
			try {
				// Example: value "a b" is encoded as "a+b", giving "tag=a+b&tag_op=lk".
				return attrName + "=" + (attrValue != null ? URLEncoder.encode(attrValue, "UTF-8") : "") + "&" + attrName + "_op=" + option.toString();
			}
			catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return null;
	}

	public String toPostString() {
		if (attrName != null && attrName.length() > 0) {
			// Unlike toString(), the value is inserted as is, without URL encoding.
			return attrName + "=" + (!TextUtils.isEmpty(attrValue) ? attrValue : "") + "&" + attrName + "_op=" + option.toString();
		}
		return null;
	}
}
