/*
 * Bulk-creates materials from multiline fields, where each line of a field is one value for the
 * row with that line's index. clickOK shows a progress dialog and starts a worker thread that
 * splits every field into ten parallel arrays. That thread then runs insertQuickInputs, which adds
 * any missing groups and parts to the database. It then posts a QuickRowSetter for each non-empty
 * name to the UI thread, one at a time, and waits on the shared uiBusy flag. startSetting hides
 * the single-record fields and any fields the settings or business type turn off.
 */
package acc.app.accapp;

import a.QuickRowSetter;
import a.SqlFormat;

import acc.db.arbdatabase.ArbDBEditNull;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.MessageDialog;

public class SmartMaterials extends CardMaterials {

    public String[] names, latinNames, prices2, prices3, groups2, parts2, barcodes, unity00Values, unity02Values, unit02FactValues;
    /**
     * Handshake between the worker and the UI thread: it is set before each row is posted, and the
     * worker polls until it is cleared again.
     */
    public boolean uiBusy = false;
    /**
     * Reset at the start of insertQuickInputs and shown in one dialog after all rows, but only if
     * some row appended text to it.
     */
    public String invalidNameMessage = "";

    @Override
    public final void startSetting() {
        super.startSetting();
        // With the single-record code, name and latin-name rows hidden, the multiline fields are
        // the only way to enter names on this screen.
        findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
        findViewById(R.id.layoutCode).setVisibility(View.GONE);
        findViewById(R.id.layoutName).setVisibility(View.GONE);
        findViewById(R.id.layoutLatinName).setVisibility(View.GONE);

        // Unit fields show only when at least two units are configured; otherwise their arrays
        // keep their empty defaults.
        if (AppSettings.getUnitsCount() < 2) {
            findViewById(R.id.textUnity00).setVisibility(View.GONE);
            findViewById(R.id.editUnity00).setVisibility(View.GONE);

            findViewById(R.id.textUnity02).setVisibility(View.GONE);
            findViewById(R.id.editUnity02).setVisibility(View.GONE);

            findViewById(R.id.textUnit02Fact).setVisibility(View.GONE);
            findViewById(R.id.editUnit02Fact).setVisibility(View.GONE);
        }
        if (!AppSettings.isLatinName) {
            findViewById(R.id.textLatinName2).setVisibility(View.GONE);
            findViewById(R.id.editLatinName2).setVisibility(View.GONE);
        }
        
        if (!AppSettings.isLatinName) {
            findViewById(R.id.textLatinName2).setVisibility(View.GONE);
            findViewById(R.id.editLatinName2).setVisibility(View.GONE);
        }
        // The part field is hidden when parts are off or when the business type is 12 or 13; every
        // row then keeps the default part.
        if (!AppSettings.isUseParts()) {
            findViewById(R.id.textPart2).setVisibility(View.GONE);
            findViewById(R.id.editPart2).setVisibility(View.GONE);
        } else if (SqlFormat.businessType == 12 || SqlFormat.businessType == 13) {
            findViewById(R.id.textPart2).setVisibility(View.GONE);
            findViewById(R.id.editPart2).setVisibility(View.GONE);
        } 
		
		// For business type 14, barcode and third price are hidden, so those arrays stay at "" and
		// "0".
		if (SqlFormat.businessType == 14) {
			findViewById(R.id.textBarcode00).setVisibility(View.GONE);
			findViewById(R.id.editBarcodeA2).setVisibility(View.GONE);

			findViewById(R.id.textPrice300).setVisibility(View.GONE);
			findViewById(R.id.editPrice3).setVisibility(View.GONE);

		}
    }

  

    public void clickOK(View v) {
        //-- Smart Input --//
        if (AppSettings.isReadOnly) {
            // In read-only mode nothing is parsed or inserted, and no dialog appears.
            return;
        }
        try {
            ArbDBEditNull editName = (ArbDBEditNull) findViewById(R.id.editName2);
            ArbDBEditNull editLatinName = (ArbDBEditNull) findViewById(R.id.editLatinName2);
            ArbDBEditNull editPrice = (ArbDBEditNull) findViewById(R.id.editPrice2);
            ArbDBEditNull editPrice3 = (ArbDBEditNull) findViewById(R.id.editPrice3);
            ArbDBEditNull editGroup2 = (ArbDBEditNull) findViewById(R.id.editGroup2);
            ArbDBEditNull editPart2 = (ArbDBEditNull) findViewById(R.id.editPart2);
            ArbDBEditNull editBarcodeA2 = (ArbDBEditNull) findViewById(R.id.editBarcodeA2);

            ArbDBEditNull editUnity00 = (ArbDBEditNull) findViewById(R.id.editUnity00);
            ArbDBEditNull editUnity02 = (ArbDBEditNull) findViewById(R.id.editUnity02);
            ArbDBEditNull editUnit02Fact = (ArbDBEditNull) findViewById(R.id.editUnit02Fact);

            Thread thisThread;

            // The dialog is shown on the UI thread before the worker starts; the worker's finally
            // block cancels it even when an exception occurs.
            final ProgressDialog progressDialog = ProgressDialog.show(SmartMaterials.this, "", AppContext.getLangString(R.string.sync_please_wait), true);

            thisThread = new Thread() {
                @Override
                public void run() {
                    try {

                        // The arrays are rebuilt on each click with 10000 slots. A field with more
                        // lines makes splitLinesInto's write throw; that error is logged, and the
                        // lines already stored are kept.
                        names = new String[10000];
                        latinNames = new String[10000];
                        prices2 = new String[10000];
                        prices3 = new String[10000];
                        groups2 = new String[10000];
                        parts2 = new String[10000];
                        barcodes = new String[10000];

                        unity00Values = new String[10000];
                        unity02Values = new String[10000];
                        unit02FactValues = new String[10000];

                        // These defaults stand for rows with fewer lines in a field: the price
                        // becomes "0", and the group and part become the localized "general" name.
                        for (int i = 0; i < names.length; i++) {
                            names[i] = "";
                            latinNames[i] = "";
                            prices2[i] = "0";
                            prices3[i] = "0";
                            groups2[i] = AppContext.getLangString(R.string.general);
                            parts2[i] = AppContext.getLangString(R.string.general);
                            barcodes[i] = "";
                            unity00Values[i] = "";
                            unity02Values[i] = "";
                            unit02FactValues[i] = "";
                        }
                        // Return values are ignored because rows are matched purely by index
                        // across the arrays.
                        splitLinesInto(SmartMaterials.this, editName.getStr(), names);
                        splitLinesInto(SmartMaterials.this, editLatinName.getStr(), latinNames);
                        splitLinesInto(SmartMaterials.this, editPrice.getStr(), prices2);
                        splitLinesInto(SmartMaterials.this, editPrice3.getStr(), prices3);
                        splitLinesInto(SmartMaterials.this, editGroup2.getStr(), groups2);
                        splitLinesInto(SmartMaterials.this, editPart2.getStr(), parts2);
                        splitLinesInto(SmartMaterials.this, editBarcodeA2.getStr(), barcodes);
                        splitLinesInto(SmartMaterials.this, editUnity00.getStr(), unity00Values);
                        splitLinesInto(SmartMaterials.this, editUnity02.getStr(), unity02Values);
                        splitLinesInto(SmartMaterials.this, editUnit02Fact.getStr(), unit02FactValues);

                        // Runs on this worker thread, so the database inserts and the polling wait
                        // stay off the UI thread.
                        insertQuickInputs(SmartMaterials.this);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc351", e);
                    } finally {
                        progressDialog.cancel();
                    }
                }
            };
            thisThread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc733", e);
        }
    }

    // Puts each trimmed line of sLines into outArray and returns the last filled index
    public static int splitLinesInto(SmartMaterials obj, String sLines, String[] outArray) {
        // The whole text is trimmed first, so leading and trailing blank lines are dropped. For
        // example, "a\n\nb" fills slots 0..2 with "a", "" and "b" and returns 2. An empty string
        // returns -1 and leaves the defaults untouched. A null string throws inside the try, is
        // logged, and also returns -1.
        int i = -1;
        try {
            if (!sLines.equals("")) {
                int index;
                String str;
                String subStr;
                str = sLines.trim();
                // Uses >= 0 so that an empty inner line still becomes an empty entry, which keeps
                // later lines aligned by index.
                while ((index = str.indexOf("\n")) >= 0) {
                    // Trimming each piece also strips a trailing "\r" from Windows-style line
                    // endings.
                    subStr = str.substring(0, index);
                    str = str.substring(index + 1, str.length());

                    i++;
                    outArray[i] = subStr.trim();
                }
                // The text after the last newline has no terminator of its own, so it is stored
                // here.
                if (!str.equals("")) {
                    i++;
                    outArray[i] = str.trim();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }

        return i;
    }

    public static void insertQuickInputs(SmartMaterials obj) {
        //-- Smart Input --//
        obj.invalidNameMessage = "";
        // Groups and parts are all inserted before any row is posted. Each loop walks all 10000
        // slots, and the repeated "general" defaults reach the database at most once per run of
        // equal names because of the last-name check.
        try {

            // Example: groups "A\nA\nB" calls insertGroup with A (insert), A (skipped), B
            // (insert), then "general" for the first default slot and skips every later default
            // slot.
            for (int i = 0; i < obj.groups2.length; i++) {
                if (!obj.groups2[i].equals("")) {
                    obj.insertGroup(obj.groups2[i]);
                }
            }
            for (int i = 0; i < obj.parts2.length; i++) {
                if (!obj.parts2[i].equals("")) {
                    obj.insertPart(obj.parts2[i]);
                }
            }
            for (int i = 0; i < obj.names.length; i++) {
                if (!obj.names[i].equals("")) {
                    // The flag is set before posting, so the wait loop cannot see a stale false
                    // left by the previous row.
                    obj.uiBusy = true;
                    obj.runOnUiThread(new QuickRowSetter(obj, i));
                    // The worker polls every 10 ms, so rows are applied strictly one after another
                    // in index order.
                    while (obj.uiBusy) {
                        ArbGlobal.sleepThread(10);
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }

        // Shown once, after all rows have been processed.
        if (!obj.invalidNameMessage.equals("")) {
            new MessageDialog(obj, true, AppContext.getLangString(R.string.meg_check_name), obj.invalidNameMessage);
        }

    }

    /**
     * Kept across clicks; it only skips a call whose name equals the immediately preceding one.
     */
    public String lastGroupName = "";

    public final void insertGroup(String groupName) {
        try {

            if (lastGroupName.equals(groupName)) {
                return;
            }
            lastGroupName = groupName;
            // Single quotes are doubled so a name such as O'Hara stays inside the SQL literal. The
            // escaped value is used for the lookup and for both Name and LatinName.
            String sqlName = groupName.replace("'", "''");
            // Existence is checked by exact name; an existing group is left unchanged.
            if (AppContext.getDB().getCount("Groups", "Name='" + sqlName + "'") > 0) {
                return;
            }

            // The number is the current maximum plus one, and the code comes from getNextCode;
            // each insert also stamps the current time, the user GUID and a fresh GUID.
            int number = AppContext.getMaxNumber("Groups") + 1;
            String code = AppContext.getNextCode("Groups", "Code", "");

            String guid = ArbSQLGlobal.newGuid();
            String sql = " Insert into Groups  (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) ";
            sql += " values (";
            sql += Integer.toString(number) + ", '" + code + "', '" + sqlName + "', '" + sqlName + "', '', 0, -1, 1, 1, 1, 0, '00000000-0000-0000-0000-000000000000', '" + AppContext.getDateTimeNow() + "', '" + AppContext.userGUID + "', '" + guid + "') ";
            AppContext.getDB().execSQL(sql);


        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }

    public String lastPartName = "";

    /**
     * Same flow as insertGroup, but against the Parts table.
     */
    public final void insertPart(String partName) {
        try {

            if (lastPartName.equals(partName)) {
                return;
            }
            lastPartName = partName;
            String sqlName = partName.replace("'", "''");
            if (AppContext.getDB().getCount("Parts", "Name='" + sqlName + "'") > 0) {
                return;
            }

            int number = AppContext.getMaxNumber("Parts") + 1;
            String code = AppContext.getNextCode("Parts", "Code", "");

            String guid = ArbSQLGlobal.newGuid();
            String sql = " Insert into Parts  (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) ";
            sql += " values (";
            sql += Integer.toString(number) + ", '" + code + "', '" + sqlName + "', '" + sqlName + "', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '" + AppContext.getDateTimeNow() + "', '" + AppContext.userGUID + "', '" + guid + "') ";
            AppContext.getDB().execSQL(sql);


        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }

    /**
     * addTab is called once, for the smart-input spec, so index 0 selects that tab; setup() must
     * run before tabs are added to a TabHost that is not hosted by a TabActivity.
     */
    @Override
    public final void setupTabs() {
        try {
			/*-- Views --*/
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            tabHost.setup();

            TabHost.TabSpec spec;

            spec = tabHost.newTabSpec("tabGeneral");
            spec.setIndicator(getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);

            spec = tabHost.newTabSpec("tabUnity");
            spec.setIndicator(getLang(R.string.units));
            spec.setContent(R.id.tabUnity);

            spec = tabHost.newTabSpec("tabPrice");
            spec.setIndicator(getLang(R.string.price));
            spec.setContent(R.id.tabPrice);

            spec = tabHost.newTabSpec("tabQuick");
            spec.setIndicator(getLang(R.string.smart_input));
            spec.setContent(R.id.tabQuick);
            tabHost.addTab(spec);

            tabHost.setCurrentTab(0);

        } catch (Exception e) {
            ArbGlobal.addError("Acc196", e);
        }
    }

}
