/*
 * Offers two string helpers: plain concatenation and a StringBuilder seeded with a given string.
 */
package live.text;

public class StringUtils2 {

    public static String concat(String str1, String str2){
        return str1 + str2;
    }

    public static StringBuilder newBuilder(String origin) {
        StringBuilder builder = new StringBuilder();
        builder.append(origin);
        return builder;
    }
}
