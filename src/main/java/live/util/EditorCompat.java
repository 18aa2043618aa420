/*
 * Saves SharedPreferences edits with apply when the Editor class exposes it and falls back to
 * commit otherwise. The apply method is looked up once by reflection when the class loads.
 */
package live.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
	
	public static final Method applyMethod;
	
	static {
		Method method;
		try {
			method = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException exception) {
			method = null;
		}
		applyMethod = method;
	}
	
	public static void applyEditor(SharedPreferences.Editor editor) {
		try {
			if (applyMethod != null) {
				applyMethod.invoke(editor);
				return;
			}
		} catch (IllegalArgumentException exception) {
			// ignored
		} catch (IllegalAccessException exception) {
			// ignored
		} catch (InvocationTargetException exception) {
			// ignored
		}
		
		// Reached when apply is absent or its reflective call throws; commit then writes
		// synchronously.
		editor.commit();
	}
	
}
