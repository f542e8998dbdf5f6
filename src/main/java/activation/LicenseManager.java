package activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The activation management of the activation program (app type 15): its connection to the
 * licence server's database (db, opened by DatabaseConnectThread; it stays null when the server
 * refuses), the agents read from it, the agent and country this device works for, the prices of
 * the activations and the movement of each activation into the local table ActivationMovement.
 */
public final class LicenseManager {

    /** The licence server's database, or null. */
    public ArbDbSQL db;
    /** The agents of the licence server's activations, read once its database is open; null until then. */
    public String[] settings;
    /** The agent this device manages activations for. */
    public String agentName = "";
    /** The country of that agent. */
    public String country = "";
    /** The licence of this device allows managing activations. */
    public boolean activated = false;
    /** The licence server holds the activations of several agents. */
    public boolean isAgent = false;
    /** The activation types, as the usage report lists them. */
    public String[] spinnerItems = {"", "Full activation", "Daily activation", "Trial version"};
    /** All apps, then the apps in the order of the usage report's app filter. */
    public int[] appNameIds = {R.string.invoices_all, R.string.rendition, R.string.appname_accounting,
            R.string.appname_business, R.string.appname_pos, R.string.appname_distribution, R.string.waiter,
            R.string.catalogue, R.string.delivery, R.string.appname_admin, R.string.orders_mode,
            R.string.display_screen, R.string.appname_smartpos, R.string.label_shop_app};

    /**
     * True when this device may manage activations: its own licence key is valid (the activation
     * program, not expired). The agent is the one registered with the licence.
     */
    public boolean checkActivation(BaseActivity2 activity) {
        activated = LicenseHelper.isActivationLocked();
        // Both are copied on every call, even when the licence is refused, so they always follow
        // the stored settings.
        agentName = SettingsStore.displayAgent;
        country = SettingsStore.displayCountry;
        return activated;
    }

    /** Reads the agents of the licence server once its database is open. */
    public void loadSettings() throws Exception {
        // The grouping yields each non-empty agent once, in name order.
        ArbDbCursor cursor = db.rawQuery(" select Agent from activates where Agent <> '' group by Agent order by Agent ");
        try {
            // The array is sized from the row count before reading, so the loop relies on that
            // count matching the rows it walks.
            String[] agents = new String[cursor.getCountRow()];
            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                agents[i++] = cursor.getStr("Agent");
                cursor.moveToNext();
            }
            // Assigned only after every row is read, so a failed read leaves settings as it was
            // (null before the first success).
            settings = agents;
            // A server with only one agent counts as a single-agent server.
            isAgent = agents.length > 1;
        } finally {
            cursor.close();
        }
    }

    /** The agent as the licence server's rows name it. */
    public static String agentForDatabase() {
        return SettingsStore.displayAgent;
    }

    /** A full activation (for ever) as against a daily (dated) or trial one. */
    public static boolean isFull(String bills) {
        // The "full" prefix covers the versioned keys, as "full_V3_0A1B2C"; the four plain names
        // count as full without it.
        return bills.startsWith("full") || bills.equals("pos") || bills.equals("acc")
                || bills.equals("accpos") || bills.equals("server");
    }

    /** The apps in the order of appNameIds (after its first entry, all apps). */
    public static final String[] appIds = {"com.taldavik.windows", "com.taldavik.account", "com.taldavik.business",
            "com.taldavik.pos", "com.taldavik.distribution", "com.taldavik.waiter", "com.taldavik.menu",
            "com.taldavik.delivery", "com.taldavik.admin", "com.taldavik.orders", "com.taldavik.display",
            "com.taldavik.smartpos", "com.taldavik.shop"};

    /** The name of an app; its id when it is not one of appIds. */
    public String getAppName(String appId) {
        // appNameIds is one entry longer, its first being all apps, so appIds[i] pairs with
        // appNameIds[i + 1]; both arrays must stay in step.
        for (int i = 0; i < appIds.length; i++) {
            if (appIds[i].equals(appId))
                return AppContext.getLang(appNameIds[i + 1]);
        }
        // An unknown id is shown as it stands rather than left blank.
        return appId;
    }

    /**
     * The activation type that bills holds: the key's flags (six hex digits) of a full activation,
     * the flags followed by the end date of a daily one, or the trial name (demo, google).
     */
    public static String getActivationType(String bills) {
        // The order matters because the version prefix follows "full_": "full_V3_0A1B2C" loses
        // "full_", then "V3_", leaving "0A1B2C".
        String type = bills;
        if (type.startsWith("full_"))
            type = type.substring(5);
        if (type.startsWith("V3_") || type.startsWith("V2_"))
            type = type.substring(3);
        return type;
    }

    /** The flag bits of an activation type (its first six hex digits). */
    public static String typeToBinary(String activationType) {
        try {
            // Shorter types are parsed whole; a trial name such as "demo" is not hex and ends in
            // the catch with an empty result.
            String hex = activationType.length() > 6 ? activationType.substring(0, 6) : activationType;
            // Leading zeros are dropped: "0A1B2C" is 662316, giving "10100001101100101100", 20
            // digits rather than 24, so bit positions must be counted from the right.
            return Integer.toString(Integer.parseInt(hex, 16), 2);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            return "";
        }
    }

    /** The activation type of an app's activation, in English for getLang to translate. */
    public static String licenseLabel(String appId, String bills) {
        // No bills means no activation, hence no label.
        if (bills.equals(""))
            return "";
        if (bills.equals("demo") || bills.equals("google"))
            return "Trial version";
        if (isFull(bills))
            return "Full activation";
        // Anything neither trial nor full, including an unknown bills, is reported as daily.
        return "Daily activation";
    }

    /**
     * The list price of one activation: a full activation of an app costs the consumer price of
     * the material whose code is the app's id; daily and trial activations cost nothing.
     */
    public double getPrice(String appId, String bills) {
        // Daily and trial activations are priced at zero without touching the database.
        if (!isFull(bills))
            return 0;
        try {
            // Quotes in the id are doubled so it stays inside the SQL literal.
            return AppContext.getDb().getValueDouble("Materials", "Consumer", "Code = '" + appId.replace("'", "''") + "'", 0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            // A failed lookup prices the activation at zero, so the movement can still be
            // recorded.
            return 0;
        }
    }

    /** An amount rounded to the fraction of the main currency. */
    public double round(double amount) {
        try {
            return AppContext.roundToCurrency(AppContext.defaultCurrency.guid, amount);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            // On failure the amount is returned unrounded.
            return amount;
        }
    }

    /** Keeps the net total of the agent's current activations, as the usage report last gave it. */
    public void updateBill(double total) {
        // The total is kept under one fixed key, so each call overwrites the last.
        SettingsStore.saveDoubleOption("activationBill", "00000000-0000-0000-0000-000000000000", total);
    }

    /**
     * Records one change of an activation in ActivationMovement: its price (the list price of the
     * new type less that of the old one), the customer's balance and the box (the sum of all
     * prices) before and after it.
     */
    public void updateMovement(ActivationActivity activity, int id, String previousActive, String currentActive,
                               String customerGuid, String operation, String appId) throws Exception {
        // The price is the change in list price: daily to a full activation whose material costs
        // 50 gives 50 - 0 = 50, full back to daily gives -50, full to full gives 0.
        double price = getPrice(appId, currentActive) - getPrice(appId, previousActive);
        String customerWhere = "CustomerGUID = '" + customerGuid.replace("'", "''") + "'";
        // Both sums are read before the insert, so the previous values exclude this row and each
        // current value is previous plus price.
        double previousBalance = AppContext.getDb().getDoubleSQL(" select sum(Price) as Price from ActivationMovement where " + customerWhere, "Price", 0);
        // The box sums every movement, whatever the customer.
        double previousBox = AppContext.getDb().getDoubleSQL(" select sum(Price) as Price from ActivationMovement ", "Price", 0);
        ArbDbStatement stat = AppContext.getDb().compileStatement(
                " insert into ActivationMovement (GUID, ID, DateTime, Price, PreviousBalance, CurrentBalance, PreviousBox, CurrentBox,"
                        + " Operation, UserGUID, CustomerGUID, PreviousActive, CurrentActive, AppID)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // Placeholders count from 1 and i is raised before each bind, so the bind order must match
        // the column list.
        int i = 0;
        stat.bindGuid(++i, ArbSQLGlobal.newGuid());
        stat.bindInt(++i, id);
        stat.bindDateTime(++i, AppContext.getDateTimeNow());
        stat.bindDouble(++i, price);
        stat.bindDouble(++i, previousBalance);
        stat.bindDouble(++i, previousBalance + price);
        stat.bindDouble(++i, previousBox);
        stat.bindDouble(++i, previousBox + price);
        stat.bindStr(++i, operation);
        stat.bindGuid(++i, AppContext.userGuid);
        stat.bindGuid(++i, customerGuid);
        stat.bindStr(++i, previousActive);
        stat.bindStr(++i, currentActive);
        stat.bindStr(++i, appId);
        stat.executeInsert();
        // Logged only once the insert has gone through.
        activity.logOnUi(operation + ": " + id);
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
                // Each GUID is quoted here; the commas go only between entries.
                list += "'" + cursor.getGuid("GUID") + "'";
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // On a failed read the GUIDs gathered so far are still returned.
            ArbGlobal.addError("Acc866", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Callers thus never get an empty list to put inside "in (...)".
        if (list.equals(""))
            return "00000000-0000-0000-0000-000000000000";
        return list;
    }

    /** Writes the customer's name into its licensed activations on the licence server. */
    public static void updateLicensed(String customerGuid, String customerName) {
        try {
            LicenseManager manager = AppContext.licenseManager;
            // Without a connection to the licence server, nothing is written.
            if (manager == null || manager.db == null)
                return;
            // Limited to this agent's rows, so activations of other agents keep their names.
            ArbDbStatement stat = manager.db.compileStatement(" update activates set Licensed = ? where CustomerGUID = ? and Agent = ? ");
            stat.bindStr(1, customerName);
            stat.bindGuid(2, customerGuid);
            stat.bindStr(3, agentForDatabase());
            stat.executeUpdate();
        } catch (Exception ex) {
            // Failures are logged, not thrown, so the caller goes on either way.
            ArbGlobal.addError("Acc866", ex);
        }
    }
}
