package acc.db.accapp;

/**
 * A print job MigrateBilling queues while merging: kind picks the job (2 bill, 3 bonds, 4
 * negative quantities, 6 tax renumbering), text carries its GUID list or TaxID and flag the
 * returns/Latin variant.
 */
public final class PendingTask {
    public int kind;
    public String text = "";
    /**
     * Left false unless a task sets it.
     */
    public boolean flag;
}
