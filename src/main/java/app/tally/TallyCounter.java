/*
 * Holds a single public counter that callers change directly.
 */
package app.tally;

public class TallyCounter {
    public int count;

    /**
     * Returns the count to zero, the same state as a new instance.
     */
    public void reset() {
        count = 0;
    }
}
