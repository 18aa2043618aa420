/*
 * Stand-in for the vendor's play-URL decryption library: its cipher is not reproduced, the text is
 * handed on unchanged.
 */
package wasu;

public class WasuDecryptUtil {
    public static String decrypt(String version, String data) {
        return data;
    }
}
