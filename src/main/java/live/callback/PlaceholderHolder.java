/*
 * Declares an empty class with no fields or methods.
 */
package live.callback;

public class PlaceholderHolder {
}
