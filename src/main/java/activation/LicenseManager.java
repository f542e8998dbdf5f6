package activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.SettingsStore;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The activation management of the activation program (app type 15): its connection to the
 * licence server's database (db, opened by DatabaseConnectThread; it stays null when the server
 * refuses) and the agent this device works for.
 */
public final class LicenseManager {

    /** The licence server's database, or null. */
    public ArbDbSQL db;
    /** The agent's settings from the licence server; null until they are read. */
    public Object settings;
    /** The agent this device manages activations for. */
    public String agentName = "";
    /** The licence of this device allows managing activations. */
    public boolean activated = false;

    /**
     * True when this device may manage activations: its own licence key is valid (the activation
     * program, not expired). The agent is the one registered with the licence.
     */
    public boolean checkActivation(BaseActivity2 activity) {
        activated = LicenseHelper.isActivationLocked();
        agentName = SettingsStore.displayAgent;
        return activated;
    }

    /** The agent as the licence server's rows name it. */
    public static String agentForDatabase() {
        return SettingsStore.displayAgent;
    }

    /** The GUIDs of the local customers, quoted for an "in (...)" list; the empty GUID if none. */
    public static String customerGuidList() {
        String list = "";
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(" select GUID from Customers ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!list.equals(""))
                    list += ",";
                list += "'" + cursor.getGuid("GUID") + "'";
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (list.equals(""))
            return "00000000-0000-0000-0000-000000000000";
        return list;
    }

    /** Writes the customer's name into its licensed activations on the licence server. */
    public static void updateLicensed(String customerGuid, String customerName) {
        try {
            LicenseManager manager = AppContext.licenseManager;
            if (manager == null || manager.db == null)
                return;
            ArbDbStatement stat = manager.db.compileStatement(" update activates set Licensed = ? where CustomerGUID = ? and Agent = ? ");
            stat.bindStr(1, customerName);
            stat.bindGuid(2, customerGuid);
            stat.bindStr(3, agentForDatabase());
            stat.executeUpdate();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
    }
}
