/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.draroro.sar;

public final class EmptyMarkerD {
}
