package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

// Record callback thread
// Runs one of two record callbacks on a background thread
public final class RecordSaveThread extends Thread {

    /**
     * Callback target; onDataChanged or onPostSave runs on it from this thread, not the UI thread.
     */
    public final BaseRecordActivity record;
    public final boolean dataChanged;
    public final boolean flag1;
    public final boolean flag2;

    public RecordSaveThread(BaseRecordActivity record,
                            boolean dataChanged,
                            boolean flag1,
                            boolean flag2) {
        this.record = record;
        this.dataChanged = dataChanged;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public void run() {
        try {
            // Execute deferred callbacks based on state
            if (dataChanged)
                record.onDataChanged(flag1, flag2);
            else
                record.onPostSave(flag1, flag2);
        } catch (Exception ex) {

            // Any exception from either callback is logged here and the thread ends, so callers
            // get no failure signal.
            ArbGlobal.addError("DB272", ex);
        }
    }
}
