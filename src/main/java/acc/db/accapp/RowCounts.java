/*
 * Nine row counters filled in by callers, with a test for whether any is positive.
 */
package acc.db.accapp;

public final class RowCounts {

    /**
     * Plain public ints with no range check.
     */
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int countF;
    public int countG;
    public int countH;
    public int countI;
    /** Whether any offline document table holds rows still to be sent to the server. */
    public boolean hasAny() {
        // Returns at the first positive counter; zero or negative values in all nine give false.
        if (countA > 0) {
            return true;
        }
        if (countB > 0) {
            return true;
        }
        if (countC > 0) {
            return true;
        }
        if (countD > 0) {
            return true;
        }
        if (countE > 0) {
            return true;
        }
        if (countF > 0) {
            return true;
        }
        if (countG > 0) {
            return true;
        }
        if (countH > 0) {
            return true;
        }
        if (countI > 0) {
            return true;
        }
        return false;
    }
}
