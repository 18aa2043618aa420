/*
 * Holds the shared flags value that SdkLog passes to Base64.decode.
 */
package live.util;

public class Base64Config {
    
    public static int flags;
    
}
