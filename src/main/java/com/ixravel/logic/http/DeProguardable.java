/*
 * Declares an empty marker interface that types can implement as a tag.
 */
package com.ixravel.logic.http;

public interface DeProguardable {
}
