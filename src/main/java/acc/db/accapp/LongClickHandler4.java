/*
 * One long-press handler serving many unrelated screens: actionType picks the behaviour and target
 * is cast to the screen type that behaviour needs. Most cases forward to a method on that screen,
 * such as closing it, printing, running SQL from an editor or opening a context action. A few
 * build dialogs here, including a registration QR code and confirmation prompts. Every path that
 * completes returns true, so the long press is reported as consumed. Some cases wrap their work in
 * try and log under an error code, while others let exceptions escape to the caller.
 */
package acc.db.accapp;

import app.report.ReportPrinter2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

public final class LongClickHandler4 implements View.OnLongClickListener {
    /**
     * Values 0 to 22 select a named case; any other value, negatives included, falls to the
     * default branch, which expects a SettingSync target.
     */
    public final int actionType;
    public final Object target;

    public LongClickHandler4(Object context, int _actionType) {
        actionType = _actionType;
        target = context;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (actionType) {
            case 0:
                ((PosScreen)target).host.showMessageCloseWindow();
                return true;
            case 1:
                // Opens a fixed web page through ArbInternet, using target as the Context.
                ArbInternet.openURL( (Context)target, "https://ledger-app.example/demo/");
                return true;
            case 2:
                // When the sync screen disallows long clicks, the press is still consumed but
                // nothing happens.
                if(!((SyncDialogScreen)target).canLongClick)
                    return true;
                {
                    AlignedDialog dialog;
                    AppMenuBase activity = AppContext.mainActivity;
                    // With billingMode equal to 15, no dialog is built at all.
                    if (AccountUtils.billingMode != 15) {
                        try
                        {
                            dialog = new AlignedDialog(activity, R.layout.serial_screen, R.string.serial_msg);
                            String deviceKey = LicenseHelper.encryptDeviceKey(activity);
                            String serial = LicenseHelper.getManualSerial(activity);
                            String packageName = activity.getPackageName();
                            String versionName = ArbSystem.getVersionName(activity);
                            String name = SettingsStore.customerRegister;
                            String phone = SettingsStore.phoneRegister;
                            String email = SettingsStore.emailRegister;
                            String guid = ArbSQLGlobal.newGuid();
                            // Builds ten semicolon-terminated fields in fixed order: a fresh GUID,
                            // the encrypted device key, the manual serial, package name, version
                            // name, registered name, phone and email, the record count, and a
                            // second GUID held in guid. For example, with count 42 the text reads
                            // like g1;key;serial;pkg;ver;name;phone;email;42;g2; with a trailing
                            // semicolon. The leading GUID is new on each call, so the text differs
                            // on every press.
                            String sql = ArbSQLGlobal.newGuid() + ";";
                            sql += deviceKey + ";";
                            sql += serial + ";";
                            sql += packageName + ";";
                            sql += versionName + ";";
                            sql += name + ";";
                            sql += phone + ";";
                            sql += email + ";";
                            sql += AppContext.getRecordCount() + ";";
                            sql += guid + ";";
                            ArbAES aes = new ArbAES();
                            String sku = aes.encrypt(sql, "ENCRYPTION_KEY_PLACEHOLDER");
                            // Only the ArbAES ciphertext is turned into the QR bitmap, with size
                            // argument 600, and placed in the dialog's image view.
                            Bitmap qrCodeBitmap = ReportPrinter2.encodeQrCode(600, sku);
                            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
                            imageView.setImageBitmap(qrCodeBitmap);
                            Button copy = (Button) dialog.findViewById(R.id.btnCopy);
                            // The copy button's listener receives the same ArbAES instance and the
                            // trailing guid written into the text.
                            copy.setOnClickListener(new ActionClickListener2(dialog, aes, guid, activity));
                            dialog.show();
                        }
                        catch(Exception ex){}
                    }
                }
                return true;
            case 3 :
                try {
                    // Each row view carries its row index as an Integer tag; a missing or
                    // non-Integer tag ends in the catch.
                    int idx = (Integer) view.getTag();
                    ItemListAdapter4 adapter = (ItemListAdapter4) target;
                    adapter.showOnMap(idx);
                } catch (Exception e) {
                    ArbGlobal.addError("DB069", e);
                }
                return true;
            case 4: {
                BaseRecordActivity activity = (BaseRecordActivity) target;
                try {
                    // Permission is requested before the MediaStore row is inserted. The insert
                    // creates an empty image entry whose URI is kept in activity.photoUri, because
                    // the camera writes into that URI and the activity later receives the result
                    // under request code 13.
                    AppContext.mainActivity.permissionCAMERA();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    activity.photoUri = activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // create intent with ACTION_IMAGE_CAPTURE action
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // set the image output location
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                    // start camera activity
                    activity.startActivityForResult(intent, 13);
                } catch (Exception e) {
                    ArbGlobal.addError("DB380", e);
                }
                return true;
            }
            case 5:
                // Hands the work to DeferredAction(2) on the main activity's UI thread instead of
                // running it inside this listener.
                AppContext.mainActivity.runOnUiThread(new DeferredAction(2));
                return true;
            case 6:
                AppMenuBase dbSession = (AppMenuBase) target;
                dbSession.showProcessorMes();
                return true;
            case 7: {
                ButtonPartBase part = (ButtonPartBase) target;
                try {
                    // In favourite mode the whole press goes to clickFavorite; otherwise the
                    // view's Integer tag indexes part.buttons.
                    if (part.isEnableFAV)
                        ButtonPartBase.clickFavorite(part, view);
                    else {
                        int index = (Integer) view.getTag();
                        part.clickLongPart(part.buttons[index]);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                }
                return true;
            }
            case 8: {
                try {
                    int idx = (Integer) view.getTag();
                    ArbDbProcessorActivity activity = (ArbDbProcessorActivity) target;
                    // The button's tag picks what is done with the editor's SQL text: 6 calls
                    // executeFile, 5 calls executeSql and 4 calls runQuery, all on
                    // AppContext.getDb(); any other tag does nothing.
                    if (idx == 6)
                        activity.executeFile(AppContext.getDb(), activity.sqlEditor.getText().toString());
                    else if (idx == 5)
                        ArbDbProcessorActivity.executeSql(activity, AppContext.getDb(), activity.sqlEditor.getText().toString());
                    else if (idx == 4)
                        ArbDbProcessorActivity.runQuery(activity, AppContext.getDb(), activity.sqlEditor.getText().toString());
                } catch (Exception e) {
                    ArbGlobal.addError("DB084", e);
                }
                return true;
            }
            case 9:
                new ContextMenuAction(0).runBarcode( (BarcodePrinter)target, view);
                return true;
            case 10: {
                Bonds activity = (Bonds) target;
                try {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setMessage(activity.getLang(R.string.bonds_action_msg));
                    // The dialog cannot be cancelled, so one of the three buttons must be chosen.
                    // Confirm and all orders both go to BondsDialogClickListener, with modes 0 and
                    // 1.
                    adb.setCancelable(false);
                    adb.setPositiveButton(activity.getLang(R.string.confirm), new BondsDialogClickListener( activity,0 ));
                    adb.setNeutralButton(activity.getLang(R.string.record_cancel), new DialogClickListener4(22));
                    adb.setNegativeButton(activity.getLang(R.string.all_orders), new BondsDialogClickListener( activity,1 ));
                    AlertDialog dialog = adb.create();
                    dialog.show();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1160", e);
                }
                return true;
            }
            case 11: {
                // Cases 11 to 13 run the same ContextMenuAction(2) invoice action, differing only
                // in the screen type passed.
                new ContextMenuAction(2).runInvoice((BasePatternActivity) target, view);
                return true;
            }
            case 12: {
                new ContextMenuAction(2).runInvoice((BondsPos) target, view);
                return true;
            }
            case 13: {
                new ContextMenuAction(2).runInvoice((BondsSmart) target, view);
                return true;
            }
            case 14:
                TotalEntryController controller = (TotalEntryController) target;
                try {
                    // Copies the source total into whichever total field is active; recalculation
                    // then runs before the change is applied.
                    TotalEntryController.getActiveTotal(controller).setText(controller.sourceTotal.getStr());
                    controller.recalcResult();
                    TotalEntryController.applyTotalChange(controller);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc641", e);
                }
                return true;
            case 15:
                ItemPreviewDialog itemPreviewDialog = (ItemPreviewDialog) target;
                itemPreviewDialog.context.showProcessorMes();
                return true;
            case 16:
                MovementFund movementFund = (MovementFund) target;
                movementFund.printMovements(true);
                return true;
            case 17:
                try {
                    ReceiptPrinter.printBillWithAmount((ReceiptPrinter) target);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc641", e);
                }
                return true;
            case 18:
                PosMenu menu = (PosMenu) target;
                try {
                    menu.showMaterialsOnly(false);
                    // saveOnFinish is set after leaving materials-only view and before the close
                    // prompt, so the flag is already in place when the window is asked to close.
                    menu.saveOnFinish = true;
                    menu.showMessageCloseWindow();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc731", e);
                }
                return true;
            case 19:
                PosSearch posActivity = (PosSearch) target;
                // finishAllowed is set before the close prompt, in the same order as case 18.
                posActivity.finishAllowed = true;
                posActivity.showMessageCloseWindow();
                return true;
            case 20:
                RoleSystemScreen roleSystemActivity = (RoleSystemScreen) target;
                roleSystemActivity.showMessageCloseWindow();
                return true;
            case 21:
                SettingConstants constantsActivity = (SettingConstants) target;
                try {
                    // Only reveals the licensing section; nothing here hides it again.
                    constantsActivity.findViewById(R.id.layoutLicensing).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655", e);
                }
                return true;
            case 22:
                boolean isExpired;
                try {
                    // The trial check runs on its own first, so a failure there is logged and
                    // consumes the press without opening anything.
                    isExpired = LicenseHelper.isTrialExpired();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655", e);
                    return true;
                }
                SettingMain mainActivity = (SettingMain) target;
                try {
                    if (!isExpired)
                        mainActivity.startActivity(new Intent(mainActivity, SettingDeveloper.class));
                    else {
                        // When the trial has expired, the ads page opens only if an ads URL is
                        // configured; with an empty one the press does nothing.
                        if (!SettingsStore.adsUrl.equals(""))
                            AppContext.mainActivity.openAdsUrl(mainActivity, SettingsStore.adsUrl);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655", e);
                }
                return true;
            default: {
                // Not wrapped in try, so a target that is not a SettingSync throws out of
                // onLongClick. Confirm passes this handler to DialogActionListener with action 13,
                // and the neutral button uses DialogButtonListener 12.
                SettingSync activity = (SettingSync) target;
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setMessage(AppContext.getLang( R.string.create_sqlce_msg));
                adb.setCancelable(false);
                adb.setPositiveButton(AppContext.getLang( R.string.confirm), new DialogActionListener(this,13));
                adb.setNeutralButton(AppContext.getLang( R.string.record_cancel), new DialogButtonListener(12));
                AlertDialog dialog = adb.create();
                dialog.show();
                return true;
            }
        }
    }

}
