/*
 * Parses one score history entry from a JSON object. The number is read as a string and parsed to
 * a double, while the reason and time strings are kept only when present and not JSON null, and
 * otherwise stay null.
 */
package com.syterix.mylibaquapaas.userscore;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class ScoreAction {

	private static Logger Log = Logger.getLogger(ScoreAction.class);
	public static final String ATTR_NUMBER = "number";
	public static final String ATTR_REASON = "reason";
	public static final String ATTR_TIME = "time";
	public double actionNumber = 0;
	public String reason = null;
	public String createTime = null;

	/**
	 * data must not be null. A number string that Double.parseDouble cannot read, such as "abc",
	 * throws NumberFormatException out of the constructor, while "12.5" gives 12.5.
	 */
	public ScoreAction(JSONObject data) {
		if (data.has(ATTR_NUMBER) && !data.isNull(ATTR_NUMBER)
				&& !TextUtils.isEmpty(JSONUtils.getString(data, ATTR_NUMBER))) {
			actionNumber = Double.parseDouble(JSONUtils.getString(data,
					ATTR_NUMBER));
		}
		if (data.has(ATTR_REASON) && !data.isNull(ATTR_REASON)) {
			reason = JSONUtils.getString(data, ATTR_REASON);
		}
		if (data.has(ATTR_TIME) && !data.isNull(ATTR_TIME)) {
			createTime = JSONUtils.getString(data, ATTR_TIME);
		}
	}
}
