/*
 * Click handler whose three Object fields mean different things in each mode. Mode 0 starts a
 * database migration task behind a progress dialog, mode 1 passes an edit box's text to a
 * dispatcher, mode 2 calls MapDelivery.openWaiter with two strings, and other modes call
 * printBill. Each branch casts the fields, so the constructor arguments must match the mode.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogClickListener6 implements View.OnClickListener {
    public final Object owner;
    public final Object context;
    public final int mode;
    public final Object dialog;

    public DialogClickListener6(Object owner, Object context, Object dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DbMigration migration;
        switch (this.mode) {
            case 0:
                migration = (DbMigration) this.owner;
                // A version of zero or less refuses the migration and leaves the dialog open.
                if (migration.version <= 0) {
                    AppContext.mainActivity.showMesDialog(R.string.min_version_fail);
                } else {
                    LangBaseActivity progressContext = (BaseActivity2) this.context;
                    // The progress dialog is created before the task starts so the task receives
                    // it; the choice dialog is dismissed afterwards.
                    ProgressDialog progress = ProgressDialog.show(progressContext, "", progressContext.getLang(R.string.building_page), true);
                    (new BackgroundTask4(migration, progressContext, progress, 1)).start();
                    ((AlignedDialog) this.dialog).dismiss();
                }
                break;
            case 1:
                try {
                    ((CallbackDispatcher) this.owner).handleVisitedItem(((ArbDBEditText) this.context).getStr());
                    ((AlignedDialog) this.dialog).dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
            case 2:
                try {
                    // Here context and dialog both carry strings, and no dialog is dismissed.
                    MapDelivery.openWaiter((MapDelivery) this.owner, (String) this.context, (String) this.dialog);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
            default:
                try {
                    MapDelivery.printBill((MapDelivery) this.owner, (String) this.context);
                    ((AlignedDialog) this.dialog).dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
        }
    }
}
