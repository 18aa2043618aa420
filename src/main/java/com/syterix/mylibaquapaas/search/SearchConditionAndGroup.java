/*
 * Joins AdvSearchCondition objects into a single query-string fragment, which
 * SearchConditionOrGroup stores as one array element. The Builder collects non-null conditions in
 * insertion order. build() copies them into an array and returns null when none were added.
 * Builder.from() replaces the builder's list with a copy of an existing group's conditions, so
 * later builder edits leave that group unchanged.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchConditionAndGroup {
	private static Logger Log = Logger.getLogger(SearchConditionAndGroup.class);
	
	private AdvSearchCondition[] advSearchConditions = null;
	
	private SearchConditionAndGroup(final Builder builder) {
		advSearchConditions = builder.advSearchConditions.toArray(new AdvSearchCondition[builder.advSearchConditions.size()]);
	}
	
	@Override
	public String toString() {
		String result = "";
		if (advSearchConditions != null && advSearchConditions.length > 0) {
			for (final AdvSearchCondition condition: advSearchConditions) {
				// Example: (age, 30, greater) and (name, Tom, contain) build
				// "&age=30&age_op=gt&name=Tom&name_op=lk"; the leading "&" is cut below. Values
				// are inserted without URL encoding.
				result += "&"+condition.key+"="+condition.value+"&"+condition.key+"_op="+condition.option.toString();
			}
			// After at least one condition the string is non-empty, because each condition adds at
			// least "&".
			if (!TextUtils.isEmpty(result)) {
				result = result.substring(1);
			}
		}
		return result;
	}
	
	public static final class Builder {
		
		private List<AdvSearchCondition> advSearchConditions = new ArrayList<AdvSearchCondition>();
		
		public Builder addAdvSearchCondition(final AdvSearchCondition advSearchCondition) {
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
		
		public Builder from(final SearchConditionAndGroup value) {
			advSearchConditions.clear();
			if (value != null) {
				// Copies the array into a new list, so adding or removing through the builder
				// never touches the source group's array.
				advSearchConditions = new ArrayList<AdvSearchCondition>(Arrays.asList(value.advSearchConditions));
			}
			return this;
		}
		
		public SearchConditionAndGroup build() {
			if (advSearchConditions.size() > 0) {
				return new SearchConditionAndGroup(this);
			}
			return null;
		}
	}
}
