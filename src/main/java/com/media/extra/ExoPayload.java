/*
 * Declares ExoPayload, a public class with no fields or methods.
 */
package com.media.extra;

public class ExoPayload {
}
