/*
 * Declares a method-less interface that types may implement as a marker.
 */
package live.user;

public interface UserCallback {
}
