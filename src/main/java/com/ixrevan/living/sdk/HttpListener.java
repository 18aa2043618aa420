/*
 * Declares no methods; HttpServer stores its implementations in a UniqueVector.
 */
package com.ixrevan.living.sdk;

public interface HttpListener {
}
