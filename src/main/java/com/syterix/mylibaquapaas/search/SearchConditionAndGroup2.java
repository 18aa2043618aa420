/*
 * Joins AdvSearchCondition2 objects into one JSON object, mapping each condition's key to the
 * string "operator value". SearchConditionOrGroup2 collects these objects into an array. The
 * Builder keeps non-null conditions in insertion order, and build() returns null if none were
 * added. Builder.from() loads a copy of an existing group's conditions, so editing the builder
 * does not change that group.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SearchConditionAndGroup2 {
	private static Logger Log = Logger.getLogger(SearchConditionAndGroup2.class);
	
	private AdvSearchCondition2[] advSearchConditions = null;
	
	private SearchConditionAndGroup2(final Builder builder) {
		advSearchConditions = builder.advSearchConditions.toArray(new AdvSearchCondition2[builder.advSearchConditions.size()]);
	}
	
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		if (advSearchConditions != null && advSearchConditions.length > 0) {
			for (final AdvSearchCondition2 condition: advSearchConditions) {
				// Example: key "title", contain, value "abc" gives "title": "~= abc"; a null or
				// empty value gives "~= ".
				JSONUtils.put(result, condition.key, condition.option.toString()+" "+(!TextUtils.isEmpty(condition.value)?condition.value:""));
			}
		}
		return result;
	}
	
	public static final class Builder {
		
		private List<AdvSearchCondition2> advSearchConditions = new ArrayList<AdvSearchCondition2>();
		
		public Builder addAdvSearchCondition(final AdvSearchCondition2 advSearchCondition) {
			if (advSearchCondition != null) {
				advSearchConditions.add(advSearchCondition);
			} else {
				Log.info("advSearchCondition is null.");
			}
			return this;
		}
		
		public Builder removeAllAdvSearchCondition() {
			advSearchConditions.clear();
			return this;
		}
		
		public Builder from(final SearchConditionAndGroup2 value) {
			advSearchConditions.clear();
			if (value != null) {
				// The new list is independent of the source group's array, so later builder edits
				// do not affect it.
				advSearchConditions = new ArrayList<AdvSearchCondition2>(Arrays.asList(value.advSearchConditions));
			}
			return this;
		}
		
		public SearchConditionAndGroup2 build() {
			if (advSearchConditions.size() > 0) {
				return new SearchConditionAndGroup2(this);
			}
			return null;
		}
	}
}
