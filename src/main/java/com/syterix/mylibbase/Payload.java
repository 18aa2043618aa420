/*
 * Holds a JSON object alongside any fields a subclass declares, and answers typed lookups by name.
 * Each getter first looks for a Java field with that name on the runtime class. It falls back to
 * the JSON object only when no suitable field exists. Java serialization stores the JSON as its
 * text through custom writeObject and readObject rather than default field writing. copy pulls
 * same-named, same-typed, non-final field values from an object on the same inheritance line by
 * reflection.
 */
package com.syterix.mylibbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payload implements Parcelable, Serializable {
	/**
	 * Static, so it is not part of the serialized form.
	 */
	private static Logger Log = Logger.getLogger(Payload.class);
	/**
	 * Backing store for keys that no Java field answers, and it may stay null. Its name is also
	 * the key used in writeObject's PutField, so renaming this field means changing that string
	 * too.
	 */
	public JSONObject data_192830384948294821;

	public Payload() {

	}

	protected Payload(Parcel in) {
	}

	/**
	 * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
	 */
	public static final Creator<Payload> CREATOR = new Creator<Payload>() {
		@Override
		public Payload createFromParcel(Parcel in) {
			return new Payload(in);
		}

		@Override
		public Payload[] newArray(int size) {
			return new Payload[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Default writing would fail on this field because org.json's JSONObject is not Serializable.
	 * So the field goes into the default set as null and its text travels separately.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The JSON object is written as its text after the default fields.
		JSONObject data = data_192830384948294821;
		ObjectOutputStream.PutField fields = out.putFields();
		// The name must match a serializable field of this class, or put throws
		// IllegalArgumentException.
		fields.put("data_192830384948294821", null);
		out.writeFields();
		// A null store writes a null object, which readObject turns back into a null store.
		out.writeObject(null != data ? data.toString() : null);
	}

	/**
	 * Mirrors writeObject by reading the default fields first, then one optional String. Example:
	 * stored text {"a":1} becomes a new JSONObject. Malformed text surfaces as
	 * InvalidObjectException, so callers see a stream error rather than a JSONException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores the JSON field as null, since writeObject put null for it.
		in.defaultReadObject();
		try {
			String json = (String) in.readObject();
			if (null != json)
				data_192830384948294821 = new JSONObject(json);
		} catch (OptionalDataException e) {
			// Streams written without the JSON text carry no extra data.
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Prints the JSON text when present; otherwise falls back to Object's class-name-and-hash
		// form.
		if (null != data_192830384948294821)
			return data_192830384948294821.toString();
		return super.toString();
	}

	/**
	 * Tries getField first, which sees public fields including inherited ones. It then tries
	 * getDeclaredField, which sees this exact class's fields of any access but no inherited ones.
	 * Both exceptions are swallowed, so a missing name or an empty or null key gives null.
	 */
	private Field getField(String key) {
		Field field = null;
		if (!TextUtils.isEmpty(key)) {
			try {
				field = getClass().getField(key);
			} catch (Exception e) {
				field = null;
			}
			if (null == field) {
				try {
					field = getClass().getDeclaredField(key);
				} catch (Exception e) {
					field = null;
				}
			}
		}
		return field;
	}

	/**
	 * Copies only between objects on one inheritance line, where either may be the subclass. A
	 * null or unrelated object leaves this untouched. Reference values are assigned, not cloned,
	 * so both objects then share the same instances, including the JSON store.
	 */
	public void copy(Object obj) {
		if (null != obj && (getClass().isAssignableFrom(obj.getClass()) || obj.getClass().isAssignableFrom(getClass()))) {
			Class<?> _cls = obj.getClass();
			Class<?> _this = getClass();
			// First pass covers the source's public fields, including inherited ones.
			Field[] _field = _cls.getFields();
			for (Field f : _field) {
				// Final fields are skipped, since reflection cannot set them through an ordinary
				// Field.
				if (!Modifier.isFinal(f.getModifiers())) {
					try {
						// A source field this class lacks throws NoSuchFieldException, which the
						// empty catch turns into a skip. Example: a subclass source with an extra
						// public field x leaves x uncopied.
						Field _f = _this.getField(f.getName());
						// Types are compared by name, so an int field never copies into a
						// same-named long field.
						if (_f.getType().getName().equals(f.getType().getName())) {
							// Each primitive type goes through its matching typed accessor; the
							// last branch handles every reference type with plain get and set.
							if (f.getType().getName().equals(int.class.getName())) {
								_f.setInt(this, f.getInt(obj));
							} else if (f.getType().getName().equals(long.class.getName())) {
								_f.setLong(this, f.getLong(obj));
							} else if (f.getType().getName().equals(boolean.class.getName())) {
								_f.setBoolean(this, f.getBoolean(obj));
							} else if (f.getType().getName().equals(short.class.getName())) {
								_f.setShort(this, f.getShort(obj));
							} else if (f.getType().getName().equals(double.class.getName())) {
								_f.setDouble(this, f.getDouble(obj));
							} else if (f.getType().getName().equals(float.class.getName())) {
								_f.setFloat(this, f.getFloat(obj));
							} else if (f.getType().getName().equals(char.class.getName())) {
								_f.setChar(this, f.getChar(obj));
							} else if (f.getType().getName().equals(byte.class.getName())) {
								_f.setByte(this, f.getByte(obj));
							} else {
								_f.set(this, f.get(obj));
							}
						}
					} catch (IllegalAccessException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} catch (NoSuchFieldException e) {
					}
				}
			}
			// Second pass covers fields declared directly in the source's class, of any access.
			// setAccessible on the source field lets non-public ones be read.
			_field = _cls.getDeclaredFields();
			for (Field f : _field) {
				if (!Modifier.isFinal(f.getModifiers())) {
					try {
						Field _f = _this.getDeclaredField(f.getName());
						f.setAccessible(true);
						// The copy step only runs when the name resolves in both classes to the
						// same declaring class.
						if (_f.getDeclaringClass().getName().equals(f.getDeclaringClass().getName())) {
							if (f.getDeclaringClass().getName().equals(int.class.getName())) {
								f.setInt(this, f.getInt(obj));
							} else if (f.getType().getName().equals(long.class.getName())) {
								f.setLong(this, f.getLong(obj));
							} else if (f.getType().getName().equals(boolean.class.getName())) {
								f.setBoolean(this, f.getBoolean(obj));
							} else if (f.getType().getName().equals(short.class.getName())) {
								f.setShort(this, f.getShort(obj));
							} else if (f.getType().getName().equals(double.class.getName())) {
								f.setDouble(this, f.getDouble(obj));
							} else if (f.getType().getName().equals(float.class.getName())) {
								f.setFloat(this, f.getFloat(obj));
							} else if (f.getType().getName().equals(char.class.getName())) {
								f.setChar(this, f.getChar(obj));
							} else if (f.getType().getName().equals(byte.class.getName())) {
								f.setByte(this, f.getByte(obj));
							} else {
								f.set(this, f.get(obj));
							}
						}
					} catch (IllegalAccessException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
	}

	/**
	 * Returns a field's value only when that field's type is exactly String. A field of any other
	 * type, or no field, sends the lookup to the JSON store. Returns null for an empty key or when
	 * nothing answers.
	 */
	public String getString(String key) {
		String sout = null;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field && field.getType().getName().equals(String.class.getName())) {
				try {
					sout = (String) field.get(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					sout = JSONUtils.getStringEx(data_192830384948294821, key);
				}
			}
		}
		return sout;
	}

	/**
	 * Unlike getString, any field found wins regardless of its type, and primitive values come
	 * back boxed by Field.get. Only a missing field reaches the JSON store.
	 */
	public Object get(String key) {
		Object oout = null;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					oout = field.get(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					oout = JSONUtils.getObjectEx(data_192830384948294821, key);
				}
			}
		}
		return oout;
	}

	/**
	 * Same order as getString, but the field must be declared as JSONObject. Example: a String
	 * field named "meta" makes getJSONObject("meta") read meta from the JSON store instead.
	 */
	public JSONObject getJSONObject(String key) {
		JSONObject joout = null;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field && field.getType().getName().equals(JSONObject.class.getName())) {
				try {
					joout = (JSONObject) field.get(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					joout = JSONUtils.getJSONObjectEx(data_192830384948294821, key);
				}
			}
		}
		return joout;
	}

	/**
	 * Same order as getJSONObject, but the field must be declared as JSONArray.
	 */
	public JSONArray getJSONArray(String key) {
		JSONArray jaout = null;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field && field.getType().getName().equals(JSONArray.class.getName())) {
				try {
					jaout = (JSONArray) field.get(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					jaout = JSONUtils.getJSONArrayEx(data_192830384948294821, key);
				}
			}
		}
		return jaout;
	}

	/**
	 * A field of the name is always read with getBoolean and never falls through to the JSON key.
	 * defvalue comes back for an empty key, a null store, or a logged IllegalAccessException.
	 */
	public boolean getBoolean(String key, boolean defvalue) {
		boolean bout = defvalue;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					bout = field.getBoolean(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					bout = JSONUtils.getBooleanEx(data_192830384948294821, key, defvalue);
				}
			}
		}
		return bout;
	}

	/**
	 * Field.getLong widens narrower integral fields; for example, an int field holding 7 gives 7L.
	 * defvalue applies as in getBoolean.
	 */
	public long getLong(String key, long defvalue) {
		long lout = defvalue;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					lout = field.getLong(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					lout = JSONUtils.getLongEx(data_192830384948294821, key, defvalue);
				}
			}
		}
		return lout;
	}

	/**
	 * Same lookup order as getLong; getInt widens byte, short and char fields to int.
	 */
	public int getInt(String key, int defvalue) {
		int iout = defvalue;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					iout = field.getInt(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					iout = JSONUtils.getIntEx(data_192830384948294821, key, defvalue);
				}
			}
		}
		return iout;
	}

	/**
	 * getFloat also widens integral fields; for example, a long field holding 3 gives 3.0f.
	 */
	public float getFloat(String key, float defvalue) {
		float fout = defvalue;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					fout = field.getFloat(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					fout = JSONUtils.getFloatEx(data_192830384948294821, key, defvalue);
				}
			}
		}
		return fout;
	}

	/**
	 * getDouble widens float and integral fields; for example, a float field holding 0.5 gives
	 * 0.5.
	 */
	public double getDouble(String key, double defvalue) {
		double dout = defvalue;
		if (!TextUtils.isEmpty(key)) {
			Field field = getField(key);
			if (null != field) {
				try {
					dout = field.getDouble(this);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				if (null != data_192830384948294821) {
					dout = JSONUtils.getDoubleEx(data_192830384948294821, key, defvalue);
				}
			}
		}
		return dout;
	}
}
