/*
 * Parses one property entry of a property-values response into a name, a count and a tree of Value
 * nodes. The constructor reads "name", "count" and the "values" array. Each Value reads "value",
 * "count", an optional "sum" object, and then its own "children" array recursively, so the tree is
 * as deep as the JSON nesting. A missing count keeps its default of 0, because the field's current
 * value is passed as the fallback.
 */
package com.syterix.mylibaquapaas.search;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyValue {
	private static Logger Log = Logger.getLogger(PropertyValue.class);
	public String name = null;
	public int count = 0;
	public final ArrayList<Value> values = new ArrayList<Value>();
	
	public PropertyValue(final JSONObject propertyValue) {
		name = JSONUtils.getString(propertyValue, "name");
		count = JSONUtils.getInt(propertyValue, "count", count);
		final JSONArray values_ = JSONUtils.getJSONArray(propertyValue, "values");
		if (values_ != null && values_.length() > 0) {
			for (int i = 0; i < values_.length(); i++) {
				values.add(new Value(JSONUtils.getJSONObject(values_, i)));
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (values != null) {
			values.clear();
		}
		super.finalize();
	}
	
	public static class Value {
		public String value = null;
		public int count = 0;
		public JSONObject sum = null;
		public final ArrayList<Value> children = new ArrayList<Value>();
		
		public Value(final JSONObject value) {
			this.value = JSONUtils.getString(value, "value");
			count = JSONUtils.getInt(value, "count", count);
			sum = JSONUtils.getJSONObject(value, "sum");
			final JSONArray children_ = JSONUtils.getJSONArray(value, "children");
			if (children_ != null && children_.length() > 0) {
				for (int i = 0; i < children_.length(); i++) {
					// Recursion creates one Value for each nested child element, and no depth
					// limit is applied.
					children.add(new Value(JSONUtils.getJSONObject(children_, i)));
				}
			}
		}
		
		@Override
		protected void finalize() throws Throwable {
			if (children != null) {
				children.clear();
			}
			super.finalize();
		}
	}
}
