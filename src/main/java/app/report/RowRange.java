package app.report;

// ── Row-range descriptor for pagination ──────────────────────────────────

public final class RowRange {
    /**
     * One page's slice of cursor rows: the index of the first row and how many rows follow it.
     */
    public int start = 0;
    public int count = 0;
}
