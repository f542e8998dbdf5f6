/*
 * Imports one CSV source into a fixed database table on a background thread, then closes the
 * progress dialog. The type code selects the destination table, and tableName is passed through as
 * the import source. The dialog is cancelled whatever the outcome.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ImportTableThread extends Thread {
    public final ImportExport importer;
    public final int type;
    public final String tableName;
    public final ProgressDialog dialog;

    public ImportTableThread(
            ImportExport importer,
            int type,
            String tableName,
            ProgressDialog dialog
    ) {
        this.importer = importer;
        this.type = type;
        this.tableName = tableName;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // A new manager is built from the app database and the database folder on each run.
            CsvTableManager manager = new CsvTableManager(
                    AppContext.getDb(),
                    AppConstants.getDatabaseFolder()
            );

            // Codes 5 through 18 each map to one table, and every import passes false as its third
            // argument. Any other code imports nothing but still reaches the finally block and
            // closes the dialog.
            switch (type) {
                case 5:
                    manager.importTableFrom("Accounts", tableName, false);
                    break;
                case 6:
                    manager.importTableFrom("Customers", tableName, false);
                    break;
                case 7:
                    manager.importTableFrom("Hosts", tableName, false);
                    break;
                case 8:
                    manager.importTableFrom("Tables", tableName, false);
                    break;
                case 9:
                    manager.importTableFrom("Parts", tableName, false);
                    break;
                case 10:
                    manager.importTableFrom("Groups", tableName, false);
                    break;
                case 11:
                    manager.importTableFrom("Materials", tableName, false);
                    // Only the Materials import gets this extra pass over empty GUIDs. It runs
                    // after the rows are imported, and only if the import did not throw.
                    ImportExport.fixEmptyGuids(importer);
                    break;
                case 12:
                    manager.importTableFrom("Stores", tableName, false);
                    break;
                case 13:
                    manager.importTableFrom("Notes", tableName, false);
                    break;
                case 14:
                    manager.importTableFrom("Printers", tableName, false);
                    break;
                case 15:
                    manager.importTableFrom("Taxes", tableName, false);
                    break;
                case 16:
                    manager.importTableFrom("Employees", tableName, false);
                    break;
                case 17:
                    manager.importTableFrom("SalarySystems", tableName, false);
                    break;
                case 18:
                    manager.importTableFrom("Gallery", tableName, false);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1129", ex);
        } finally {
            // Cancelling in finally closes the dialog after a success, an unknown code or a logged
            // exception alike.
            dialog.cancel();
        }
    }
}
