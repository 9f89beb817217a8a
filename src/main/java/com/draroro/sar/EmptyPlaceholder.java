/*
 * Declares a final class with no members of its own.
 */
package com.draroro.sar;

public final class EmptyPlaceholder {

}
