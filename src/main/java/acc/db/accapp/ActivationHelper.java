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
        // The thread starts at once on this instance. run() checks all printers whatever the mode,
        // so only this constructor may start it.
        new Thread(this).start();
    }

    /** Shows a message dialog; a cancelable one also offers its settings button. */
    public ActivationHelper(BaseActivity2 activity, String title, String message, boolean cancelable) {
        this.mode = 6;
        // The dialog is built on the UI thread, so this constructor can be called from a
        // background thread.
        activity.runOnUiThread(new DialogShower(this, activity, cancelable, title, message));
    }

    /**
     * Asks the licence server what it holds for this device (see ReportOptions). Its block flags
     * go to LicenseHelper.activationState (the login refuses a blocked device); a key it returns
     * is stored only when LicenseHelper.validateKey accepts it for this device. A device without
     * a device key asks nothing. A failed request throws: the callers log it (DB054, DB055).
     */
    public static ReportOptions checkLicense(BaseActivity2 activity, boolean blocking) throws Exception {
        ReportOptions result = new ReportOptions();
        result.text = "";
        String deviceKey = LicenseHelper.encryptDeviceKey(activity);
        // Without a device key the result comes back with empty text and default flags, and the
        // activation state is left unchanged.
        if (deviceKey.equals(""))
            return result;
        LicenseServer.Record record = LicenseServer.request(deviceKey, LicenseHelper.getProductPrefix());
        result.index = record.id;
        result.text = record.key;
        result.enabledC = record.blocked;
        result.enabledD = record.blockedFull;
        result.enabledE = record.requested;
        // The blocked state is set before the key is checked, so a blocked device is marked even
        // when no key comes back.
        LicenseHelper.activationState.isBlocked = record.blocked || record.blockedFull;
        // When the key is empty, blocked or invalid, activated is not reset; it keeps its earlier
        // value.
        if (!result.text.equals("") && !LicenseHelper.activationState.isBlocked
                && LicenseHelper.validateKey(result.text, deviceKey)) {
            LicenseHelper.activationState.activated = true;
            SettingsStore.keyRegister = result.text;
            SettingsStore.saveSettings();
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
                // Each printer is checked in turn, so one slow printer delays the ones after it;
                // this is why the pass runs on its own thread.
                boolean connected = printer.isConnected();
                BasePrinter.registerSlot(connected ? R.string.Printer : R.string.warning_printer_not_available, printer.printerName, connected);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // An exception on one printer ends the whole pass, and the later printers are not
            // registered.
            ArbGlobal.addError("Acc750", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
