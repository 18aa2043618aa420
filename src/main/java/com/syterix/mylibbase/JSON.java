/*
 * Converts a value taken from an org.json object or array into one requested type. Each method
 * returns null when the value is null or cannot be converted, so a null result means the value was
 * missing or unusable.
 */
package com.syterix.mylibbase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loose conversions of values read out of org.json containers, after org.json's own coercion
 * rules: numbers and numeric strings convert, anything else gives null.
 */
class JSON {

    /**
     * Only Boolean values and the strings "true" or "false", in any letter case, convert; "1",
     * "yes" and numbers give null.
     */
    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String stringValue = (String) value;
            if ("true".equalsIgnoreCase(stringValue)) {
                return true;
            } else if ("false".equalsIgnoreCase(stringValue)) {
                return false;
            }
        }
        return null;
    }

    static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3" or
                // "NaN"; any other text gives null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static Float toFloat(Object value) {
        Double d = toDouble(value);
        return d == null ? null : d.floatValue();
    }

    static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Number) {
            // Number.intValue wraps a Long, so 4294967301 (2^32 + 5) gives 5.
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                // Strings are parsed as a double and then cast, so "3.9" gives 3, "1e10" saturates
                // to 2147483647 and "NaN" gives 0.
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                // Parsing through a double loses precision above 2^53, so "9007199254740993" gives
                // 9007199254740992.
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static String toString(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value != null) {
            // Non-string values use String.valueOf, so JSONObject.NULL becomes the text "null" and
            // a JSONObject becomes its JSON text.
            return String.valueOf(value);
        }
        return null;
    }

    static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        } else if (value instanceof String) {
            try {
                // Text that is not a JSON object, including an array such as "[1]", throws
                // JSONException and gives null.
                return new JSONObject((String) value);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    static JSONArray toJSONArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        } else if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }
}
