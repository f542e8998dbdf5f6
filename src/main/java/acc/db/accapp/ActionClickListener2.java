/*
 * Runs one of five actions when a view is clicked, and the constructor that was used decides which
 * one. Each constructor stores an action code in kind and packs its arguments into host and three
 * untyped slots whose meaning differs per code. onClick switches on kind and casts the slots back.
 * The actions are: checking a pasted activation code and storing the licence fields, sharing text,
 * opening a map for an ordinary or a delivery host, and starting a background save of a customer's
 * visited location.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbText;

public final class ActionClickListener2 implements View.OnClickListener
{
    public final BaseActivity2 host;
    /**
     * Action code fixed by the constructor: 0 activation, 1 share, 2 map, 3 delivery map, 4
     * visited-location save. onClick sends any value outside 0 to 3 to the save branch.
     */
    public final int kind;
    /**
     * The types of these slots depend on kind, so a slot holding the wrong type fails only at
     * click time, when onClick casts it.
     */
    public final Object firstArg, secondArg, thirdArg;

    /**
     * Activation: firstArg is this device's GUID, which the decrypted code must name, secondArg is
     * the dialog holding the code field, and thirdArg is the AES helper that decrypts it.
     */
    public ActionClickListener2(AlignedDialog dialog, ArbAES encryption, String uuid, BaseActivity2 activity)
    {
        kind = 0;
        secondArg = dialog;
        thirdArg = encryption;
        firstArg = uuid;
        host = activity;
    }

    /**
     * Visited-location save: firstArg is the field with the location text, secondArg is the dialog
     * closed afterwards, and thirdArg is the customer whose GUID goes with the location.
     */
    public ActionClickListener2(VisitedList activity, CustomersEdit customerItem, ArbDBEditText locationField, AlignedDialog secondDialog)
    {
        kind = 4;
        host = activity;
        thirdArg = customerItem;
        firstArg = locationField;
        secondArg = secondDialog;
    }

    /**
     * Share: the title goes in firstArg and the URL in thirdArg, which is passed as the shared
     * text.
     */
    public ActionClickListener2(BaseActivity2 activity, String shareTitle, String shareUrl, AlignedDialog dialog)
    {
        kind = 1;
        host = activity;
        firstArg = shareTitle;
        thirdArg = shareUrl;
        secondArg = dialog;
    }

    /**
     * If either coordinate is empty at click time, the fallback string becomes the whole map
     * query. The kind 3 constructor is the same except that the host is a delivery screen.
     */
    public ActionClickListener2(BaseActivity2 activity, String latitude, String longitude, String fallbackUrl)
    {
        kind = 2;
        firstArg = latitude;
        secondArg = longitude;
        thirdArg = fallbackUrl;
        host = activity;
    }

    public ActionClickListener2(MapDelivery delivery, String latitude, String longitude, String fallbackUrl)
    {
        kind = 3;
        host = delivery;
        firstArg = latitude;
        secondArg = longitude;
        thirdArg = fallbackUrl;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            // Case: Activate app with registration/activation code
            case 0:
            {
                AlignedDialog dialog = (AlignedDialog) secondArg;
                try
                {
                    ArbDBEditText inputField = (ArbDBEditText) dialog.findViewById(R.id.datTxt);
                    String encryptedInput = inputField.getStr().trim();

                    // An empty field returns at once without dismissing, so the dialog stays open
                    // for another try.
                    if (encryptedInput.equals(""))
                        return;

                    // The decrypted text must split on semicolons into seven fields: a leading
                    // GUID, activity id, activity key, country, agent, device name and device
                    // GUID. Fewer fields throw an index exception, which the outer catch turns
                    // into the app_err31 message.
                    String decrypted = ((ArbAES) thirdArg).decrypt(encryptedInput, "ACTIVATION_KEY_PLACEHOLDER");
                    ArbGlobal.addMes(decrypted);
                    String[] parts = ArbText.getArray(decrypted, ";");
                    if ((parts == null) || !ArbSQLGlobal.isValueGUID(parts[0]))
                        return;
                    int activityId = ArbConvert.StrToInt(parts[1]);
                    String activityKey = parts[2];
                    String country = parts[3];
                    String agent = parts[4];
                    String deviceName = parts[5];
                    String deviceGuid = parts[6];
                    // The code is accepted only when its last field is a GUID equal to this
                    // device's GUID; otherwise the method returns and the dialog stays open.
                    if (!ArbSQLGlobal.isValueGUID(deviceGuid))
                        return;
                    if (!((String) firstArg).equals(deviceGuid))
                        return;

                    // If building or checking the device key throws, valid stays false and the
                    // error is logged as DB419. The user then gets the appdb05 message, not the
                    // outer error message.
                    boolean valid = false;
                    try
                    {
                        String deviceKey = LicenseHelper.encryptDeviceKey(host);
                        valid = LicenseHelper.validateKey(activityKey, deviceKey);
                    } catch (Exception ex)
                    {
                        ArbGlobal.addError("DB419", ex);
                    }
                    if (valid)
                    {
                        SettingsStore.activityID = activityId;
                        SettingsStore.displayCountry = country;
                        SettingsStore.displayAgent = agent;
                        SettingsStore.keyRegister = activityKey;
                        SettingsStore.saveSettings();
                        AppContext.showMessage(R.string.app_act_restart);
                        AppContext.mainActivity.restartApp();
                    } else
                    {
                        AppContext.showMessage(R.string.appdb05);
                    }
                } catch (Exception ex)
                {
                    AppContext.showMessage(R.string.app_err31);
                }
                // Reached after a valid, rejected or failed attempt, but never after the early
                // returns above.
                dialog.dismiss();
            } break;

            // Case: Share text
            case 1:
            {
                ArbInternet.shareText(host, (String) firstArg, (String) thirdArg);
                ((AlignedDialog) secondArg).dismiss();
            } break;

            // Case: Open map with two-coordinate URL
            case 2:
            {
                String first = (String) firstArg;
                String second = (String) secondArg;
                try
                {
                    // For example, latitude 24.7 and longitude 46.6 give the query value
                    // 24.7,46.6, while an empty longitude sends only the fallback string. A null
                    // coordinate throws and is logged as Acc754.
                    String target;
                    if (first.equals("") || second.equals(""))
                        target = "http://maps.google.com/maps?q=loc:" + (String) thirdArg;
                    else
                        target = "http://maps.google.com/maps?q=loc:" + first + "," + second;
                    ArbInternet.openURL(host, target);
                } catch (Exception ex)
                {
                    ArbGlobal.addError("Acc754", ex);
                }
            } break;

            // Case: Open map with two-coordinate URL (delivery variant)
            case 3:
            {
                String first = (String) firstArg;
                String second = (String) secondArg;
                try
                {
                    String target;
                    if (first.equals("") || second.equals(""))
                        target = "http://maps.google.com/maps?q=loc:" + (String) thirdArg;
                    else
                        target = "http://maps.google.com/maps?q=loc:" + first + "," + second;
                    ArbInternet.openURL((MapDelivery) host, target);
                } catch (Exception ex)
                {
                    ArbGlobal.addError("Acc754", ex);
                }
            } break;

            // Case: Save visited location for customer
            default:
            {
                try
                {
                    String customerId = ((CustomersEdit) thirdArg).getGUID();
                    String locationValue = ((ArbDBEditText) firstArg).getStr();

                    // Only a customer GUID that differs from the fixed zero GUID starts the
                    // progress dialog and the SyncThread; the dialog closes in both cases.
                    if (!customerId.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        ProgressDialog progress = ProgressDialog.show((VisitedList) host, "", ((VisitedList) host).getLang(R.string.app_dblocsave), true);
                        new SyncThread((VisitedList) host, customerId, locationValue, progress, 5).start();
                    }
                    ((AlignedDialog) secondArg).dismiss();
                } catch (Exception ex)
                {
                    ArbGlobal.addError("Acc754", ex);
                }
            }
        }
    }
}
