/*
 * Handles the two buttons of the database entry dialog. Action 0 reads the name, server, path,
 * user, password and port fields and the database-type radio buttons, then passes them with the
 * row index to DatabaseListDialog.saveDatabase. Any other action closes the dialog without saving.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class EditSaveClickListener implements View.OnClickListener {

    public final int action;
    public final DatabaseListDialog owner;

    public EditSaveClickListener(DatabaseListDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {

            case 0: {
                DatabaseListDialog parent = this.owner;
                try {
                    parent.serverEdit.setText("");
                    // The row index comes from the clicked view's tag, which must hold an Integer.
                    // A missing or different tag throws, and the exception is logged as DB160
                    // without saving.
                    int index = (Integer)v.getTag();

                    ArbDBEditText nameEdit = parent.fieldDialog.findViewById(R.id.db_list_database_name);
                    ArbDBEditText serverEdit = parent.fieldDialog.findViewById(R.id.db_list_server_name);
                    ArbDBEditText databaseEdit = parent.fieldDialog.findViewById(R.id.db_list_database_path);
                    ArbDBEditText userEdit = parent.fieldDialog.findViewById(R.id.db_list_user_name);
                    ArbDBEditText passwordEdit = parent.fieldDialog.findViewById(R.id.db_list_password);
                    ArbDBEditText portEdit = parent.fieldDialog.findViewById(R.id.db_list_port);

                    RadioButton sqliteButton = parent.fieldDialog.findViewById(R.id.db_list_database_type_sqlite);
                    RadioButton mysqlButton = parent.fieldDialog.findViewById(R.id.db_list_database_type_mysql);
                    RadioButton mssqlButton = parent.fieldDialog.findViewById(R.id.db_list_database_type_mssql);
                    RadioButton cloudClientButton = parent.fieldDialog.findViewById(R.id.db_list_database_type_server);
                    RadioButton cloudServiceButton = parent.fieldDialog.findViewById(R.id.db_list_database_type_service);

                    // All texts are trimmed, so spaces around a value are not saved.
                    final String name = nameEdit.getText().toString().trim();
                    final String host = serverEdit.getText().toString().trim();
                    final String path = databaseEdit.getText().toString().trim();
                    final String userName = userEdit.getText().toString().trim();
                    final String password = passwordEdit.getText().toString().trim();
                    final String strPort = portEdit.getText().toString().trim();
                    final int port = ArbConvert.StrToInt(strPort);

                    // Type codes are SQLite 0, MySQL 4, MS SQL 1, cloud client 2 and cloud service
                    // 3. SQLite is tested first, and if no button is checked the type stays 0, the
                    // same as SQLite.
                    int type = 0;
                    if (!sqliteButton.isChecked()) {
                        if (mysqlButton.isChecked()) {
                            type = 4;
                        } else if (mssqlButton.isChecked()) {
                            type = 1;
                        } else if (cloudClientButton.isChecked()) {
                            type = 2;
                        } else if (cloudServiceButton.isChecked()) {
                            type = 3;
                        }
                    }

                    DatabaseListDialog.saveDatabase(parent, index, name, host, path, userName, password, type, port);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB160", ex);
                }
                return;
            }

            // Any action other than 0 dismisses fieldDialog, and unsaved input is dropped.
            default: {
                this.owner.fieldDialog.dismiss();
            }

        }
    }
}
