/*
 * Reads an Android system property by calling SystemProperties.get(String) through reflection, and
 * returns null if the lookup or the call throws.
 */
package live.util;

import java.lang.reflect.Method;

public class SystemPropertyReader {
	
	public final String getSystemProperty(String key) {
		String value = null;
		
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			value = (String) get.invoke(systemProperties, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
}
