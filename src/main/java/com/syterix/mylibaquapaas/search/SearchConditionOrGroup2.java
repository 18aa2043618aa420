/*
 * Turns several SearchConditionAndGroup2 objects into a JSON array that holds one object per
 * group, each produced by that group's toJSONObject(). The Builder collects non-null groups in
 * insertion order, and build() returns null when none were added. Builder.from() replaces the
 * builder's list with a copy of an existing instance's groups, so the builder can be changed and
 * rebuilt while the original stays intact.
 */
package com.syterix.mylibaquapaas.search;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class SearchConditionOrGroup2 {
	private static Logger Log = Logger.getLogger(SearchConditionOrGroup2.class);
	
	private SearchConditionAndGroup2[] searchConditionAndGroups = null;
	
	private SearchConditionOrGroup2(final Builder builder) {
		searchConditionAndGroups = builder.searchConditionAndGroups.toArray(new SearchConditionAndGroup2[builder.searchConditionAndGroups.size()]);
	}
	
	public JSONArray toJSONArray() {
		JSONArray result = new JSONArray();
		if (searchConditionAndGroups != null && searchConditionAndGroups.length > 0) {
			for (final SearchConditionAndGroup2 group: searchConditionAndGroups) {
				// Example: two groups give [{"title":"~= abc"},{"type":"== book"}], in insertion
				// order.
				JSONUtils.put(result, group.toJSONObject());
			}
		}
		return result;
	}
	
	public static final class Builder {
		
		private List<SearchConditionAndGroup2> searchConditionAndGroups = new ArrayList<SearchConditionAndGroup2>();
		
		public Builder addSearchConditionAndGroup(final SearchConditionAndGroup2 searchConditionAndGroup) {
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
		
		public Builder from(final SearchConditionOrGroup2 value) {
			searchConditionAndGroups.clear();
			if (value != null) {
				// Copies the array into a new list, so later builder edits do not change the
				// source instance's array.
				searchConditionAndGroups = new ArrayList<SearchConditionAndGroup2>(Arrays.asList(value.searchConditionAndGroups));
			}
			return this;
		}
		
		public SearchConditionOrGroup2 build() {
			if (searchConditionAndGroups.size() > 0) {
				return new SearchConditionOrGroup2(this);
			}
			return null;
		}
	}
}
