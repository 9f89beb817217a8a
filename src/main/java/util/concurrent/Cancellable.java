/*
 * Single-method contract for cancelling work; cancel returns a boolean outcome.
 */
package util.concurrent;

public interface Cancellable {
    boolean cancel();
}
