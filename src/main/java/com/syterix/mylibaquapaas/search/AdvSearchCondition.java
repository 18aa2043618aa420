/*
 * Holds one immutable search condition: an operator, an attribute key and a value, assembled
 * through the nested Builder. build() returns null instead of throwing when no option is set or
 * the key is null or empty, so callers must check the result; SearchConditionAndGroup.Builder
 * drops such nulls and logs them. from() copies an existing condition into the builder so it can
 * be changed and built again.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

public final class AdvSearchCondition {
	
	public enum EOption {
		/**
		 * Each constant's toString() returns its short operator code, which
		 * SearchConditionAndGroup writes after "key_op=".
		 */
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
	
	private AdvSearchCondition(final Builder builder) {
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
		
		public Builder from(final AdvSearchCondition value) {
			option = value.option;
			key = value.key;
			this.value = value.value;
			return this;
		}
		
		public AdvSearchCondition build() {
			// Only option and key are checked; a null or empty value still produces a condition.
			if (option == null || TextUtils.isEmpty(key)) {
				return null;
			}
			return new AdvSearchCondition(this);
		}
	}
	
}
