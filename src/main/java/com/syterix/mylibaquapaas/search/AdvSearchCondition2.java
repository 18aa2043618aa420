/*
 * Holds one immutable condition like AdvSearchCondition, but with only two operators whose
 * toString() is a symbolic prefix. SearchConditionAndGroup2 writes that prefix, a space and the
 * value as the JSON value under the key. build() returns null when the option is missing or the
 * key is empty.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

public class AdvSearchCondition2 {
	public enum EOption {
		contain("~="),
		equal("==");
		
		private String value = null;
		private EOption(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
	}
	
	public final EOption option;
	public final String key;
	public final String value;
	
	private AdvSearchCondition2(final Builder builder) {
		option = builder.option;
		key = builder.key;
		value = builder.value;
	}
	
	public static final class Builder {
		
		private EOption option;
		private String key;
		private String value;
		
		public Builder option(final EOption option) {
			this.option = option;
			return this;
		}
		
		public Builder key(final String key) {
			this.key = key;
			return this;
		}
		
		public Builder value(final String value) {
			this.value = value;
			return this;
		}
		
		public Builder from(final AdvSearchCondition2 value) {
			option = value.option;
			key = value.key;
			this.value = value.value;
			return this;
		}
		
		public AdvSearchCondition2 build() {
			// A null value is accepted here; the group then writes only the operator and a space,
			// for example "== ".
			if (option == null || TextUtils.isEmpty(key)) {
				return null;
			}
			return new AdvSearchCondition2(this);
		}
	}
}
