/*
 * Implements UserCallback with an empty body and adds no members of its own.
 */
package live.callback;

import live.user.UserCallback;

public class EmptyDataListener implements UserCallback {
    
}
