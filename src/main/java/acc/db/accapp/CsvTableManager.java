/*
 * Moves table rows between the database and delimited text files. exportTable and
 * createTemplateFile write prefix+table.csv under the external directory, taking their column list
 * from getColumnNames, so the Number column is left out. importTable and importTableFrom turn that
 * list into ValueHolder2 fields and hand them to importCsv, which reads the whole file, joins rows
 * split across lines, maps header names to fields, compiles one insert and generates GUID, Code,
 * IsView and Number values. importPermanences is a separate reader for employee code and date
 * pairs. The database handle, file prefix and clearOnImport flag are shared state and should be
 * set before any of these calls.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * CSV export/import for database tables.
 */
public final class CsvTableManager {
    /**
     * Used for schema lookups, queries, deletes and compiled inserts; importPermanences also runs
     * its lookups through AppContext.getDb().
     */
    public final ArbDbSQL db;
    /**
     * Used both as the folder name passed to createFolder and as the start of every default file
     * name. For example, prefix "acc" and table Units give accUnits.csv.
     */
    public final String filePrefix;
    /**
     * When true, importCsv deletes every row of the target table just before compiling the insert
     * for the first data line, so the file replaces the table contents instead of adding to them.
     */
    public boolean clearOnImport = false;

    /** @param dbPrefix prefix prepended to the CSV file names */
    public CsvTableManager(ArbDbSQL database, String dbPrefix) {
        db = database;
        filePrefix = dbPrefix;
    }

    /**
     * Picks comma if the line holds any comma, otherwise tab if it holds any tab, otherwise comma.
     * For example, "Code\tName" yields tab and "Code;Name" yields comma. Both importers call it on
     * the header line only and use the result for every later row.
     */
    public static String detectDelimiter(String line) {
        int count = 0;
        for (int i = 0; i < line.length() - 1; i++)
            if (line.substring(i, i + 1).equals(",")) count++;
        if (count != 0) return ",";

        count = 0;
        for (int i = 0; i < line.length() - 1; i++)
            if (line.substring(i, i + 1).equals("\t")) count++;
        if (count != 0) return "\t";

        // A line with neither character falls back to comma, so a single-column header still
        // parses as one field.
        return ",";
    }

    // ======================================================================
    //  fillNullColumns
    //  Replaces NULL values with a default value for each column type.
    // ======================================================================

    public final void fillNullColumns(String tbName) {
        // Runs one UPDATE per column, so NULLs in any column, such as columns importCsv never
        // bound, get a type default. Everything sits in one try, so a failing UPDATE skips the
        // remaining columns.
        try {
            ArbGlobal.addMes("correctTable: " + tbName);
            ArbSQLClass.FieldTable[] tb_fields = db.getFieldTable(tbName);
            for (int i = 0; i < tb_fields.length; i++) {
                String field_name = tb_fields[i].Name;
                // Text columns and any type not tested below get an empty quoted string. Integer,
                // Double and Boolean columns get 0, DateTime gets the current time, and GUID gets
                // a fixed GUID literal.
                String field_value = "''";
                if (tb_fields[i].Type == ArbSQLClass.TypeField.Integer || tb_fields[i].Type == ArbSQLClass.TypeField.Double
                        || tb_fields[i].Type == ArbSQLClass.TypeField.Boolean)
                    field_value = "0";
                else if (tb_fields[i].Type == ArbSQLClass.TypeField.DateTime)
                    field_value = "'" + AppContext.getDateTimeNow() + "'";
                else if (tb_fields[i].Type == ArbSQLClass.TypeField.GUID)
                    field_value = "'00000000-0000-0000-0000-000000000000'";

                // Only rows where that column IS NULL are changed, so existing values stay. The
                // DateTime default is read again for each column in the loop.
                db.execSQL(" update " + tbName + " set " + field_name + " = " + field_value
                        + " where " + field_name + " IS NULL ");
            }
        } catch (Exception ex) {
            ArbGlobal.addError("", ex);
        }
    }

    // ======================================================================
    //  createTemplateFile
    //  Creates a CSV file with column headers only.
    // ======================================================================

    public final void createTemplateFile(String tbName) {
        // Writes only the header row the importer expects: the column names without Number, each
        // followed by a comma, then a newline.
        String[] f_name = getColumnNames(tbName);
        // Each name is wrapped in a ValueHolder2; its value field is read back below as the header
        // text.
        ValueHolder2[] columns = new ValueHolder2[f_name.length];
        try {
            for (int i = 0; i < f_name.length; i++)
                columns[i] = new ValueHolder2(f_name[i]);
        } catch (Exception ex) {
            ArbGlobal.addError("", ex);
        }

        String prefix = filePrefix;
        int msgId = 0;
        try {
            String filename = prefix + tbName + ".csv";
            // Nothing is written without storage write access; the user then sees the
            // no-permission message.
            if (AccountUtils.canWriteStorage()) {
                File destDir = AccountUtils.getExternalDir();
                AccountUtils.createFolder(destDir, prefix);
                File f = new File(destDir, filename);
                // An existing file is never overwritten; the user gets the file-exists message
                // instead.
                if (f.exists()) {
                    msgId = R.string.file_exist;
                } else {
                    destDir = AccountUtils.getExternalDir();
                    f = new File(destDir, filename);
                    FileOutputStream fileOutPutStream = new FileOutputStream(f);
                    byte[] bytes = new byte[]{};
                    fileOutPutStream.write(bytes);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutPutStream,
                            Charset.forName("UTF-8").newEncoder());
                    for (int i = 0; i < f_name.length; i++) {
                        // Every name is followed by a delimiter, so columns Code and Name give
                        // "Code,Name," with two commas. importCsv then requires that same count on
                        // every data line.
                        writer.append((String) columns[i].value);
                        writer.append(",");
                    }
                    writer.append("\n");
                    writer.flush();
                    writer.close();
                    msgId = R.string.export_export;
                }
            } else {
                msgId = R.string.no_permission_access;
            }
            // One message is shown for whichever branch set msgId.
            AppContext.showMessage(msgId);

        } catch (Exception e) {

        }
    }

    // ======================================================================
    //  exportTable
    //  Exports table data to a CSV file.
    // ======================================================================

    public final void exportTable(String tbName) {

        // The column list comes from getColumnNames, so Number is never exported and importCsv
        // assigns fresh numbers when the file is read back.
        String[] f_name = getColumnNames(tbName);
        ValueHolder2[] columns = new ValueHolder2[f_name.length];
        try {
            for (int i = 0; i < f_name.length; i++)
                columns[i] = new ValueHolder2(f_name[i]);
        } catch (Exception ex) {
            ArbGlobal.addError("", ex);
        }

        String prefix = filePrefix;
        int msgId = 0;
        try {
            String filename = prefix + tbName + ".csv";

            if (AccountUtils.canWriteStorage()) {
                File destDir = AccountUtils.getExternalDir();
                AccountUtils.createFolder(destDir, prefix);
                File f = new File(destDir, filename);
                // Refuses to overwrite an existing export and returns after showing the message.
                if (f.exists()) {
                    msgId = R.string.file_exist;
                    AppContext.showMessage(msgId);
                    return;
                } else {
                    destDir = AccountUtils.getExternalDir();
                    f = new File(destDir, filename);
                    FileOutputStream fileOutPutStream = new FileOutputStream(f);
                    byte[] bytes = new byte[]{};
                    fileOutPutStream.write(bytes);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutPutStream,
                            Charset.forName("UTF-8").newEncoder());
                    // fieldNames collects the comma-separated select list in the same order as the
                    // header row is written. This keeps column i of every exported record under
                    // header i.
                    String fieldNames = "";
                    for (int i = 0; i < f_name.length; i++) {
                        if (!fieldNames.equals(""))
                            fieldNames += ", ";
                        fieldNames += (String) columns[i].value;
                        writer.append((String) columns[i].value);
                        writer.append(",");
                    }

                    // Selects exactly the columns listed in the header, in the same order.
                    String m_sql = " SELECT " + fieldNames + " from " + tbName;
                    ArbDbCursor cursor = null;

                    try {
                        cursor = db.rawQuery(m_sql);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Each record starts with a newline, so the header line ends where the
                            // first record begins. The newline written after the loop ends the
                            // last record.
                            writer.append("\n");
                            for (int i = 0; i < f_name.length; i++) {
                                if (!fieldNames.equals(""))
                                    fieldNames += ", ";
                                fieldNames += (String) columns[i].value;
                                // Each value is read by column name and passed through
                                // ArbGlobal.currectString; importCsv passes values through
                                // ArbGlobal.restoreCurrect before binding. Every value is followed
                                // by a comma, giving each row the header's delimiter count.
                                String v = ArbGlobal.currectString(cursor.getStr((String) columns[i].value));
                                writer.append(v);
                                writer.append(",");
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        // The cursor is closed even if a read or write throws; the outer catch
                        // then shows the creation-error message.
                        if (cursor != null) cursor.close();
                    }

                    writer.append("\n");
                    writer.flush();
                    writer.close();
                    // The success message is shown only after the writer is flushed and closed.
                    msgId = R.string.export_complete_APP;
                }
            } else {
                msgId = R.string.no_permission_access;
                AppContext.showMessage(msgId);
                return;
            }
            AppContext.showMessage(msgId);

        } catch (Exception e) {
            // Any failure in file creation, querying or writing ends here with the
            // export-creation-error message.
            ArbGlobal.addError("", e);
            msgId = R.string.export_Creation_Error;
            AppContext.showMessage(msgId);
        }
    }

    // ======================================================================
    //  getColumnNames
    //  Column names of the table without the Number column.
    // ======================================================================

    public final String[] getColumnNames(String tbName) {
        // Skips the Number column without regard to case. For example, fields Number, Code and
        // Name give {Code, Name}.
        try {
            // The scratch array holds up to 150 names. A table with more makes the store throw,
            // and the catch turns that into a null result.
            String[] arrColumnName = new String[150];
            int index = -1;
            ArbSQLClass.FieldTable[] fields = db.getFieldTable(tbName);
            for (int i = 0; i < fields.length; i++) {
                String f_name = fields[i].Name;
                if (f_name.toUpperCase().equals("NUMBER"))
                    continue;
                index++;
                arrColumnName[index] = f_name;
            }
            // index held the last filled slot, so adding one turns it into the count used to size
            // the result.
            index++;
            String[] columnNames = new String[index];
            for (int i = 0; i < index; i++) {
                columnNames[i] = arrColumnName[i];
            }
            return columnNames;
        } catch (Exception ex) {
            ArbGlobal.addError("", ex);
            // Returns null after logging; callers read the length of the result directly.
            return null;
        }
    }

    // ======================================================================
    //  importPermanences
    //  Special import for Permanences table with employee/date logic.
    // ======================================================================

    public final void importPermanences(BaseActivity2 parentActivity, String filepath) {
        // An empty path means no file was chosen, so the method does nothing.
        if (filepath.equals("")) return;

        String mes = "";
        int row_number;
        FileInputStream fis;
        BufferedReader reader;
        try {
            // Current highest Number in Permanences. Each inserted row takes the next value; for
            // example, a maximum of 120 gives 121, 122 and so on.
            row_number = AppContext.getDb().getValueMax("Permanences", "Number", "");

            if (!AccountUtils.canWriteStorage()) {
                // storage not accessible
                AppContext.showMessage(R.string.mes_permanences_imported);
                return;
            }
            AccountUtils.getExternalDir();
            File f = new File(filepath);
            // A missing file returns without any message.
            if (!f.exists()) return;

            fis = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
        } catch (Exception e) {
            AppContext.showMessageText("There is an error in the file");
            ArbGlobal.addError("", e);
            return;
        }

        try {
            // The whole file is buffered line by line so the repair pass below can join and shift
            // lines in place. The array has room for 200000 lines; reading more throws into the
            // outer catch.
            String[] arrLine = new String[200000];
            int index = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                index++;
                arrLine[index] = line;
            }

            // Lines with fewer delimiters than the first line are joined with the next line
            int CountComma = 0;
            int i = 0;
            String comma = ",";
            int numErrorLine = 0;
            int msgId = 0;
            // The header's delimiter count is the reference for every later line. A shorter line
            // is joined with the next line, later lines shift up one slot, and i-- makes the
            // merged line be checked again. For example, with header "Code,Date," (2 commas),
            // "E1," joined with "D1," gives "E1,D1," and passes.
            while (i <= index) {
                int countComma = 0;
                String cur_line = arrLine[i];
                if (i == 0) {
                    // Only the first line sets the delimiter and the reference count; it is not
                    // checked against itself.
                    comma = detectDelimiter(cur_line);
                    for (int k = 0; k < cur_line.length() - 1; k++)
                        if (cur_line.substring(k, k + 1).equals(comma))
                            CountComma++;
                    ArbGlobal.addMes("comma: %" + comma + "%");
                    ArbGlobal.addMes("CountComma: " + Integer.toString(CountComma));
                    i++;
                    continue;
                }

                for (int k = 0; k < cur_line.length() - 1; k++)
                    if (cur_line.substring(k, k + 1).equals(comma))
                        countComma++;

                if (countComma < CountComma) {
                    ArbGlobal.addMes("" + Integer.toString(i));
                    ArbGlobal.addMes("countComma: " + Integer.toString(CountComma));
                    ArbGlobal.addMes("" + Integer.toString(countComma));
                    ArbGlobal.addMes("" + cur_line);
                    arrLine[i] += arrLine[i + 1];
                    for (int j = i + 1; j < index; j++)
                        arrLine[j] = arrLine[j + 1];
                    index--;
                    i--;
                    numErrorLine++;
                    // More than 50 joins in a row without a line passing aborts with the
                    // file-error message. numErrorLine resets on every line whose count matches.
                    if (numErrorLine > 50) {
                        msgId = R.string.import_file_error;
                        AppContext.showMessage(msgId);
                        fis.close();
                        reader.close();
                        return;
                    }
                } else {
                    // Joining cannot shorten a line, so a line with more delimiters than the
                    // header stops the import at once.
                    if (countComma > CountComma) {
                        ArbGlobal.addMes("" + Integer.toString(i));
                        ArbGlobal.addMes("" + Integer.toString(countComma));
                        ArbGlobal.addMes("" + cur_line);
                        msgId = R.string.import_file_error;
                        AppContext.showMessage(msgId);
                        fis.close();
                        reader.close();
                        return;
                    }
                    numErrorLine = 0;
                }
                i++;
            }

            int countInsert = 0;
            int k = -1;
            ArbDbStatement insertStatement = null;
            String emp_code = "";
            String per_date = "";

            for (i = 0; i <= index; i++) {
                String cur_line = arrLine[i];
                k++;
                if (k == 0) {
                    // The statement is compiled once, on the first pass, and reused with fresh
                    // bindings for each line.
                    insertStatement = db.compileStatement(" insert into Permanences " +
                            " (Number, Code, Name, LatinName, GUID, Date, DateTime, EmployeeGUID, Notes, IsView, ModifiedDate, UserGUID) " +
                            " values " +
                            " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                }

                int kFieldValue = -1;
                try {
                    // The first value is the employee code, the second the date
                    while (cur_line.indexOf(comma) >= 0 || !cur_line.equals("")) {
                        String cur_val;
                        String rest;
                        if (cur_line.indexOf(comma) >= 0) {
                            if (cur_line.indexOf(comma) == 0) {
                                cur_val = "";
                                rest = cur_line.substring(1, cur_line.length());
                            } else {
                                int lPos = cur_line.indexOf(comma);
                                cur_val = cur_line.substring(0, lPos).trim();
                                rest = cur_line.substring(lPos + 1, cur_line.length());
                            }
                        } else {
                            cur_val = cur_line;
                            rest = "";
                        }

                        kFieldValue++;
                        if (kFieldValue == 0) {
                            emp_code = cur_val;
                        }
                        if (kFieldValue == 1) {
                            per_date = cur_val;
                        }
                        cur_line = rest;
                    }

                    // The employee is looked up by Code, with single quotes doubled for the SQL
                    // literal. An empty GUID means no employee has that code.
                    String employee_guid = AppContext.getDb().getValueGuid("Employees",
                            "GUID", "Code = '" + emp_code.replace("'", "''") + "'");
                    if (!employee_guid.equals("")) {
                        String scr = "EmployeeGUID = '" + employee_guid + "' and DateTime = '"
                                + per_date.replace("'", "''") + "'";
                        // A row is inserted only if none exists for this employee at this exact
                        // DateTime text. Importing the same file twice therefore adds nothing the
                        // second time.
                        if (AppContext.getDb().getCount("Permanences", scr) == 0) {
                            countInsert++;
                            row_number++;

                            // Binding follows the column list: Number as an int, then Code, Name
                            // and LatinName all set to that number's text. Then come a new GUID,
                            // the date part from AccountUtils.toDateOnly, the full date-time text,
                            // the employee GUID, empty Notes, IsView true, the current time and
                            // the current user.
                            int kParam = 1;
                            insertStatement.bindInt(kParam++, row_number);
                            String pro_number = Integer.toString(row_number);
                            insertStatement.bindStr(kParam++, pro_number);
                            pro_number = Integer.toString(row_number);
                            insertStatement.bindStr(kParam++, pro_number);
                            pro_number = Integer.toString(row_number);
                            insertStatement.bindStr(kParam++, pro_number);
                            String cur_guid = ArbSQLGlobal.newGuid();
                            insertStatement.bindGuid(kParam++, cur_guid);
                            insertStatement.bindDate(kParam++, AccountUtils.toDateOnly(per_date));
                            insertStatement.bindDateTime(kParam++, per_date);
                            insertStatement.bindGuid(kParam++, employee_guid);
                            insertStatement.bindStr(kParam++, "");
                            insertStatement.bindBool(kParam++, true);
                            insertStatement.bindDateTime(kParam++, AppContext.getDateTimeNow());
                            insertStatement.bindGuid(kParam++, AppContext.userGuid);

                            insertStatement.executeInsert();

                        }
                    } else {
                        // Codes with no matching employee are collected into mes, one per line.
                        // mes is shown in an ActivationHelper dialog when the method ends.
                        String temp_ss = "\n" + emp_code + "\n";
                        if (mes.indexOf(temp_ss) < 0)
                            mes += emp_code + "\n";
                    }
                } catch (Exception ex) {
                    // A failure on any line stops the import there. Rows already inserted stay,
                    // and the codes collected so far are still shown.
                    AppContext.showMessage(R.string.error_value);
                    ArbGlobal.addError("", ex);
                    fis.close();
                    reader.close();
                    if (!mes.equals("")) {
                        new ActivationHelper(parentActivity,
                                AppContext.getLang(R.string.personnel_without_code),
                                mes, true);
                    }
                    return;
                }
            }

            // The completion message with the row count appears only when at least one row was
            // added.
            if (countInsert != 0) {

                ArbGlobal.addMes("countInsert: " + Integer.toString(countInsert));
                AppContext.showMessageText(AppContext.getLang(R.string.import_complete) + " "
                        + AppContext.getLang(R.string.records) + ": " + Integer.toString(countInsert));
            }
            fis.close();
            reader.close();
        } catch (Exception e) {
            // If closing also fails, the close error is logged in place of the original one.
            Exception error = e;
            try {
                fis.close();
                reader.close();
            } catch (Exception e2) {
                error = e2;
            }
            AppContext.showMessageText("There is an error in the file");
            ArbGlobal.addError("", error);
        }
        // Unknown employee codes are reported after a normal finish and also after an outer
        // failure.
        if (!mes.equals("")) {
            new ActivationHelper(parentActivity,
                    AppContext.getLang(R.string.personnel_without_code),
                    mes, true);
        }
    }

    // ======================================================================
    //  importTableFrom / importTable
    // ======================================================================

    public final void importTableFrom(String tbName, String filepathIn, boolean getFromAssets) {

        // Column names without Number become the fields importCsv matches against the header. A
        // null result makes the length read below throw into this method's catch.
        String[] f_name = getColumnNames(tbName);

        try {
            ValueHolder2[] arrFFields = new ValueHolder2[f_name.length];
            for (int i = 0; i < f_name.length; i++)
                arrFFields[i] = new ValueHolder2(f_name[i]);

            // importCsv records each field's header position inside these ValueHolder2 objects as
            // it reads the header.
            importCsv(getFromAssets, tbName, arrFFields, filepathIn);

        } catch (Exception ex) {
            ArbGlobal.addError("", ex);
        }
    }

    public final void importTable(String tbName, boolean getFromAssets) {
        // An empty path selects the default file prefix+tbName.csv under the external directory,
        // or tables/tbName.csv in the app assets when getFromAssets is true.
        importTableFrom(tbName, "", getFromAssets);
    }

    // ======================================================================
    //  importCsv
    //  Reads a CSV file (or an asset) and inserts its rows into the table.
    // ======================================================================


    public final boolean importCsv(boolean getFromAssets, String tbName, ValueHolder2[] arrFFields, String filepathIn) {

        String prefix = filePrefix;
        // For these document tables the insert never generates Code or IsView values, even when
        // the file lacks those columns.
        boolean repeat_no = false;
        if (tbName.equals("Bills") || tbName.equals("BillItems") || tbName.equals("EntryBonds")
                || tbName.equals("EntryBondsItems") || tbName.equals("Bonds") || tbName.equals("Pos")
                || tbName.equals("PosItems") || tbName.equals("UserPower"))
            repeat_no = true;

        InputStream fis;
        BufferedReader reader;

        try {
            // Storage permission and file existence are checked only when reading from disk; asset
            // imports skip both checks.
            if (!AccountUtils.canWriteStorage() && !getFromAssets) {
                // storage not accessible
                showMessage(R.string.mes_permanences_imported);
                ArbGlobal.addMes("importTable: 05");
                return false;
            }
            File destDir = AccountUtils.getExternalDir();
            File f;
            // The default location is prefix+tbName.csv under the external directory; a given path
            // is used as is.
            if (filepathIn.equals("")) {
                AccountUtils.createFolder(destDir, prefix);
                String filename = prefix + tbName + ".csv";
                f = new File(destDir, filename);
            } else {
                f = new File(filepathIn);
            }
            if (!f.exists() && !getFromAssets) {
                AppContext.showMessageText("File not found :" + tbName);
                ArbGlobal.addMes("importTable: 05");
                return false;
            }

            InputStreamReader isr;
            // Assets are always read from tables/tbName.csv, whatever path was given. fis stays
            // null in that case, which is why every close below is guarded by !getFromAssets.
            if (getFromAssets) {
                ArbGlobal.addMes("importTable: tables/" + tbName + ".csv");
                isr = new InputStreamReader(AppContext.context.getAssets().open("tables/" + tbName + ".csv"));
                fis = null;
            } else {
                fis = new FileInputStream(f);
                isr = new InputStreamReader(fis);
            }

            reader = new BufferedReader(isr);
        } catch (Exception e) {
            AppContext.showMessageText("There is an error in the file");
            ArbGlobal.addError("", e);
            return false;
        }

        try {
            // Uses the same buffering and delimiter-count repair as importPermanences: short lines
            // are joined with the next, long lines abort, and more than 50 joins in a row abort.
            String[] arrLine = new String[200000];
            int index = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                index++;
                arrLine[index] = line;
            }

            // Lines with fewer delimiters than the first line are joined with the next line
            int CountComma = 0;
            int i = 0;
            String comma = ",";
            int numErrorLine = 0;
            int msgId = 0;
            while (i <= index) {
                int countComma = 0;
                String cur_line = arrLine[i];
                if (i == 0) {
                    comma = detectDelimiter(cur_line);
                    for (int k = 0; k < cur_line.length() - 1; k++)
                        if (cur_line.substring(k, k + 1).equals(comma))
                            CountComma++;
                    i++;
                    continue;
                }

                for (int k = 0; k < cur_line.length() - 1; k++)
                    if (cur_line.substring(k, k + 1).equals(comma))
                        countComma++;

                if (countComma < CountComma) {
                    ArbGlobal.addMes("" + Integer.toString(i));
                    ArbGlobal.addMes("countComma: " + Integer.toString(CountComma));
                    ArbGlobal.addMes("" + Integer.toString(countComma));
                    ArbGlobal.addMes("" + cur_line);
                    arrLine[i] += arrLine[i + 1];
                    for (int j = i + 1; j < index; j++)
                        arrLine[j] = arrLine[j + 1];
                    index--;
                    i--;
                    numErrorLine++;
                    if (numErrorLine > 50) {
                        msgId = R.string.import_file_error;
                        showMessage(msgId);
                        if (!getFromAssets)
                            fis.close();
                        reader.close();
                        return false;
                    }
                } else {
                    if (countComma > CountComma) {
                        ArbGlobal.addMes("" + Integer.toString(i));
                        ArbGlobal.addMes("" + Integer.toString(countComma));
                        ArbGlobal.addMes("" + cur_line);
                        msgId = R.string.import_file_error;
                        showMessage(msgId);
                        if (!getFromAssets)
                            fis.close();
                        reader.close();
                        return false;
                    }
                    numErrorLine = 0;
                }
                i++;
            }

            ArbDbStatement insertStatement = null;
            String cur_f_field_list = "";
            String cur_f_value_list = "";
            int rowNumber = 0;
            int countInsert = 0;
            int k = -1;
            // Each flag stays true while the matching column is absent from the header. A true
            // flag means this method generates that column's value itself.
            boolean guidFlag = true;
            boolean codeFlag = true;
            boolean isViewFlag = true;

            for (i = 0; i <= index; i++) {
                String cur_line = arrLine[i];
                k++;

                if (k == 0) {
                    // -------------------- Header: map columns to table fields -----------------------
                    int kField = -1;
                    // Header tokens are trimmed and upper-cased. Empty tokens, such as from a
                    // doubled delimiter, do not advance kField, so kField counts only non-empty
                    // header names.
                    while (cur_line.indexOf(comma) >= 0 || !cur_line.equals("")) {
                        String line_str;
                        if (cur_line.indexOf(comma) >= 0) {
                            if (cur_line.indexOf(comma) == 0) {
                                cur_line = cur_line.substring(1, cur_line.length());
                                line_str = "";
                            } else {
                                int lPos = cur_line.indexOf(comma);
                                line_str = cur_line.substring(0, lPos).trim().toUpperCase();
                                cur_line = cur_line.substring(lPos + 1, cur_line.length());
                            }
                        } else {
                            line_str = cur_line.trim().toUpperCase();
                            cur_line = "";
                        }

                        if (!line_str.equals("")) {
                            kField++;
                            String temp_ss = "";
                            for (int k_field = 0; k_field < arrFFields.length; k_field++) {
                                // Fields whose position is no longer -1 are already mapped and are
                                // skipped. A field is therefore claimed by the first header that
                                // matches it.
                                int k_field_column = arrFFields[k_field].position;
                                if (k_field_column != -1)
                                    continue;

                                // Match by field name or translated name; the first header may have one leading character
                                boolean eq_code = line_str.toUpperCase().equals(
                                        ((String) arrFFields[k_field].value).toUpperCase());
                                // A field matches when the header equals its name or its
                                // AppContext.getLang translation. For the first header, the name
                                // may also start at index 1, so "xCODE" still matches Code.
                                if (!eq_code
                                        && (kField != 0
                                        || line_str.toUpperCase().indexOf(
                                        ((String) arrFFields[k_field].value).toUpperCase()) != 1)
                                        && !line_str.equals(AppContext.getLang((String) arrFFields[k_field].value))
                                        && (kField != 0
                                        || line_str.indexOf(AppContext.getLang((String) arrFFields[k_field].value)) != 1))
                                    continue;

                                // position stores the header's index. The data loop later binds a
                                // value to the field whose position equals that value's index in
                                // the line.
                                arrFFields[k_field].position = kField;
                                temp_ss = (String) arrFFields[k_field].value;
                            }

                            // Only recognised headers enter the column list, each with a ?
                            // placeholder. Values under unrecognised headers later match no field
                            // and are not bound.
                            if (!temp_ss.equals("")) {
                                if (!cur_f_field_list.equals("")) {
                                    cur_f_value_list += ", ";
                                    cur_f_field_list += ", ";
                                }
                                cur_f_field_list += temp_ss;
                                cur_f_value_list += "?";
                            }
                        }
                    }

                    // Columns present in the file are not generated
                    for (int k_field = 0; k_field < arrFFields.length; k_field++) {
                        // A GUID, Code or IsView column found in the file switches off generation
                        // of that value.
                        if (((String) arrFFields[k_field].value).toUpperCase().equals("GUID")
                                && arrFFields[k_field].position != -1)
                            guidFlag = false;

                        if (((String) arrFFields[k_field].value).toUpperCase().equals("CODE")
                                && arrFFields[k_field].position != -1)
                            codeFlag = false;

                        if (((String) arrFFields[k_field].value).toUpperCase().equals("ISVIEW")
                                && arrFFields[k_field].position != -1)
                            isViewFlag = false;
                    }
                    // The header line itself is never inserted.
                    continue;
                }

                // With no recognised header there is no column list, so every data line is skipped
                // and nothing is inserted.
                if (cur_f_field_list.equals(""))
                    continue;

                if (k == 1) {
                    if (clearOnImport) {
                        String delSQL = " delete from " + tbName;
                        db.execSQL(delSQL);
                    }
                    // Generated numbers continue from the table's current maximum; a maximum of 40
                    // makes the first imported row Number 41 and, where generated, Code 41.
                    rowNumber = AppContext.getMaxNumber(tbName, "");
                    // For header Code,Name on a table outside repeat_no, this builds insert into T
                    // (Code, Name, GUID, IsView, Number) values (?, ?, ?, ?, ?). The appended
                    // columns' order must match the binding order after the value loop.
                    String m_sql = " insert into " + tbName;
                    m_sql += " (" + cur_f_field_list;
                    if (guidFlag)
                        m_sql += ", GUID";
                    if (codeFlag) {
                        if (!repeat_no)
                            m_sql += ", Code";
                    }
                    if (isViewFlag) {
                        if (!repeat_no)
                            m_sql += ", IsView";
                    }

                    m_sql += ", Number) ";
                    m_sql += " values ";
                    m_sql += " (" + cur_f_value_list;
                    if (guidFlag)
                        m_sql += ", ? ";
                    if (codeFlag) {
                        if (!repeat_no)
                            m_sql += ", ? ";
                    }
                    if (isViewFlag) {
                        if (!repeat_no)
                            m_sql += ", ? ";
                    }
                    m_sql += ", ?) ";
                    insertStatement = db.compileStatement(m_sql);
                }

                if (insertStatement != null) {
                    // k_field_value_on_update is the index of the current value in the line.
                    // kFieldValue is the 1-based parameter index and advances only when a value is
                    // bound.
                    int k_field_value_on_update = -1;
                    int kFieldValue = 0;

                    try {
                        while (cur_line.indexOf(comma) >= 0 || !cur_line.equals("")) {
                            String cur_val;
                            if (cur_line.indexOf(comma) >= 0) {
                                if (cur_line.indexOf(comma) == 0) {
                                    cur_val = "";
                                    cur_line = cur_line.substring(1, cur_line.length());
                                } else {
                                    int lPos = cur_line.indexOf(comma);
                                    cur_val = cur_line.substring(0, lPos).trim();
                                    cur_line = cur_line.substring(lPos + 1, cur_line.length());
                                }
                            } else {
                                cur_val = cur_line;
                                cur_line = "";
                            }
                            k_field_value_on_update++;
                            for (int k_f = 0; k_f < arrFFields.length; k_f++) {
                                if (arrFFields[k_f].position != k_field_value_on_update)
                                    continue;

                                // When the file has a GUID column, any existing row with that GUID
                                // is deleted first, so re-importing the same rows replaces them
                                // instead of duplicating them.
                                if (((String) arrFFields[k_f].value).toUpperCase().equals("GUID"))
                                    db.execSQL(" delete from " + tbName + " where GUID = '"
                                            + cur_val.replace("'", "''") + "'");

                                kFieldValue++;
                                // Values that parse as integers bind as int, except in Code,
                                // Password and barcode columns, which keep their text, so "007"
                                // stays "007" instead of 7. A value of "-1" equals the parse
                                // default and is bound as text.
                                if (ArbConvert.StrToInt(cur_val, -1) != -1
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("CODE")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("PASSWORD")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("BARCODE")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("BARCODE2")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("BARCODE3")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("BARCODE4")
                                        && !((String) arrFFields[k_f].value).toUpperCase().equals("BARCODE5"))
                                    insertStatement.bindInt(kFieldValue, ArbConvert.StrToInt(cur_val, 1));
                                else {
                                    // ModifiedDate always gets the current time, whatever the file
                                    // holds.
                                    if (((String) arrFFields[k_f].value).toUpperCase().equals("MODIFIEDDATE"))
                                        insertStatement.bindDateTime(kFieldValue, AppContext.getDateTimeNow());
                                    else
                                        insertStatement.bindStr(kFieldValue, ArbGlobal.restoreCurrect(cur_val));
                                }
                            }
                        }

                        // A line that bound no field, such as a blank line, inserts nothing and
                        // uses no number.
                        if (kFieldValue != 0) {
                            rowNumber++;
                            if (guidFlag) {
                                kFieldValue++;
                                String cur_guid = ArbSQLGlobal.newGuid();
                                insertStatement.bindGuid(kFieldValue, cur_guid);
                            }
                            if (codeFlag) {
                                if (!repeat_no) {
                                    kFieldValue++;
                                    insertStatement.bindInt(kFieldValue, rowNumber);
                                }
                            }
                            if (isViewFlag) {
                                if (!repeat_no) {
                                    kFieldValue++;
                                    insertStatement.bindInt(kFieldValue, 1);
                                }
                            }
                            // Number is bound last and equals the generated Code, matching the
                            // column order built above.
                            kFieldValue++;
                            insertStatement.bindInt(kFieldValue, rowNumber);

                            insertStatement.executeInsert();
                            countInsert++;
                        }
                    } catch (Exception ex) {
                        // A failed bind or insert ends the import with false; rows inserted before
                        // it remain.
                        showMessage(R.string.error_value);
                        ArbGlobal.addError("", ex);
                        if (!getFromAssets)
                            fis.close();
                        reader.close();
                        return false;
                    }
                }
            }

            // Outside these document tables, an empty or NULL LatinName is filled from Name after
            // every import, including rows that were already in the table.
            if (!tbName.toUpperCase().equals("BILLS")
                    && !tbName.toUpperCase().equals("BILLITEMS")
                    && !tbName.toUpperCase().equals("ENTRYBONDS")
                    && !tbName.toUpperCase().equals("ENTRYBONDSITEMS")
                    && !tbName.toUpperCase().equals("BONDS")
                    && !tbName.toUpperCase().equals("POS")
                    && !tbName.toUpperCase().equals("POSITEMS")) {
                db.execSQL(" Update " + tbName + " set "
                        + " LatinName = Name " + " where COALESCE(LatinName, '') = '' ");
            }

            if (countInsert != 0)
                AppContext.showMessageText(AppContext.getLang(R.string.import_complete) + " "
                        + AppContext.getLang(tbName) + ": " + Integer.toString(countInsert));

            // On MSSQL, NULLs left in the table are then replaced with type defaults by
            // fillNullColumns.
            if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                fillNullColumns(tbName);

            if (!getFromAssets)
                fis.close();
            reader.close();
            // true is returned only when every line was processed and both readers were closed.
            return true;

        } catch (Exception e) {
            Exception error = e;
            try {
                if (!getFromAssets)
                    fis.close();
                reader.close();
            } catch (Exception e2) {
                error = e2;
            }
            AppContext.showMessageText("There is an error in the file");
            ArbGlobal.addError("", error);

            return false;
        }
    }

    /**
     * Forwards a string-resource id to AppContext.showMessage; importCsv shows its messages
     * through this method.
     */
    public final void showMessage(int msgId) {

        AppContext.showMessage(msgId);
    }
}
