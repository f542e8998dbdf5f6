/*
 * Packs one unit of UI work into a Runnable. The kind value picks a branch in run, and source and
 * target hold the two objects that branch casts and uses, such as a screen and a loaded cursor, a
 * menu and a bitmap, or an editor and a string. The branches fill screens from a bill or transfer
 * cursor, size report columns, set single fields, append test output, or launch an installer for a
 * downloaded update file. Failures are mostly logged with an error code. The two bill loaders also
 * show an error dialog and post a UiRunnable built from this task.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.TimeEdit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BackgroundTaskRunner;

import java.io.File;
import java.util.List;

public final class UiUpdateTask3 implements Runnable {
    /**
     * The roles of source and target depend on kind. Each branch casts them to the pair it
     * expects, so a mismatched pair throws ClassCastException.
     */
    public final Object source;
    public final Object target;
    public final int kind;

    /**
     * Unlike the general constructor, this one stores its first argument as target and its second
     * as source: the editor becomes target and the string becomes source.
     */
    public UiUpdateTask3(NumberEditText value, String task, int sender) {
        this.kind = sender;
        this.target = value;
        this.source = task;
    }

    /**
     * General form: value becomes source and task becomes target, in argument order.
     */
    public UiUpdateTask3(Object value, Object task, int sender) {
        this.kind = sender;
        this.source = value;
        this.target = task;
    }

    /**
     * Fills the PosTouchBase screen held in source from the bill row in the cursor held in target.
     * On failure it logs Acc816, shows the exception message and posts UiRunnable kind 9 on the
     * screen's UI thread.
     */
    private final void loadPosTouchState() {
        ArbDbCursor tmp = (ArbDbCursor)target;
        boolean error = false;
        PosTouchBase pos = (PosTouchBase) source;
        try {
            // Customer events are muted while the customer picker, the two hold fields and the
            // address index are set. They are switched back on before the table, waiter and date
            // fields load.
            pos.suppressCustomerEvents = true;
            pos.customerEdit.setGUID(tmp.getGuid("CustomerGUID"));
            pos.hold1Edit.setStr(tmp.getStr("CustName"));
            pos.hold2Edit.setStr(tmp.getStr("CustPhone"));
            pos.addressIndex = tmp.getInt("AddressID");
            pos.suppressCustomerEvents = false;
            pos.tableEdit.setGUID(tmp.getGuid("TableGUID"));
            pos.waiterEdit.setGUID(tmp.getGuid("HostGUID"));
            pos.dateEdit.setDateTime(tmp.getDate("DateTime"));
            pos.showTime(tmp.getDateTime("DateTime"));
            pos.lastTableGuid = tmp.getGuid("TableGUID");
            pos.notesEdit.setText(tmp.getStr("Notes"));
            pos.editorEdit.setGUID(tmp.getGuid("EditorGUID"));
            pos.numberRegisterEdit.setText(tmp.getStr("NumberRegester"));
            pos.infoLabel.setText(pos.getLang(R.string.bill_number) + ": " + tmp.getStr("Number"));
            if (AccountSelection.isRestartNumberDay)
                pos.infoLabel2.setText(AppContext.formatDayNumber(tmp.getInt("NumberDay")) + ": " + tmp.getStr("NumberDay"));
            else
                pos.infoLabel2.setText(pos.getLang(R.string.no_daily) + ": " + tmp.getStr("NumberDay"));
            // Stored amounts are divided by the default rate for display: a Disc of 150 at rate
            // 1.5 shows 100. A nonzero DiscCelsius switches the field to percent mode and shows
            // that value instead.
            double disVal = tmp.getDouble("Disc") / pos.getDefaultRate();
            double disValPercent = tmp.getDouble("DiscCelsius");
            pos.discountIsPercent = disValPercent != 0;
            if (pos.discountIsPercent)
                pos.discountEdit.setText(AccountUtils.formatAmountDigits(disValPercent, false));
            else
                pos.discountEdit.setText(AccountUtils.formatAmountDigits(disVal, false));
            double extraVal = tmp.getDouble("Extra") / pos.getDefaultRate();
            double extraValPercent = tmp.getDouble("ExtraCelsius");
            pos.extraIsPercent = extraValPercent != 0;
            if (pos.extraIsPercent)
                pos.extraEdit.setText(AccountUtils.formatAmountDigits(extraValPercent, false));
            else
                pos.extraEdit.setText(AccountUtils.formatAmountDigits(extraVal, false));
            double taxVal = tmp.getDouble("Tax") / pos.getDefaultRate();
            double taxValPercent = tmp.getDouble("TaxCelsius");
            pos.taxIsPercent = taxValPercent != 0;
            // When the bill has neither a tax amount nor a tax percent, percent mode comes from
            // the screen settings instead of the zero percent value.
            if (taxVal == 0 && taxValPercent == 0)
                pos.taxIsPercent = pos.settings.taxIsPercent;
            if (pos.taxIsPercent)
                pos.taxEdit.setText(AccountUtils.formatAmountDigits(taxValPercent, false));
            else
                pos.taxEdit.setText(AccountUtils.formatAmountDigits(taxVal, false));
            pos.stateBillSpinner.setNumber(tmp.getInt("StateBill"));
            pos.paymentSpinner.setNumber(tmp.getInt("PayType"));
            pos.typeBillSpinner.setNumber(tmp.getInt("TypeBill"));
            // Cash, bank, points and paid amounts are scaled by the same default rate as the
            // discount.
            pos.cashEdit.setPrice(tmp.getDouble("PayCash") / pos.getDefaultRate());
            pos.bankEdit.setPrice(tmp.getDouble("PayBank") / pos.getDefaultRate());
            pos.pointsEdit.setPrice(tmp.getDouble("PayPoints") / pos.getDefaultRate());
            pos.paidAmount = tmp.getDouble("Paid") / pos.getDefaultRate();
            pos.getLang(R.string.bill_number);
            tmp.getStr("Number");
            // A bill is locked when it is in state 2 and either requests-only mode is on or
            // modifying closed bills is off. It is also locked when sync-server use is off and its
            // Printer value is above 0.
            boolean isRestricted = AccountSelection.isUsePosRequestsOnly && tmp.getInt("StateBill") == 2;
            if (AccountSelection.isAllowModifyAfterClosed == false && tmp.getInt("StateBill") == 2)
                isRestricted = true;
            if (AccountSelection.isChangeTables == false)
                pos.tableEdit.setEnabled(tmp.getGuid("TableGUID").equals("00000000-0000-0000-0000-000000000000"));
            if (SettingsStore.isSyncServerAllowed() == false && tmp.getInt("Printer") > 0)
                isRestricted = true;
            // An exported bill always passes false whatever the lock result. Any other bill passes
            // the inverse of the lock.
            if (tmp.getBool("IsExport") == true)
                pos.setModesFromFlag(false);
            else
                pos.setModesFromFlag(!isRestricted);
            pos.showCustomerHold();
        } catch (Exception ex) {
            error = true;
            ArbGlobal.addError("Acc816", ex);
            pos.showMesDialog(R.string.mes_there_error_with_transition, ex.getMessage());
        } finally {
            // The close is tried after success and failure alike. Its own failure is logged, so
            // the error follow-up below still runs.
            try {
                if (tmp != null)
                    tmp.close();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc816", ex);
            }
            if (error) {
                pos.runOnUiThread(new UiRunnable(this, 9));
            }
        }
    }

    @Override
    public final void run() {
        // Each case casts source and target to the pair its kind was created with.
        switch (kind) {
        case 0:
            try {
                PosMenu pos = (PosMenu) source;
                // Shows the bitmap carried in target as the PosMenu total icon. A failure is only
                // logged.
                pos.totalIcon.setImageBitmap((Bitmap) target);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc868", ex);
            }
            break;
        case 1: {
            boolean error = false;
            // Case 1 loads a PosSales screen with the same discount, extra, tax and lock rules as
            // loadPosTouchState. It also sets the currency value and bill numbers, and loads the
            // customer by GUID instead of hold fields.
            PosSales pos = (PosSales) source;
            try {
                // Without currency support the currency value is fixed at 1.
                if (pos.settings.useCurrency)
                    pos.currencyVal = ((ArbDbCursor) target).getDouble("CurrencyVal");
                else
                    pos.currencyVal = 1;
                // The bill number and daily number go to the screen before any amounts load.
                pos.onBillUpdated(((ArbDbCursor) target).getInt("Number"), ((ArbDbCursor) target).getInt("NumberDay"));
                double disVal = ((ArbDbCursor) target).getDouble("Disc") / pos.getDefaultRate();
                double disValPercent = ((ArbDbCursor) target).getDouble("DiscCelsius");
                pos.discountIsPercent = disValPercent != 0;
                if (pos.discountIsPercent)
                    pos.discountEdit.setText(AccountUtils.formatAmountDigits(disValPercent, false));
                else
                    pos.discountEdit.setText(AccountUtils.formatAmountDigits(disVal, false));
                double extraVal = ((ArbDbCursor) target).getDouble("Extra") / pos.getDefaultRate();
                double extraValPercent = ((ArbDbCursor) target).getDouble("ExtraCelsius");
                pos.extraIsPercent = extraValPercent != 0;
                if (pos.extraIsPercent)
                    pos.extraEdit.setText(AccountUtils.formatAmountDigits(extraValPercent, false));
                else
                    pos.extraEdit.setText(AccountUtils.formatAmountDigits(extraVal, false));
                double taxVal = ((ArbDbCursor) target).getDouble("Tax") / pos.getDefaultRate();
                double taxValPercent = ((ArbDbCursor) target).getDouble("TaxCelsius");
                pos.taxIsPercent = taxValPercent != 0;
                // As in loadPosTouchState, a bill with no tax amount and no tax percent takes its
                // percent mode from settings.
                if (taxVal == 0 && taxValPercent == 0)
                    pos.taxIsPercent = pos.settings.taxIsPercent;
                if (pos.taxIsPercent)
                    pos.taxEdit.setText(AccountUtils.formatAmountDigits(taxValPercent, false));
                else
                    pos.taxEdit.setText(AccountUtils.formatAmountDigits(taxVal,false));
                pos.cashEdit.setPrice(((ArbDbCursor) target).getDouble("PayCash") / pos.getDefaultRate());
                pos.bankEdit.setPrice(((ArbDbCursor) target).getDouble("PayBank") / pos.getDefaultRate());
                pos.pointsEdit.setPrice(((ArbDbCursor) target).getDouble("PayPoints") / pos.getDefaultRate());
                pos.loadCustomer((((ArbDbCursor) target).getGuid("CustomerGUID")));
                pos.setTypeLabel(((ArbDbCursor) target).getInt("PayType"));
                pos.getLang(R.string.bill_number);
                ((ArbDbCursor) target).getStr("Number");
                pos.paidAmount = ((ArbDbCursor) target).getDouble("Paid") / pos.getDefaultRate();
                pos.editorEdit.setGUID(((ArbDbCursor) target).getGuid("EditorGUID"));
                pos.numberRegisterEdit.setText(((ArbDbCursor) target).getStr("NumberRegester"));
                boolean isRestricted = AccountSelection.isUsePosRequestsOnly && ((ArbDbCursor) target).getInt("StateBill") == 2;
                if (AccountSelection.isAllowModifyAfterClosed == false && ((ArbDbCursor) target).getInt("StateBill") == 2)
                    isRestricted = true;
                if (SettingsStore.isSyncServerAllowed() == false && ((ArbDbCursor) target).getInt("Printer") > 0)
                    isRestricted = true;
                if (((ArbDbCursor) target).getBool("IsExport") == true)
                    pos.setModesFromFlag(false);
                else
                    pos.setModesFromFlag(!isRestricted);
                // the cursor is only closed after a successful load
                if (target != null)
                    ((ArbDbCursor) target).close();
            } catch (Exception ex) {
                error = true;
                ArbGlobal.addError("Acc1075", ex);
                pos.showMesDialog(R.string.mes_there_error_with_transition, ex.getMessage());
            } finally {
                // On any failure the screen is followed up with UiRunnable kind 7 on its UI
                // thread.
                if (error)
                    pos.runOnUiThread(new UiRunnable(this, 7));
            }
            break;
        }
        case 2:
            try {
                // The balance is shown only while the owner's lastMaterialGuid still equals the
                // GUID carried as the task payload. A result for a different material is dropped.
                if (((PosSearch)((BackgroundTask4) source).owner).lastMaterialGuid.equals((String) ((BackgroundTask4)source).payload))
                    ((PosSearch) ((BackgroundTask4) source).owner).balanceText.setText((String)target);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1015", ex);
            }
            break;
        case 3:
            ((PosTouchBase)source).showDialogMessage(null, R.string.loading_please_wait, true);
            new AsyncTaskRunner(this, 14).start();
            break;
        case 4:
            loadPosTouchState();
            break;
        case 5:
            try {
                // Sizes report columns. Each column that is visible and has a nonzero ratio gets
                // its layout and text views looked up by resource name.
                for (int i = 0; i < ((ReportData) source).columns.length; i++) {
                    DisplayOptions opt = ((ReportData) source).columns[i];
                    if (opt.visible == false)
                        continue;
                    if (opt.ratio == 0)
                        continue;
                    // Names are zero-padded to two digits only for i up to 9: column 3 gives
                    // layout03, and column 12 gives layout12.
                    String strKey = "layout";
                    int layoutID;
                    if (i <= 9)
                        strKey+="0";
                    strKey+=Integer.toString(i);
                    // An ID of 0 means no resource has that name, and the column's layout step is
                    // skipped.
                    layoutID = ArbFile.getLayoutID(((ReportData) source).activity,strKey);
                    // With a target view the lookup is made inside that view. With a null target
                    // it searches the whole activity.
                    if (((View) target) != null) {
                        if (layoutID != 0) {
                            LinearLayout layout = ((LinearLayout) ((View) target).findViewById(layoutID));
                            layout.setVisibility(View.VISIBLE);
                            // A ratio of 1 keeps the existing layout parameters. Any other ratio
                            // gives a zero-width, full-height slot weighted by the ratio, with a
                            // 1-pixel left margin. For example, 2.5 takes 2.5 shares of the row's
                            // spare width.
                            if (((ReportData) source).columns[i].ratio != 1) {
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                param.weight = (float) ((ReportData) source).columns[i].ratio;
                                param.leftMargin = 1;
                                layout.setLayoutParams(param);
                            }
                        }
                    } else {
                        if (layoutID != 0) {
                            LinearLayout layout = ((LinearLayout) ((ReportData) source).activity.findViewById(layoutID));
                            layout.setVisibility(View.VISIBLE);
                            if (((ReportData) source).columns[i].ratio != 1) {
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                param.weight = (float) ((ReportData) source).columns[i].ratio;
                                param.leftMargin = 1;
                                layout.setLayoutParams(param);
                            }
                        }
                    }
                    strKey = "text";
                    int txtID;
                    if (i <= 9)
                        strKey+="0";
                    strKey += Integer.toString(i);
                    txtID = ArbFile.getLayoutID(((ReportData) source).activity,strKey);
                    // The header text is translated from the column index only in the activity
                    // path. With a target view, only the text size is applied.
                    if (txtID != 0) {
                        TextView txt;
                        if (((View) target) != null)
                            txt = ((TextView) ((View) target).findViewById(txtID));
                        else {
                            txt = ((TextView) ((ReportData) source).activity.findViewById(txtID));
                            txt.setText(((ReportData) source).activity.translate(opt.index));
                        }
                        AppContext.applyTextSize(txt);
                    }
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc770", ex);
            }
            break;
        case 6:
            ((RecyclingDatabase)source).textEdit.setText((String)target);
            break;
        case 7:
            try {
                // Builds print options titled with the preview's report type and subtitled with
                // its search text. It then opens an item preview dialog over the ReportPrinter
                // carried in target.
                PrintOptions opt = new PrintOptions(0);
                opt.title = ((ReportPreviewClickListener)(((BackgroundTaskRunner)source).target)).preview.reportType;
                opt.subtitle = ((ReportPreviewClickListener)(((BackgroundTaskRunner)source).target)).preview.searchText;
                new ItemPreviewDialog(((ReportPreviewClickListener)(((BackgroundTaskRunner)source).target)).preview, SettingsStore.cachedLoginGUID,(ReportPrinter)target, opt, false);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc454", ex);
            }
            break;
        // Cases 8 to 10 carry the string in source and the editor in target, matching the
        // specialised constructor's order.
        case 8:
            try {
                ((CalendarEdit)target).setDateTime((String)source);
            } catch(Exception ex) {
                ArbGlobal.addError("Acc458", ex);
            }
            break;
        case 9:
            try {
                ((TimeEdit)target).setTime((String)source);
            } catch(Exception ex) {
                ArbGlobal.addError("Acc458", ex);
            }
            break;
        case 10:
            try {
                ((ArbDBEditText)target).setText((String)source);
            } catch(Exception ex) {
                ArbGlobal.addError("Acc458", ex);
            }
            break;
        case 11: {
            // Adds the target string to the result TextView's current text, using TextBuilder with
            // a newline as the separator.
            TextView view = (TextView) ((TestActivity) (source)).findViewById(R.id.result);
            String text = view.getText().toString();
            view.setText(TextBuilder.newBuilder2(text,"\n").append((String) target).toString());
            break;
        }
        case 12: {
            try {
                TransferOperation pos = (TransferOperation) source;
                // Loads a transfer: the date, notes and both stores come from the cursor. Each
                // bill's pattern GUID is looked up with its own button, the out bill with
                // secondButton and the in bill with firstButton.
                String date = ((ArbDbCursor) target).getDate("Date");
                pos.dateEdit.setDate(date);
                pos.notesEdit.setText(((ArbDbCursor) target).getStr("Notes"));
                pos.storeOutEdit.setGUID(((ArbDbCursor) target).getGuid("StoreOutGUID"));
                pos.storeInEdit.setGUID(((ArbDbCursor) target).getGuid("StoreInGUID"));
                pos.billOutGUID = ((ArbDbCursor) target).getGuid("BillOutGUID");
                pos.billInGUID = ((ArbDbCursor) target).getGuid("BillInGUID");
                pos.billOutPatternGuid = TransferOperation.loadBillPatternGuid(pos, pos.billOutGUID, pos.secondButton);
                pos.billInPatternGuid = TransferOperation.loadBillPatternGuid(pos, pos.billInGUID, pos.firstButton);
                // Layouts, inputs, item list, totals and view are refreshed only after both bill
                // GUIDs and patterns are set, so every refresh sees the loaded transfer.
                pos.updateBillLayouts();
                pos.clearInputs();
                pos.refreshItemList(true);
                pos.refreshTotals();
                pos.refreshView();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc787", ex);
            } finally {
                // a failed close skips the release
                try {
                    if (target != null)
                        ((ArbDbCursor) target).close();
                    ((TransferOperation) source).itemAdapter.closeCursor();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc777", ex);
                }
            }
            break;
        }
        case 13: {
            // Here source is the runner whose target is the update checker and whose argument is
            // the menu screen, and target is the downloaded file.
            BackgroundTaskRunner runner = (BackgroundTaskRunner) source;
            UpdateChecker checker = (UpdateChecker) runner.target;
            AppMenuBase base = (AppMenuBase) runner.argument;
            File result = (File) target;
            try {
                // A return here leaves run at once. Nothing is launched when the file is missing,
                // or on Android 8.0 and later when the app may not request package installs.
                if (result.exists() == false)
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && base.getPackageManager().canRequestPackageInstalls() == false)
                    return;

                ArbGlobal.addMes("openUpdate: " + result.getPath());
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                // The file is shared through a content URI from the FileProvider whose authority
                // is the app's package name plus ".fileprovider". That provider must be declared
                // in the manifest for getUriForFile to succeed.
                Uri uri = FileProvider.getUriForFile(base, base.getApplicationContext().getPackageName() + ".fileprovider",
                        result);

                intent.setDataAndType(uri,"application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = base.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // One grant is issued per activity that can handle the install intent. When none
                // is found, the loop does nothing and the intent is still started.
                for (ResolveInfo resolveInfo : resInfoList) {
                    base.grantUriPermission(base.getApplicationContext().getPackageName() + ".fileprovider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                base.startActivity(intent);

            } catch (Exception ex) {
                // Any failure falls back to a plain ACTION_VIEW on a file URI. If that also fails,
                // the second error is logged as well.
                ArbGlobal.addError("Acc1158", ex, false);
                try {
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    promptInstall.setDataAndType(Uri.fromFile(result),"application/vnd.android.package-archive");
                    base.startActivity(promptInstall);
                } catch (Exception ex2) {
                    ArbGlobal.addError("Acc1157", ex2, false);
                }
            }
            break;
        }
        // Any kind other than 0 to 13 empties the SyncThread's visited list and adds one entry:
        // the target string paired with the thread's second value.
        default:
            try {
                ((VisitedList) ((SyncThread) source).first).clear();
                ((VisitedList) ((SyncThread) source).first).add((String) target, (String) ((SyncThread) source).second);
            } catch(Exception ex) {
                ArbGlobal.addError("Acc247", ex);
            }
            break;
        }
    }

}
