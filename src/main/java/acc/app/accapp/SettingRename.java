/*
 * Screen for maintaining the Translation table, which pairs an origin name with a replacement
 * value. loadTree builds a TranslationAdapter on a background thread behind a progress dialog,
 * then attaches it to the list on the UI thread. Tapping a row copies its name and value into the
 * two edits. The add button replaces any row with the same name, inserts the new pair and reloads
 * the list, and the refresh icon simply reloads.
 */
package acc.app.accapp;

import a.TranslationAdapter;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class SettingRename extends AccBaseActivity {

    public TranslationAdapter translationAdapter;

    public ListView treeList;

    public ArbDBEditText originEdit, contrastEdit;




    /**
     * The adapter is built off the UI thread and attached through runOnUiThread. The finally block
     * cancels the dialog whether or not construction threw, and a failure leaves the previously
     * attached adapter in the list.
     */
    public final void loadTree() {

        final ProgressDialog pd = ProgressDialog.show(this, "", AppContext.getLangText(R.string.loading_please_wait), true);

        Thread tree = new Thread() {

            @Override
            public void run() {
                try {
                    translationAdapter = new TranslationAdapter(SettingRename.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            treeList.setAdapter(translationAdapter);
                        }
                    });
                } catch (Exception e) {
                    ArbGlobal.addError("Acc346", e);
                } finally {
                    pd.cancel();
                }
            }
        };
        tree.start();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_rename);

        try {

            setLayoutColorAndLang();

            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new RefreshClick());
            TextView textTitle = ((TextView) findViewById(R.id.textTitle));
            textTitle.setText(getLang(R.string.acc_rename));
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            treeList = findViewById(R.id.listTree);

            // The field translationAdapter is assigned only when the background thread finishes,
            // so the item click handler set up below reads whatever adapter is current at tap
            // time.
            loadTree();

            originEdit = findViewById(R.id.editOrigin);
            contrastEdit = findViewById(R.id.editContrast);

            ((ArbDbButton) findViewById(R.id.butAdd)).setOnClickListener(new AddTranslationClick());

            treeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // selectedIndex is set before refresh so the redraw can mark the tapped
                        // row. The value is cast to String, so a value of another type lands in
                        // the catch and is logged.
                        translationAdapter.selectedIndex = position;
                        originEdit.setText(translationAdapter.items[position].name);
                        contrastEdit.setText((String) translationAdapter.items[position].value);
                        translationAdapter.refresh();

                    } catch (Exception e) {
                        ArbGlobal.addError("Acc346", e);
                    }
                }
            });

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    public final class RefreshClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            loadTree();
        }
    }



    public final class AddTranslationClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {

                String origin = originEdit.getStr();
                String contrast = contrastEdit.getStr();

                // Both edits must be non-empty for anything to be written; otherwise the edits are
                // still cleared and the list reloaded. Deleting by Name first keeps at most one
                // row per origin, so re-adding an existing origin overwrites its value.
                if (!origin.equals("") && !contrast.equals("")) {

                    // quotes are doubled so the name stays inside the SQL literal
                    AppContext.getDb().execSQL("delete from Translation where Name = '" + origin.replace("'", "''") + "'");

                    // The new Number is one above the current maximum, so a maximum of 41 gives
                    // 42. The row also gets a fresh GUID, the current date and time, and
                    // AppContext.userGuid.
                    int number = AppContext.getMaxNumber("Translation") + 1;
                    ArbDbStatement statement = AppContext.getDb().compileStatement(" insert into Translation  (Number, GUID, Name, Value,ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?) ");
                    statement.bindInt(1, number);
                    statement.bindGuid(2, ArbSQLGlobal.newGuid());
                    statement.bindStr(3, origin);
                    statement.bindStr(4, contrast);
                    statement.bindDateTime(5, AppContext.getDateTimeNow());
                    statement.bindGuid(6, AppContext.userGuid);
                    statement.executeInsert();
                }

                originEdit.clearText();
                contrastEdit.clearText();

                loadTree();
            } catch (Exception e) {
                ArbGlobal.addError("Acc346", e);
            }
        }
    }



}
