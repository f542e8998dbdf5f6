package acc.db.accapp;

import activation.LicenseServer;

import app.printer.BasePrinter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Small helper the program creates in several roles, told apart by its constructor and mode:
 * the licence check against the licence server (checkLicense; mode 0 is the start's periodic
 * check run by BackgroundTaskRunner 2), the check of the defined printers (no arguments), a
 * message dialog (activity, title, message) and a marker handed to screens (modes 5 and 7).
 */
public final class ActivationHelper implements Runnable {

    public final int mode;

    public ActivationHelper(int mode) {
        this.mode = mode;
    }

    /** Opens every printer of table Printers once, so the printers list shows which answer. */
    public ActivationHelper() {
        this.mode = 1;
        new Thread(this).start();
    }

    /** Shows a message dialog; a cancelable one also offers its settings button. */
    public ActivationHelper(BaseActivity2 activity, String title, String message, boolean cancelable) {
        this.mode = 6;
        activity.runOnUiThread(new DialogShower(this, activity, cancelable, title, message));
    }

    /**
     * Asks the licence server for the key of this device. A key it returns is stored and checked
     * (LicenseHelper.validateKey decides what it grants); text holds that key, index is 0 when the
     * server gave one, 1 when it refused, 2 when this device has no key to ask with.
     */
    public static ReportOptions checkLicense(BaseActivity2 activity, boolean blocking) {
        ReportOptions result = new ReportOptions();
        result.text = "";
        try {
            String deviceKey = LicenseHelper.encryptDeviceKey(activity);
            if (deviceKey.equals("")) {
                result.index = 2;
                return result;
            }
            String key = LicenseServer.requestKey(deviceKey, LicenseHelper.getProductPrefix());
            if (key == null || key.equals("")) {
                result.index = 1;
                return result;
            }
            result.text = key;
            result.index = 0;
            SettingsStore.keyRegister = key;
            SettingsStore.saveSettings();
            LicenseHelper.storeActivation(activity);
        } catch (Exception ex) {
            ArbGlobal.addError("DB055", ex);
            result.index = 1;
        }
        return result;
    }

    @Override
    public final void run() {
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(" select GUID from Printers ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SettingsHolder table = PrinterManager.loadPrinterSettings(cursor.getGuid("GUID"));
                BasePrinter printer = PrinterManager.getOrCreatePrinter(AppContext.printerManager, table);
                boolean connected = printer.isConnected();
                BasePrinter.registerSlot(connected ? R.string.Printer : R.string.warning_printer_not_available, printer.printerName, connected);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc750", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
