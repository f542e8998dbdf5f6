/*
 * Writes the edited details of a loaded activation back to the license database, or starts a
 * registration-code scan. In mode 0 it loads the activation, checks its flags key and country, and
 * validates the pricing fields. It then updates the matching row in activates. Progress and errors
 * go to the activity's status log through logOnUi.
 */
package activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;
import acc.db.acclva.ActivationActivity;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 saves the edited customer, price and agent details onto the loaded activation. Any other
 * mode scans a device's registration code (request 57).
 */
public final class ActivationSaveClickListener implements View.OnClickListener {
    public final ActivationActivity activity;
    public final int mode;

    public ActivationSaveClickListener(ActivationActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        int id;
        double price, discValue, discRate;
        String name, notes, customerGuid, userGuid;
        ActivationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                id = ActivationActivity.DEFAULT_ID;


                try {
                    String str;
                    activity.logOnUi("set Info");
                    // A null result is reported below as a server error.
                    ActivationRecord activate = activity.loadActivation(false, true);

                    boolean accessBlocked = false;
                    if (activate == null) {
                        str = "ID: Error Server";
                    } else {
                        // An empty flags key skips the whole edit and only logs a prompt, shown in
                        // Arabic when SettingsStore.defaultIndex is 1.
                        String flagsStr = activity.buildFlagsKey(activate, true);
                        if (!flagsStr.equals("")) {
                            customerGuid = activity.customersEdit.getGUID();
                            userGuid = activity.usersEdit.getGUID();
                            name = activity.nameEdit.getStr().trim();
                            notes = activity.notesEdit.getStr().trim();
                            price = activity.priceTotal.getDouble();
                            discValue = activity.discountValueTotal.getDouble();
                            discRate = activity.discountRateTotal.getDouble();

                            // When the name box is blank and the customer picker holds a GUID
                            // other than the all-zero one, the picker's text becomes the name. An
                            // all-zero user GUID is replaced by AppContext.userGuid.
                            if (name.equals("") && !customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                                name = activity.customersEdit.getStr();
                            if (userGuid.equals("00000000-0000-0000-0000-000000000000"))
                                userGuid = AppContext.userGuid;

                            if (!activity.checkCountryAllowed(activate))
                                accessBlocked = true;

                            // A disallowed country ends the click without any log line.
                            if (accessBlocked)
                                return;

                            // only one of price, discount value and discount rate may be set
                            if ((price != -1 && discValue > 0) || (price != -1 && discRate > 0) || (discValue > 0 && discRate > 0)) {
                                // -1 is the only price treated as unset. For example, price -1
                                // with discValue 10 and discRate 0 passes, while price 50 with
                                // discRate 5 is rejected.
                                activity.showMesOnUi(activity.getLang(R.string.invalid_price_rate));
                                return;
                            }

                            // A non-activated install keeps the license manager's own agent name;
                            // an activated one uses the agent chosen in the spinner.
                            String agentGuid = AppContext.licenseManager.agentName;
                            if (AppContext.licenseManager.activated)
                                agentGuid = activity.agentSpinner.getGUID();

                            // If the name is still blank after the fallback, the update is skipped
                            // and the method returns without logging.
                            if (!name.equals("")) {
                                // Single quotes in text values are doubled for the SQL literals.
                                // Numbers are appended as Java prints doubles, so an unset price
                                // is written as -1.0.
                                String sql =
                                        " update activates set " +
                                                " UserGUID = '" + userGuid.replace("'", "''") + "' " +
                                                " , Price = " + price +
                                                " , DiscValue = " + discValue +
                                                " , DiscRate = " + discRate +
                                                " , Notes = '" + notes.replace("'", "''") + "' " +
                                                " , Agent = '" + agentGuid.replace("'", "''") + "' " +
                                                " , Customer = '" + name.replace("'", "''") + "' " +

                                                " , CustomerGUID = '" + customerGuid.replace("'", "''") + "' ";
                                // Rows with IsBlockFull set are never updated. A non-activated
                                // install also cannot edit rows with IsBlock set.
                                sql += " where (ID = " + Integer.toString(activate.id) + ") and (IsBlockFull = 0) ";
                                if (!AppContext.licenseManager.activated)
                                    sql += " and (IsBlock = 0) ";
                                AppContext.licenseManager.db.execSQL(sql);
                                str = "Info: Success";
                                activity.logOnUi(str);
                            }
                            // Every path through a non-empty flags key returns here, so the shared
                            // log call below runs only for the server-error and unchecked-boxes
                            // messages.
                            return;
                        } else str = SettingsStore.defaultIndex == 1
                                ? "يرجى التحقق من مربعات التنشيط"
                                : "Please check the activation boxes";
                    }

                    activity.logOnUi(str);
                } catch (Exception e) {
                    // Any exception, including a database failure, is only passed to
                    // ArbGlobal.addError; the click shows no message of its own.
                    ArbGlobal.addError("Acc866", e);
                }

                break;

            default:
                AppContext.startBarcodeScan(activity, 57);
        }
    }
}
