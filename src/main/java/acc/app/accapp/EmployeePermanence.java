/*
 * Records Permanences rows for employees on the date chosen in dateEdit and lists that date's
 * rows. A badge barcode entered with Enter, or returned by the scanner activity, is looked up in
 * Employees; a match inserts a row and rebuilds the list. The file button opens a chooser, and the
 * chosen file is copied into the cache and handed to PermanenceImportThread behind a progress
 * dialog. dateEdit is shared: it feeds both the list adapter and the dates of inserted rows, and
 * any change to its text reloads the list. Request codes 6 and 7 tie the scanner and chooser
 * launches to onActivityResult.
 */
package acc.app.accapp;

import a.PermanenceImportThread;
import a.ScanRefreshTask;
import a.PermanenceAdapter;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

import java.io.File;
import java.util.Timer;

public class EmployeePermanence  extends acc.db.arbdatabase.AccBaseActivity {
    //************************************************************************************************
    public ArbDBEditText barcodeEdit;
    /**
     * Holds the working date, read both when the list is built and when a row is inserted.
     */
    public CalendarEdit dateEdit;
    public String title= "";
    //************************************************************************************************
    public static final int DEFAULT_INDEX= 0;
    //************************************************************************************************
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_permanence);

        try {
            // get ids ***************************************************************************
            title= getString(R.string.employee_permanence);
            TextView titleText= findViewById(R.id.textTitle);
            titleText.setText(title);

            // This runs after the title is set and before the listeners are attached.
            setLayoutColorAndLang();

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());

            ImageView imageBarcode = findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new BarcodeClickListener());

            ImageView imageFile = findViewById(R.id.imageFile);
            imageFile.setOnClickListener(new FileClickListener());

            barcodeEdit = findViewById(R.id.editBarcode);
            barcodeEdit.setOnKeyListener(new BarcodeKeyListener());

            dateEdit= findViewById(R.id.editDate);
            // The date edit gets this activity as its owner form.
            dateEdit.setOwnerForm(this);
            // The date is set to today before the first load, because the list is built for this
            // date and a scanned badge is recorded under it.
            dateEdit.setToNow();

            // The explicit load is needed because the watcher is attached only afterwards, so
            // setToNow does not trigger a reload.
            loadPermanences();

            // Every text change, including partial edits, rebuilds the list for the date the edit
            // now holds.
            dateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable editable) {
                    loadPermanences(); } });

        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e); }
    }
    // *******************************************************************************
    public final void loadPermanences() {

        try {
            ListView listPermanence = findViewById(R.id.listPermanence);
            // A fresh adapter is created on every load from the current date, replacing the
            // previous one.
            PermanenceAdapter adapt = new PermanenceAdapter(this, listPermanence, dateEdit.getDate());
            listPermanence.setAdapter(adapt);

        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e); }
    }
    // ***************************************************************************
    public final class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish(); }
    }
    // ***************************************************************************
    public final class BarcodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Request code 6 must match the scan case in onActivityResult.
                d.AppContext.startScanner(EmployeePermanence.this, 6); }
            catch (Exception e) {
                ArbGlobal.addError("Acc986", e); }
        }
    }
    // ***************************************************************************
    public final class FileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Request code 7 routes the chosen file to the import case in onActivityResult.
            d.AppContext.openFileChooser(EmployeePermanence.this, "file/*", 7, false);
            d.FileUtils.onFileChooserOpened(); }
    }
    // ****************************************************************************************
    // request 6: barcode scan result, request 7: chosen import file
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);

        try {
            switch (requestCode) {
                case 6:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // If the scan result extra is missing, trim throws; the catch below logs
                        // it under Acc046.
                        String ret = data.getStringExtra("SCAN_RESULT");
                        recordPermanence(ret.trim());
                        //********************************************
                        final Handler handler = new Handler();
                        Timer t = new Timer();
                        // The handler is created on the thread running onActivityResult and passed
                        // to a one-shot task that the Timer runs after 1000 ms.
                        t.schedule(new ScanRefreshTask(EmployeePermanence.this, handler), 1000);
                    }
                    break;
                case 7:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri openUri = data.getData();
                        // A document provider returns a content URI whose path is no file path, so
                        // the picked file is copied through the content resolver into the cache folder.
                        File file = new File(getCacheDir(), "import.csv");
                        // The copy always goes to the same cache file name, so each import
                        // overwrites the previous copy.
                        ArbFile.copyFileSystem(getContentResolver().openInputStream(openUri), file);
                        String path = file.getPath();

                        // The indeterminate, cancelable dialog is passed to the import thread,
                        // which runs off the UI thread.
                        ProgressDialog loading = ProgressDialog.show(EmployeePermanence.this, "", d.AppContext.getLangText(R.string.sync_please_wait), true);
                        new PermanenceImportThread(EmployeePermanence.this, path, loading).start();
                    }
                    break;
                default:
            } }
        catch (Exception e) {
            ArbGlobal.addError("Acc046", e); }
    }
    // ****************************************************************************************************
    public final class BarcodeKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            try {
                // Only the Enter key-down is handled and consumed, even when no employee matches;
                // other keys return false so normal typing still reaches the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String str = barcodeEdit.getStr().trim();
                    recordPermanence(str);

                    return true; }
            } catch (Exception e) {
                ArbGlobal.addError("Acc294", e); }

            return false;
        }
    }
    // ****************************************************************************************
    public final boolean recordPermanence(String barCode) {
        try {
            // The input is trimmed again here because callers may pass untrimmed text.
            barCode= barCode.trim();

            // quotes are doubled so the scanned text cannot break out of the SQL literal
            String employeeGUID = AppContext.getDatabase().getValueGuid("Employees", "GUID", "Barcode = '" + barCode.replace("'", "''") + "'");
            // A row is inserted only when the lookup returns a GUID other than the constant
            // compared.
            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {

                // The next number is the table's maximum plus one; for example, a maximum of 41
                // gives 42, which is also written as text into Code, Name and LatinName.
                int number = d.AppContext.getMaxNumber("Permanences") + 1;

                ArbDbStatement stmInserRec = AppContext.getDatabase().compileStatement(
                        " insert into Permanences  (Number, GUID, Date, DateTime, EmployeeGUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID) " +
                        " values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                stmInserRec.bindInt(1, number);
                stmInserRec.bindGuid(2, ArbSQLGlobal.newGuid());
                // Date and DateTime come from the chosen date, while ModifiedDate uses the current
                // time.
                stmInserRec.bindDate(3, dateEdit.getDate());
                stmInserRec.bindDateTime(4, dateEdit.getDateTime());
                stmInserRec.bindGuid(5, employeeGUID);
                stmInserRec.bindStr(6, Integer.toString(number));
                stmInserRec.bindStr(7, Integer.toString(number));
                stmInserRec.bindStr(8, Integer.toString(number));
                stmInserRec.bindStr(9, "");
                stmInserRec.bindBool(10, true);
                stmInserRec.bindDateTime(11, AppContext.getDateTimeNow());
                stmInserRec.bindGuid(12, AppContext.userGuid);
                stmInserRec.executeInsert();

                // The field is cleared only after a successful insert; on a miss its text is
                // selected, so the next scan or entry replaces it.
                barcodeEdit.setText("");

                loadPermanences();
                return true;

            } else {
                barcodeEdit.selectAll();
                ArbGlobal.addMes("searchBarcode: Select ALL"); }

        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }

        // Returns false when no employee matches or any step throws.
        return false;
    }
    // *******************************************************************************************
}
