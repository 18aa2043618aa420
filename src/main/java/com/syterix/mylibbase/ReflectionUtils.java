/*
 * Static helpers that reach classes, fields, methods and constructors by name through reflection.
 * Class names are resolved with Class.forName. Field lookups scan only public fields. Method
 * lookups try the public method, inherited ones included, and then one declared on the class
 * itself, which they force accessible. Overloads taking an object or a class name reduce to a core
 * overload taking a Class, and varargs forms derive parameter types from each argument's runtime
 * class. Empty names or null targets make most helpers return null, false or -1, while lookup and
 * invocation failures propagate as exceptions.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;
import android.view.View;

import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
	private static Logger Log = Logger.getLogger(ReflectionUtils.class);

	/**
	 * Reads a public int field by scanning getFields for an exact name match. The Class object is
	 * passed as the target, which Field ignores for a static field. -1 means empty names or no
	 * match, so callers cannot tell it from a field that holds -1. An unknown class throws
	 * ClassNotFoundException.
	 */
	public static int getIntByFieldName(String class_name, String field_name) throws Exception {
		int i = -1;
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(field_name)) {
			Log.info("getIntByFieldName(" + class_name + "," + field_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Field fields[] = _cls.getFields();
				Field field = null;
				for (Field f : fields) {
					if (f.getName().contentEquals(field_name)) {
						field = f;
						break;
					}
				}
				if (null != field) i = field.getInt(_cls);
			}
		}
		return i;
	}

	/**
	 * Same scan as the int variant, but returns the field's value of any type, with primitives
	 * boxed, or null when nothing matches.
	 */
	public static Object getStaticObject(String class_name, String field_name) throws Exception {
		Object object = null;
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(field_name)) {
			Log.info("getStaticObject(" + class_name + "," + field_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Field fields[] = _cls.getFields();
				Field field = null;
				for (Field f : fields) {
					if (f.getName().contentEquals(field_name)) {
						field = f;
						break;
					}
				}
				if (null != field) object = field.get(_cls);
			}
		}
		return object;
	}

	/**
	 * Looks up a no-argument method, trying the public one (inherited included) first and then one
	 * declared on cls of any access, made accessible. A name found by neither makes
	 * getDeclaredMethod throw NoSuchMethodException, so this never returns null.
	 */
	private static Method getMethod(Class<?> cls, String method_name) throws Exception {
		Method m = null;
		try {
			// The exception is swallowed only so the declared-method fallback can run.
			m = cls.getMethod(method_name);
		} catch (Exception e) {
		}
		if (null == m) {
			m = cls.getDeclaredMethod(method_name);
			m.setAccessible(true);
		}
		return m;
	}

	/**
	 * Same two-step lookup, matched on the exact parameter type list. For example, Integer.class
	 * will not find a method declared with an int parameter.
	 */
	private static Method getMethod(Class<?> cls, String method_name, Class<?>[] parameterTypes) throws Exception {
		Method m = null;
		try {
			m = cls.getMethod(method_name, parameterTypes);
		} catch (Exception e) {
		}
		if (null == m) {
			m = cls.getDeclaredMethod(method_name, parameterTypes);
			m.setAccessible(true);
		}
		return m;
	}

	/**
	 * Invokes with a null target, which works for static methods; Method.invoke throws
	 * NullPointerException if the resolved method is an instance method.
	 */
	public static void extStaticMethod(String class_name, String method_name) throws Exception {
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(method_name)) {
			Log.info("extStaticMethod(" + class_name + "," + method_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Method m = getMethod(_cls, method_name);
				if (null != m) {
					m.invoke(null);
				}
			}
		}
	}

	/**
	 * Type and value arrays must both be non-null and of equal length; otherwise nothing is looked
	 * up or invoked.
	 */
	public static void extStaticMethod(String class_name, String method_name, Class<?>[] parameterTypes, Object... parameterValues) throws Exception {
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(method_name) && null != parameterValues && null != parameterTypes && parameterTypes.length == parameterValues.length) {
			Log.info("extStaticMethod(" + class_name + "," + method_name + "," + parameterTypes.length + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Method m = getMethod(_cls, method_name, parameterTypes);
				if (null != m) {
					m.invoke(null, parameterValues);
				}
			}
		}
	}

	/**
	 * Each type is taken from the argument's runtime class, so the method must declare those exact
	 * classes. For example, passing 5 searches for an Integer parameter, not int. Every argument
	 * must be non-null, since getClass is called on each.
	 */
	public static void extStaticMethod(String class_name, String method_name, Object... parameterValues) throws Exception {
		if (null != parameterValues) {
			Class<?>[] parameterTypes = new Class<?>[parameterValues.length];
			for (int i = 0; i < parameterValues.length; i++) {
				parameterTypes[i] = parameterValues[i].getClass();
			}
			extStaticMethod(class_name, method_name, parameterTypes, parameterValues);
		}
	}

	/**
	 * Unboxes the result as an int, so a method returning null or a non-Integer fails at the cast.
	 * -1 comes back only for empty names.
	 */
	public static int getIntByStaticMethod(String class_name, String method_name) throws Exception {
		int i = -1;
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(method_name)) {
			Log.info("getIntByStaticMethod(" + class_name + "," + method_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Method m = getMethod(_cls, method_name);
				if (null != m) {
					i = (int) m.invoke(null);
				}
			}
		}
		return i;
	}

	/**
	 * Returns the static method's result, with primitives boxed and null for a void method.
	 */
	public static Object getObjectByStaticMethod(String class_name, String method_name) throws Exception {
		Object oout = null;
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(method_name)) {
			Log.info("getObjectByStaticMethod(" + class_name + "," + method_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Method m = getMethod(_cls, method_name);
				if (null != m) {
					oout = m.invoke(null);
				}
			}
		}
		return oout;
	}

	/**
	 * Returns null when the two arrays are null or differ in length.
	 */
	public static Object getObjectByStaticMethod(String class_name, String method_name, Class<?>[] parameterTypes, Object... parameterValues) throws Exception {
		Object oout = null;
		if (!TextUtils.isEmpty(class_name) && !TextUtils.isEmpty(method_name) && null != parameterValues && null != parameterTypes && parameterTypes.length == parameterValues.length) {
			Log.info("getObjectByStaticMethod(" + class_name + "," + method_name + "," + parameterTypes.length + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Method m = getMethod(_cls, method_name, parameterTypes);
				if (null != m) {
					oout = m.invoke(null, parameterValues);
				}
			}
		}
		return oout;
	}

	/**
	 * Infers types from runtime classes with the same exact-match and non-null rules as the
	 * varargs extStaticMethod.
	 */
	public static Object getObjectByStaticMethod(String class_name, String method_name, Object... parameterValues) throws Exception {
		Object oout = null;
		if (null != parameterValues) {
			Class<?>[] parameterTypes = new Class<?>[parameterValues.length];
			for (int i = 0; i < parameterValues.length; i++) {
				parameterTypes[i] = parameterValues[i].getClass();
			}
			oout = getObjectByStaticMethod(class_name, method_name, parameterTypes, parameterValues);
		}
		return oout;
	}

	/**
	 * Needs a public no-argument constructor; otherwise getConstructor throws
	 * NoSuchMethodException.
	 */
	public static Object newObjectByClassName(String class_name) throws Exception {
		Object oout = null;
		if (!TextUtils.isEmpty(class_name)) {
			Log.info("newObjectByClassName(" + class_name + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Constructor<?> constructor = _cls.getConstructor();
				oout = constructor.newInstance();
			}
		}
		return oout;
	}

	/**
	 * getConstructor sees only public constructors, matched on the exact parameter types.
	 */
	public static Object newObjectByClassName(String class_name, Class<?>[] parameterTypes, Object... parameterValues) throws Exception {
		Object oout = null;
		if (!TextUtils.isEmpty(class_name) && null != parameterValues && null != parameterTypes && parameterTypes.length == parameterValues.length) {
			Log.info("newObjectByClassName(" + class_name + "," + parameterTypes.length + ")");
			Class<?> _cls = Class.forName(class_name);
			if (null != _cls) {
				Constructor<?> constructor = _cls.getConstructor(parameterTypes);
				oout = constructor.newInstance(parameterValues);
			}
		}
		return oout;
	}

	/**
	 * Null varargs leave parameterTypes null, which the core overload treats as invalid and
	 * answers with null.
	 */
	public static Object newObjectByClassName(String class_name, Object... parameterValues) throws Exception {
		Class<?>[] parameterTypes = null;
		if (null != parameterValues) {
			parameterTypes = new Class<?>[parameterValues.length];
			for (int i = 0; i < parameterValues.length; i++) {
				parameterTypes[i] = parameterValues[i].getClass();
			}
		}
		return newObjectByClassName(class_name, parameterTypes, parameterValues);
	}

	/**
	 * Builds the object through the typed constructor path and casts it, so a class that is not a
	 * View throws ClassCastException.
	 */
	public static View newViewByClassName(String class_name, Class<?>[] parameterTypes, Object... parameterValues) throws Exception {
		View vout = null;
		Object o = newObjectByClassName(class_name, parameterTypes, parameterValues);
		if (null != o) {
			vout = (View) o;
		}
		return vout;
	}

	/**
	 * Matches public fields only, inherited ones included, by exact name. Unlike the method lookup
	 * there is no declared-field fallback, so non-public fields are never found here.
	 */
	private static Field getFieldByFieldName(Class<?> cls, String field_name) {
		Field field = null;
		if (null != cls && !TextUtils.isEmpty(field_name)) {
			Field fields[] = cls.getFields();
			for (Field f : fields) {
				if (f.getName().contentEquals(field_name)) {
					field = f;
					break;
				}
			}
		}
		return field;
	}

	/**
	 * cls decides where the field is looked up, and obj is the instance that is read. obj must be
	 * an instance of the field's declaring class, or Field.get throws IllegalArgumentException.
	 */
	public static Object getObjectByFieldName(Class<?> cls, Object obj, String field_name) throws Exception {
		Object oout = null;
		if (null != obj && null != cls && !TextUtils.isEmpty(field_name)) {
			Log.info("getObjectByFieldName(" + cls.getName() + "," + field_name + ")");
			Field field = getFieldByFieldName(cls, field_name);
			if (null != field) {
				oout = field.get(obj);
			}
		}
		return oout;
	}

	/**
	 * Uses obj's runtime class; a null obj makes both arguments null, so the core returns null.
	 */
	public static Object getObjectByFieldName(Object obj, String field_name) throws Exception {
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		return getObjectByFieldName(cls, obj, field_name);
	}

	/**
	 * An empty class name leaves cls null, so the core returns null without reading anything.
	 */
	public static Object getObjectByFieldName(String class_name, Object obj, String field_name) throws Exception {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		return getObjectByFieldName(cls, obj, field_name);
	}

	/**
	 * Returns -1 for missing input or no matching field; getInt widens byte, short and char
	 * fields.
	 */
	public static int getIntByFieldName(Class<?> cls, Object obj, String field_name) throws Exception {
		int iout = -1;
		if (null != obj && null != cls && !TextUtils.isEmpty(field_name)) {
			Log.info("getIntByFieldName(" + cls.getName() + "," + field_name + ")");
			Field field = getFieldByFieldName(cls, field_name);
			if (null != field) {
				iout = field.getInt(obj);
			}
		}
		return iout;
	}

	public static int getIntByFieldName(Object obj, String field_name) throws Exception {
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		return getIntByFieldName(cls, obj, field_name);
	}

	public static int getIntByFieldName(String class_name, Object obj, String field_name) throws Exception {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		return getIntByFieldName(cls, obj, field_name);
	}

	/**
	 * Needs a non-null instance, unlike the static helpers. cls may be a supertype of obj's class,
	 * which lets a private method declared on that supertype be found through the declared-method
	 * fallback.
	 */
	public static void extMethod(Class<?> cls, Object obj, String method_name) throws Exception {
		if (null != obj && null != cls && !TextUtils.isEmpty(method_name)) {
			Log.info("extMethod(" + cls.getName() + "," + method_name + ")");
			Method m = getMethod(cls, method_name);
			if (null != m) {
				m.invoke(obj);
			}
		}
	}

	public static void extMethod(String class_name, Object obj, String method_name) throws Exception {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		extMethod(cls, obj, method_name);
	}

	public static void extMethod(Object obj, String method_name) throws Exception {
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		extMethod(cls, obj, method_name);
	}

	/**
	 * Arrays must be non-null and of equal length; any other input makes the call a silent no-op.
	 */
	public static void extMethod(Class<?> cls, Object obj, String method_name, Class<?>[] parameter_types, Object... parameter_values) throws Exception {
		if (null != obj && null != cls && !TextUtils.isEmpty(method_name) && null != parameter_types && null != parameter_values && parameter_types.length == parameter_values.length) {
			Log.info("extMethod(" + cls.getName() + "," + method_name + "," + parameter_types.length + ")");
			Method m = getMethod(cls, method_name, parameter_types);
			if (null != m) {
				m.invoke(obj, parameter_values);
			}
		}
	}

	public static void extMethod(String class_name, Object obj, String method_name, Class<?>[] parameter_types, Object... parameter_values) throws Exception {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		extMethod(cls, obj, method_name, parameter_types, parameter_values);
	}

	public static void extMethod(Object obj, String method_name, Class<?>[] parameter_types, Object... parameter_values) throws Exception {
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		extMethod(cls, obj, method_name, parameter_types, parameter_values);
	}

	/**
	 * Here a null varargs array is rejected before types are inferred. Each argument's runtime
	 * class becomes its declared type, so arguments must be non-null and match exactly.
	 */
	public static void extMethod(Class<?> cls, Object obj, String method_name, Object... parameter_values) throws Exception {
		if (null != obj && null != cls && !TextUtils.isEmpty(method_name) && null != parameter_values) {
			Class<?> parameter_types[] = new Class<?>[parameter_values.length];
			for (int i = 0; i < parameter_values.length; i++) {
				parameter_types[i] = parameter_values[i].getClass();
			}
			extMethod(cls, obj, method_name, parameter_types, parameter_values);
		}
	}

	public static void extMethod(String class_name, Object obj, String method_name, Object... parameter_values) throws Exception {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		extMethod(cls, obj, method_name, parameter_values);
	}

	/**
	 * Looks the method up on obj's runtime class, so a private method of a superclass is not
	 * reachable through this form.
	 */
	public static void extMethod(Object obj, String method_name, Object... parameter_values) throws Exception {
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		extMethod(cls, obj, method_name, parameter_values);
	}

	/**
	 * Returns the invoked method's result, with primitives boxed and null for a void method.
	 */
	public static Object getObjectByMethod(Class<?> cls, Object obj, String method_name) throws Exception {
		Object oout = null;
		if (null != obj && null != cls && !TextUtils.isEmpty(method_name)) {
			Log.info("getObjectByMethod(" + cls.getName() + "," + method_name + ")");
			Method m = getMethod(cls, method_name);
			if (null != m) {
				oout = m.invoke(obj);
			}
		}
		return oout;
	}

	/**
	 * Same array rules as the typed extMethod; a mismatch returns null without invoking.
	 */
	public static Object getObjectByMethod(Class<?> cls, Object obj, String method_name, Class<?>[] parameter_types, Object... parameter_values) throws Exception {
		Object oout = null;
		if (null != obj && null != cls && !TextUtils.isEmpty(method_name) && null != parameter_types && null != parameter_values && parameter_types.length == parameter_values.length) {
			Log.info("getObjectByMethod(" + cls.getName() + "," + method_name + "," + parameter_types.length + ")");
			Method m = getMethod(cls, method_name, parameter_types);
			if (null != m) {
				oout = m.invoke(obj, parameter_values);
			}
		}
		return oout;
	}

	/**
	 * A null result, from invalid input or a void method, reads as false. A non-Boolean result
	 * fails at the cast.
	 */
	public static boolean getBooleanByMethod(Object obj, String method_name) throws Exception {
		boolean bout = false;
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		Object oout = getObjectByMethod(cls, obj, method_name);
		if (null != oout) {
			bout = (boolean) oout;
		}
		return bout;
	}

	/**
	 * Resolves the class by name first, so the method may come from a supertype of obj.
	 */
	public static boolean getBooleanByMethod(String class_name, Object obj, String method_name) throws Exception {
		boolean bout = false;
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		Object oout = getObjectByMethod(cls, obj, method_name);
		if (null != oout) {
			bout = (boolean) oout;
		}
		return bout;
	}

	/**
	 * No extra arguments give an empty type array, so a no-argument method is sought. A null
	 * varargs array leaves the types null, and the core then returns null, which reads as false.
	 */
	public static boolean getBooleanByMethod(Object obj, String method_name, Object... parameterValues) throws Exception {
		boolean bout = false;
		Class<?> parameter_types[] = null;
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		if (null != parameterValues) {
			parameter_types = new Class<?>[parameterValues.length];
			for (int i = 0; i < parameterValues.length; i++) {
				parameter_types[i] = parameterValues[i].getClass();
			}
		}
		Object oout = getObjectByMethod(cls, obj, method_name, parameter_types, parameterValues);
		if (null != oout) {
			bout = (boolean) oout;
		}
		return bout;
	}

	/**
	 * A non-String result fails at the cast; null input or a null result gives null.
	 */
	public static String getStringByMethod(Object obj, String method_name) throws Exception {
		String sout = null;
		Class<?> cls = null;
		if (null != obj) {
			cls = obj.getClass();
		}
		Object oout = getObjectByMethod(cls, obj, method_name);
		if (null != oout) {
			sout = (String) oout;
		}
		return sout;
	}

	/**
	 * -1 covers invalid input and a null result alike. A result that is not an Integer fails at
	 * the cast.
	 */
	public static int getIntByMethod(String class_name, Object obj, String method_name) throws Exception {
		int iout = -1;
		Class<?> cls = null;
		if (!TextUtils.isEmpty(class_name)) {
			cls = Class.forName(class_name);
		}
		Object oout = getObjectByMethod(cls, obj, method_name);
		if (null != oout) {
			iout = (int) oout;
		}
		return iout;
	}
}
