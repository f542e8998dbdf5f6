package acc.db.accapp;

/**
 * Result of PosTouchBase.findOpenBillForTable: whether the table already holds another open bill,
 * which one and in what state.
 */
public final class PosSalesBaseInfo {
    /**
     * Only when true do stateBill and billGuid describe another open bill.
     */
    public boolean found;
    public int stateBill;
    public String billGuid = "00000000-0000-0000-0000-000000000000";
}
