/*
 * Two plain int counters that reset sets back to zero.
 */
package app.stats;

public class Counters {
    public int primary;
    public int secondary;

    public void reset() {
        primary = 0;
        secondary = 0;
    }
}
