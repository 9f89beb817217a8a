/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.draroro.sar;

public final class EmptyMarker {
}
