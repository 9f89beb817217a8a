/*
 * Groups a TallyCounter and a Counters so that one reset call clears both.
 */
package app.stats;

import app.tally.TallyCounter;

public class StatsBundle {
    public TallyCounter tally = new TallyCounter();
    public Counters counters = new Counters();

    public void reset() {
        counters.reset();
        tally.reset();
    }
}
