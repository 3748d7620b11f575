/*
 * Declares an empty final class with no fields or methods.
 */
package com.ut.eld;

public final class UnusedPlaceholder {
}
