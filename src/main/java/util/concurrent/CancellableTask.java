/*
 * Adds a cancelled-state query and a parent Cancellable link to cancellation.
 */
package util.concurrent;

public interface CancellableTask extends Cancellable {
    boolean isCancelled();

    void setParent(Cancellable parent);
}
