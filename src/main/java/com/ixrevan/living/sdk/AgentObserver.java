/*
 * Declares no methods; HttpAgent holds a field of this type.
 */
package com.ixrevan.living.sdk;

public interface AgentObserver {
}
