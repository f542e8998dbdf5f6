/*
 * Shows a list of renames, loaded in the background, with name and code fields. The add button and
 * the OK button go to SettingRenameClickListener with codes 0 and 1. A tap on a list item goes to
 * ItemClickDispatcher with code 18. Any failure during setup is logged and the screen closes
 * through errorSettingClose.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingRename extends BaseActivity2 {

    public ListView listView;
    public ArbDBEditText nameEditText, codeEditText;
    public ItemListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_rename);

        try {
            setLayoutColorAndLang();

            ImageView btnSave = findViewById(R.id.imgSave);
            btnSave.setOnClickListener(new BackOrRunClickListener(this, 0));

            ImageView btnAdd = findViewById(R.id.imgAdd);
            btnAdd.setOnClickListener(new SettingRenameClickListener(this, 0));

            TextView txtHead = findViewById(R.id.txtHead);
            txtHead.setText(getLang(R.string.acc_rename));
            txtHead.setOnClickListener(new NavClickListener(5));
            txtHead.setOnLongClickListener(new LongClickHandler2(this, 1));

            listView = findViewById(R.id.lstName);
            // The background load starts before the name and code fields are looked up.
            loadRenames();
            nameEditText = findViewById(R.id.edtName);
            codeEditText = findViewById(R.id.edtCode);

            ArbDbButton button = findViewById(R.id.btnOk);
            button.setOnClickListener(new SettingRenameClickListener(this, 1));
            listView.setOnItemClickListener(new ItemClickDispatcher(this, 18));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Shows an indeterminate progress dialog with an empty title and hands it, together with this
     * activity and task code 23, to BackgroundTaskRunner. Nothing in this method dismisses the
     * dialog.
     */
    public final void loadRenames() {
        ProgressDialog dialog = ProgressDialog.show(this, "",
                AppContext.getLang(R.string.loading_please_wait), true);
        BackgroundTaskRunner runner = new BackgroundTaskRunner(this, dialog, 23);
        runner.start();
    }
}
