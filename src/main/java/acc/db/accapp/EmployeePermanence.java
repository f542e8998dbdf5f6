/*
 * Records an employee's attendance for a chosen date by looking up a typed or scanned barcode in
 * Employees and inserting a row into Permanences. The date picker sets both the date written into
 * new rows and the date whose rows the list shows, and loadPermanences rebuilds that list after
 * each insert. A scan comes back through onActivityResult into savePermanenceByBarcode. A picked
 * file is copied into the cache folder and handed to a background task behind a progress dialog.
 * The barcode row is hidden when the settings use procedures.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.util.Timer;

public class EmployeePermanence extends BaseActivity2 {

    /**
     * Supplies both the date and date-time bound into each new row, and the date whose rows
     * loadPermanences lists.
     */
    public CalendarEdit dateEdit;
    public ArbDBEditText barcodeEdit;

    public String title = "";
    public final static int initialCount = 0;

    /**
     * Returns true only when an employee matched and the row was inserted. An unknown barcode
     * returns false, and so does any exception, after it is logged. The barcode is trimmed before
     * the lookup.
     */
    public final boolean savePermanenceByBarcode(String barcode) {
        try {
            barcode = barcode.trim();

            // quotes doubled so the barcode stays inside the SQL literal
            String employeeGuid = AppContext.getDb().getValueGuid("Employees", "GUID", "Barcode = '" + barcode.replace("'", "''") + "'");
            // Any result other than the all-zero GUID counts as a match; otherwise the box text is
            // selected so the next scan or keystroke replaces it.
            if (!employeeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                // The new number is one past the current maximum, e.g. a maximum of 41 gives 42.
                // It is bound as Number and, as the text "42", into Code, Name and LatinName.
                int nextNumber = AppContext.getMaxNumber("Permanences", "") + 1;
                String sql = " insert into Permanences " +
                        " (Number, GUID, Date, DateTime, EmployeeGUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID) " +
                        " values " +
                        " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                ArbDbStatement s = AppContext.getDb().compileStatement(sql);
                s.bindInt(1, nextNumber);
                s.bindGuid(2, ArbSQLGlobal.newGuid());
                s.bindDate(3, dateEdit.getDate());
                s.bindDateTime(4, dateEdit.getDateTime());
                s.bindGuid(5, employeeGuid);
                s.bindStr(6, Integer.toString(nextNumber));
                s.bindStr(7, Integer.toString(nextNumber));
                s.bindStr(8, Integer.toString(nextNumber));
                s.bindStr(9, "");
                s.bindBool(10, true);
                s.bindDateTime(11, AppContext.getDateTimeNow());
                s.bindGuid(12, AppContext.userGuid);

                s.executeInsert();
                // Clearing the box readies it for the next barcode; the reload that follows makes
                // the new row appear in the list.
                barcodeEdit.setText("");

                loadPermanences();

                return true;
            } else {
                barcodeEdit.selectAll();
                ArbGlobal.addMes("searchBarcode: Select ALL");
            }
            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc294", ex);
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // scanned barcode
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    // The save's result is not checked, so the delayed task below is scheduled
                    // whether or not a row was inserted.
                    savePermanenceByBarcode(contents.trim());

                    // The Handler is created on the thread running onActivityResult, so the task
                    // that the Timer runs 1000 ms later on its own thread can post back through
                    // it.
                    final Handler handler = new Handler();
                    final Timer timer = new Timer();
                    DelayedPostTask postTask = new DelayedPostTask(this, handler, 1);
                    timer.schedule(postTask, 1000);

                }
            }

            // picked file
            if (requestCode == 7) {
                if (resultCode == RESULT_OK) {
                    // A document provider returns a content URI whose path is no file path, so the
                    // picked file is copied through the content resolver into the cache folder.
                    File file = new File(getCacheDir(), "import.csv");
                    ArbFile.copyFileSystem(getContentResolver().openInputStream(data.getData()), file);
                    String path = file.getPath();

                    // Indeterminate dialog passed to BackgroundTask4 together with the copied
                    // file's path and code 4.
                    final ProgressDialog settingsWait = ProgressDialog.show(this, "", AppContext.getLang(R.string._RESTORE_MSG), true);
                    new BackgroundTask4(this, path, settingsWait, 4).start();
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc046", ex);
        }


    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permanences);

        try {
            this.title = getString(R.string._PERMANENCE_MSG);

            TextView pageNameTextView = (TextView) findViewById(R.id.labelDisplayName);
            pageNameTextView.setText(this.title);

            setLayoutColorAndLang();

            ImageView closeImage = (ImageView) findViewById(R.id.imageCancel);
            // All three buttons share one listener class, told apart by the code passed: 2 for
            // close, 1 for delete-all and 0 for the barcode button.
            closeImage.setOnClickListener(new EmployeePermanenceClickListener(this, 2));

            ImageView deleteImage = (ImageView) findViewById(R.id.imageDeleteAll);
            deleteImage.setOnClickListener(new EmployeePermanenceClickListener(this, 1));

            ImageView barcodeImage = (ImageView) findViewById(R.id.imageBarcode);
            barcodeImage.setOnClickListener(new EmployeePermanenceClickListener(this, 0));

            this.barcodeEdit = (ArbDBEditText) findViewById(R.id.barcodeEdit);
            this.barcodeEdit.setOnKeyListener(new KeyHandler(this, 0));

            if (SettingsStore.usesProcedures()) {
                findViewById(R.id.trBarcode).setVisibility(View.GONE);

                findViewById(R.id.secondLayout).setVisibility(View.GONE);

                this.barcodeEdit.setVisibility(View.GONE);
            }

            this.dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
            this.dateEdit.setDataAndRefresh(this);
            loadPermanences();
            // Attached only after setDataAndRefresh and the first load, so nothing done during
            // setup goes through this listener.
            this.dateEdit.addTextChangedListener(new TextChangeHandler(this, 7));

        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }
    }

    public final void loadPermanences() {
        try {
            ListView permanenceList = (ListView) findViewById(R.id.permanenceList);

            // Each call builds a new adapter for the currently picked date and replaces the list's
            // previous one.
            DataListAdapter adapter = new DataListAdapter(this, permanenceList, this.dateEdit.getDate());
            permanenceList.setAdapter(adapter);


        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }
    }

}
