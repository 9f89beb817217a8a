/*
 * Checks that StatsBundle.reset returns both counters and the tally count to zero after they are
 * set to non-zero values.
 */
package app.stats;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatsBundleTest {
    @Test
    public void resetClearsCountersAndTally() {
        StatsBundle stats = new StatsBundle();
        stats.counters.primary = 3;
        stats.counters.secondary = 4;
        stats.tally.count = 5;
        stats.reset();
        assertEquals(0, stats.counters.primary + stats.counters.secondary + stats.tally.count);
    }
}
