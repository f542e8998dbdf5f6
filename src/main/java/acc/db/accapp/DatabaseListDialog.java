package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Database management of the main menu: lists the databases of table db, opens the one chosen,
 * adds or edits one (fieldDialog) and hides one. It is shown when no database opens at the start,
 * after a database is closed, and from the help menu.
 */
public final class DatabaseListDialog {

    public AlignedDialog dialog;
    public AlignedDialog fieldDialog;
    public DatabaseListAdapter adapter;
    public ListView listView;
    /** Takes a shared connection text ("v2_" and the encrypted lines), cleared once it is saved. */
    public ArbDBEditText serverEdit;

    public DatabaseListDialog() {
    }

    /**
     * Shows the list with a message (the reason it is shown, may be empty); the first call builds
     * the dialog, later calls reload the rows into it.
     */
    public void showList(String message, boolean isNew) {
        AppMenuBase activity = AppContext.mainActivity;
        try {
            // The dialog and its listeners are built once; later calls reuse them unless isNew is
            // set.
            if (isNew || dialog == null) {
                dialog = new AlignedDialog(activity, R.layout.database_list_dialog, R.string.database_management);
                listView = (ListView) dialog.findViewById(R.id.listView);
                serverEdit = (ArbDBEditText) dialog.findViewById(R.id.editSql);
                Button deleteButton = (Button) dialog.findViewById(R.id.btnDelete);
                deleteButton.setOnClickListener(new DatabaseListClickListener(this, 1));
                ((Button) dialog.findViewById(R.id.btnAdd)).setOnClickListener(new DatabaseListClickListener(this, 0));
                ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new DatabaseListClickListener(this, 2));
                ((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new DatabaseListClickListener(this, 3));
                // The list cannot be dismissed by touch or back, so it is left only by opening a
                // database or by the button that quits.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            TextView messageView = (TextView) dialog.findViewById(R.id.textMessageError);
            messageView.setText(message);
            // An empty message hides the line; a null message throws, is logged as DB161 and the
            // list is not shown.
            messageView.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
            refresh(false);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB161", ex);
        }
    }

    /** Reloads the rows of table db; with open set, the selected database is opened as well. */
    public void refresh(boolean open) {
        try {
            // Each refresh builds a new adapter, so selectedPosition always comes from the freshly
            // read rows.
            adapter = new DatabaseListAdapter(AppContext.mainActivity, listView, this, (Button) dialog.findViewById(R.id.btnDelete));
            listView.setAdapter(adapter);
            if (open && adapter.selectedPosition != -1)
                select(adapter.selectedPosition);
        } catch (Exception ex) {
            ArbGlobal.addError("DB162", ex);
        }
    }

    /** A second click on the selected row opens its database. */
    public void refresh() {
        refresh(true);
    }

    /** Opens the database of the row: it becomes the selected one and the list closes. */
    public void select(int position) {
        try {
            DatabaseInfo item = adapter.items[position];
            // The position is saved before the open is tried, so it is kept even when opening
            // fails.
            SettingsStore.indexSelectDB = position;
            SettingsStore.saveSettings();
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(item.index);
            connection.type = item.sqlType;
            connection.text = item.text;
            connection.server = item.server;
            connection.username = item.username;
            connection.password = item.password;
            connection.port = item.port;
            // SQLite2 and ClientSQL connections get no database name; the other types take it from
            // the row.
            if (item.sqlType != ArbSQLClass.TypeSQL.SQLite2 && item.sqlType != ArbSQLClass.TypeSQL.ClientSQL)
                connection.database = item.database;
            if (item.sqlType == ArbSQLClass.TypeSQL.ClientSQL && connection.port == 0)
                connection.port = SettingsStore.getBuildNumber();
            // The list closes before the open is tried.
            dialog.dismiss();
            AppContext.mainActivity.openDB(connection);
        } catch (Exception ex) {
            ArbGlobal.addError("DB047", ex);
        }
    }

    /** Opens the field dialog of a new database, empty or filled from a shared connection. */
    public void showFields(DatabaseInfo item) {
        AppMenuBase activity = AppContext.mainActivity;
        try {
            fieldDialog = new AlignedDialog(activity, R.layout.database_edit_dialog, R.string.database_management);
            Button saveButton = (Button) fieldDialog.findViewById(R.id.btnSave);
            // The tag passes the row index to the save handler; -1 makes it insert a new row.
            saveButton.setTag(item == null ? -1 : item.index);
            saveButton.setOnClickListener(new EditSaveClickListener(this, 0));
            ((Button) fieldDialog.findViewById(R.id.btnCancel)).setOnClickListener(new EditSaveClickListener(this, 1));
            RadioButton sqliteButton = fieldDialog.findViewById(R.id.db_list_database_type_sqlite);
            // A new database starts as SQLite; an item then checks the button of its own type.
            sqliteButton.setChecked(true);
            if (item != null) {
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_database_name)).setText(item.text);
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_server_name)).setText(item.server);
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_database_path)).setText(item.database);
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_user_name)).setText(item.username);
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_password)).setText(item.password);
                ((ArbDBEditText) fieldDialog.findViewById(R.id.db_list_port)).setText(item.port == 0 ? "" : Integer.toString(item.port));
                sqliteButton.setChecked(item.sqlType == ArbSQLClass.TypeSQL.SQLite2);
                ((RadioButton) fieldDialog.findViewById(R.id.db_list_database_type_mysql)).setChecked(item.sqlType == ArbSQLClass.TypeSQL.MySQL);
                ((RadioButton) fieldDialog.findViewById(R.id.db_list_database_type_mssql)).setChecked(item.sqlType == ArbSQLClass.TypeSQL.MSSQL);
                ((RadioButton) fieldDialog.findViewById(R.id.db_list_database_type_server)).setChecked(item.sqlType == ArbSQLClass.TypeSQL.ClientSQL);
                ((RadioButton) fieldDialog.findViewById(R.id.db_list_database_type_service)).setChecked(item.sqlType == ArbSQLClass.TypeSQL.Web);
            }
            fieldDialog.setCanceledOnTouchOutside(false);
            fieldDialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB164", ex);
        }
    }

    /**
     * Saves the fields of the dialog into table db: index -1 adds a row with the next Number,
     * another index updates the row with Number index + 1. type is the dialog's code: 0 SQLite,
     * 1 MSSQL, 2 another device (ClientSQL), 3 the web service, 4 MySQL; the table keeps 0 SQLite,
     * 1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL. The password is stored encrypted.
     */
    public static void saveDatabase(DatabaseListDialog parent, int index, String name, String host, String path,
                                    String userName, String password, int type, int port) {
        try {
            int dbType;
            // Example: dialog code 4 (MySQL) is stored as 1. Unknown codes fall back to 0, SQLite.
            if (type == 4)
                dbType = 1;
            else if (type == 1)
                dbType = 2;
            else if (type == 3)
                dbType = 3;
            else if (type == 2)
                dbType = 4;
            else
                dbType = 0;

            // A server database cannot be opened without its server, database and user.
            if ((dbType == 1 || dbType == 2) && (host.equals("") || path.equals("") || userName.equals(""))) {
                AppContext.showMessage(R.string.HintNotEmpty);
                return;
            }

            ArbDbStatement stat;
            if (index == -1) {
                // Next Number = largest Number + 1; an empty name takes the default text of the
                // connection at index Number − 1.
                int number = AppContext.connectionsDb.getValueMax("db", "Number", "") + 1;
                if (name.equals(""))
                    name = new ArbSQLClass.TConnection(number - 1).text;
                stat = AppContext.connectionsDb.compileStatement(" insert into db "
                        + " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) values "
                        + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                stat.bindInt(1, number);
                stat.bindStr(2, name);
                stat.bindStr(3, host);
                stat.bindStr(4, path);
                stat.bindStr(5, userName);
                // Only the encrypted password is stored; DatabaseInfo holds it plain.
                stat.bindStr(6, ArbSQLGlobal.encrypt(password));
                stat.bindStr(7, AppContext.getDateNow());
                stat.bindInt(8, dbType);
                stat.bindInt(9, port);
                // New rows are stored with IsView 1, so they appear in the list.
                stat.bindInt(10, 1);
                stat.bindStr(11, ArbSQLGlobal.newGuid());
                stat.executeInsert();
            } else {
                // An update leaves IsView and GUID as they were.
                stat = AppContext.connectionsDb.compileStatement(" update db set "
                        + " Text = ?, Server = ?, [Database] = ?, Username = ?, Password = ?, Date = ?, Type = ?, Port = ? "
                        + " where Number = ? ");
                stat.bindStr(1, name);
                stat.bindStr(2, host);
                stat.bindStr(3, path);
                stat.bindStr(4, userName);
                stat.bindStr(5, ArbSQLGlobal.encrypt(password));
                stat.bindStr(6, AppContext.getDateNow());
                stat.bindInt(7, dbType);
                stat.bindInt(8, port);
                // Number = index + 1 matches DatabaseInfo.index = Number − 1.
                stat.bindInt(9, index + 1);
                stat.executeUpdate();
            }
            parent.fieldDialog.dismiss();
            // Refreshes without opening, so the saved database is not opened by saving it.
            parent.refresh(false);
        } catch (Exception ex) {
            ArbGlobal.addError("DB160", ex);
        }
    }

    /**
     * Reads a connection shared by another device: the text after the prefix is decrypted with
     * the password the user typed, and its lines (name, server, database, user, password, port,
     * type) fill the field dialog of a new database.
     */
    public void decryptConfig(String text, String password, String prefix) {
        try {
            // The pasted text must carry the prefix before decrypting; otherwise the password
            // message is shown.
            if (!text.startsWith(prefix)) {
                AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_meg_sure_password);
                return;
            }
            String plain = new ArbAES().decrypt(text.substring(prefix.length()), password);
            // The decrypted text must start with the prefix again, which tells a wrong password
            // from a right one.
            if (plain == null || !plain.startsWith(prefix)) {
                AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_meg_sure_password);
                return;
            }
            // The -1 limit keeps empty trailing lines, so every value stays at its line position;
            // lines that are missing give empty text or 0.
            String[] lines = plain.substring(prefix.length()).split("\n", -1);
            DatabaseInfo item = new DatabaseInfo();
            item.index = -1;
            item.text = lines.length > 0 ? lines[0].trim() : "";
            item.server = lines.length > 1 ? lines[1].trim() : "";
            item.database = lines.length > 2 ? lines[2].trim() : "";
            item.username = lines.length > 3 ? lines[3].trim() : "";
            item.password = lines.length > 4 ? lines[4].trim() : "";
            item.port = lines.length > 5 ? ArbConvert.StrToInt(lines[5].trim()) : 0;
            int type = lines.length > 6 ? ArbConvert.StrToInt(lines[6].trim()) : 0;
            // The shared text uses the table's type codes (1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL),
            // not the dialog's; any other code keeps SQLite2.
            if (type == 1)
                item.sqlType = ArbSQLClass.TypeSQL.MySQL;
            else if (type == 2)
                item.sqlType = ArbSQLClass.TypeSQL.MSSQL;
            else if (type == 3)
                item.sqlType = ArbSQLClass.TypeSQL.Web;
            else if (type == 4)
                item.sqlType = ArbSQLClass.TypeSQL.ClientSQL;
            showFields(item);
        } catch (Exception ex) {
            ArbGlobal.addError("DB165", ex);
            // Any failure, bad cipher text included, shows the same password message.
            AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_meg_sure_password);
        }
    }

    /** Asks for the password of a pasted shared connection, then reads it (decryptConfig). */
    public void askPassword() {
        String text = serverEdit.getText().toString().trim();
        // Empty text returns with no message.
        if (text.equals(""))
            return;
        EditText passwordEdit = new EditText(AppContext.mainActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.mainActivity);
        builder.setMessage(AppContext.getLang(R.string.password));
        builder.setView(passwordEdit);
        builder.setPositiveButton(AppContext.getLang(R.string.acc_ok), new DialogClickHandler(this, passwordEdit, text));
        // A null listener only closes the question.
        builder.setNegativeButton(AppContext.getLang(R.string.cancel), null);
        builder.create().show();
    }
}
