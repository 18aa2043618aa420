/*
 * Turns several SearchConditionAndGroup objects into a JSON array that holds one string per group,
 * each string being that group's query fragment. The Builder collects non-null groups in insertion
 * order, and build() returns null when none were added. Builder.from() replaces the builder's list
 * with a copy of an existing instance's groups, so the builder can be edited and built again
 * without changing the original.
 */
package com.syterix.mylibaquapaas.search;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class SearchConditionOrGroup {
	private static Logger Log = Logger.getLogger(SearchConditionOrGroup.class);
	
	private SearchConditionAndGroup[] searchConditionAndGroups = null;
	
	private SearchConditionOrGroup(final Builder builder) {
		searchConditionAndGroups = builder.searchConditionAndGroups.toArray(new SearchConditionAndGroup[builder.searchConditionAndGroups.size()]);
	}
	
	public JSONArray toJSONArray() {
		JSONArray result = new JSONArray();
		if (searchConditionAndGroups != null && searchConditionAndGroups.length > 0) {
			for (final SearchConditionAndGroup group: searchConditionAndGroups) {
				// Example: two groups give ["a=1&a_op=eq", "b=2&b_op=gt"], in the order the groups
				// were added.
				JSONUtils.put(result, group.toString());
			}
		}
		return result;
	}
	
	public static final class Builder {
		
		private List<SearchConditionAndGroup> searchConditionAndGroups = new ArrayList<SearchConditionAndGroup>();
		
		public Builder addSearchConditionAndGroup(final SearchConditionAndGroup searchConditionAndGroup) {
			if (searchConditionAndGroup != null) {
				searchConditionAndGroups.add(searchConditionAndGroup);
			} else {
				Log.info("searchConditionAndGroup is null.");
			}
			return this;
		}
		
		public Builder removeAllSearchConditionAndGroup() {
			searchConditionAndGroups.clear();
			return this;
		}
		
		public Builder from(final SearchConditionOrGroup value) {
			searchConditionAndGroups.clear();
			if (value != null) {
				// Copies the array into a new list, so the source instance's array is not changed
				// by later builder calls.
				searchConditionAndGroups = new ArrayList<SearchConditionAndGroup>(Arrays.asList(value.searchConditionAndGroups));
			}
			return this;
		}
		
		public SearchConditionOrGroup build() {
			if (searchConditionAndGroups.size() > 0) {
				return new SearchConditionOrGroup(this);
			}
			return null;
		}
	}
}
