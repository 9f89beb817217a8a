/*
 * A final class with no members, state or behavior.
 */
package com.draroro.sar.common;

public final class EmptyHolder {
}
