/*
 * Copies rows between two databases in two ways. exportTable reads a table through targetDb,
 * writes its rows into sourceDb as batched INSERT text, returns each row's GUID with an optional
 * order value, and can then remove those rows from targetDb through deleteRows and joinGuids.
 * syncTableOrdered reads from sourceDb and brings the matching rows of targetDb into line: target
 * rows missing from the source or carrying another date are deleted, and source rows the target
 * lacks are inserted through one prepared statement. Both methods report a row count through
 * ArbGlobal and close their cursors in finally blocks.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

// Copies table rows between a source and a target database.
public final class TableSyncer
{
    /**
     * exportTable runs its INSERT batches on this database, and syncTableOrdered copies rows from
     * it.
     */
    public final ArbDbSQL sourceDb;
    /**
     * exportTable queries this database and deleteRows deletes from it; syncTableOrdered clears,
     * compares and inserts into it.
     */
    public final ArbDbSQL targetDb;
    /**
     * Optional, and only exportTable reads it. Its target must be a SyncThread whose first is an
     * OfflineSync, or the cast fails inside the try there and the field falls back to normal
     * formatting.
     */
    public CallbackDispatcher converter;
    /**
     * Only the syncTableOrdered summary uses it, choosing addProcess over addMes; exportTable uses
     * its own showProcess argument instead.
     */
    public boolean showProgress = true;

    public TableSyncer(ArbDbSQL sourceDb, ArbDbSQL targetDb)
    {
        super();
        this.sourceDb = sourceDb;
        this.targetDb = targetDb;
    }

    /**
     * The comma goes before every element but the first, so two ids give the first encoded value,
     * a comma, then the second. Null or empty input gives "", which deleteRows treats as nothing
     * to do. Each value must be a String or the cast throws.
     */
    public static String joinGuids(ValueHolder2[] ids)
    {
        String guidList = "";

        if (ids == null)
            return "";

        if (ids.length == 0)
            return "";

        for (int i = 0; i < ids.length; ++i)
        {
            if (i > 0)
                guidList = TextBuilder.concat2(guidList, ",");

            guidList = TextBuilder.appendEncoded((String)(ids[i].value), TextBuilder.newBuilder1(guidList));
        }

        return guidList;
    }

    public final void deleteRows(String tableName, ValueHolder2[] ids) throws Exception
    {
        String str = joinGuids(ids);

        // An empty IN list is not valid SQL, so nothing is sent.
        if (str.equals(""))
            return;

        str = TextBuilder.concat5("delete from ", tableName, " where GUID in (", str, ")");
        targetDb.execSQL(str);
    }

    /**
     * filter is appended right after the table name, so it must carry its own where keyword. A
     * non-empty orderField names an integer column that is copied into each returned position.
     */
    public final ValueHolder2[] exportTable(String tableName, String filter, String orderField, boolean deleteAfter, boolean showProcess) throws Exception
    {
        ArbDbSQL db = sourceDb;
        boolean hasConverted = false;
        String insertHeader = "";

        // The field list comes from sourceDb, the insert side, and is then trimmed to the columns
        // the query actually returns.
        ArbSQLClass.FieldTable[] fields = db.getFieldTable(tableName);

        boolean hasNumber = false;
        boolean hasModifiedDate = false;
        for (int i = 0; i < fields.length; ++i)
        {
            if (fields[i].Name.equals("Number"))
                hasNumber = true;

            if (fields[i].Name.equals("ModifiedDate"))
                hasModifiedDate = true;
        }

        String query = TextBuilder.concat4(" select * from ", tableName, " ", filter);

        // Number wins when both columns exist; with neither, the rows come in whatever order the
        // database returns.
        if (hasNumber)
            query = TextBuilder.concat2(query, " order by Number ");
        else
            if (hasModifiedDate)
                query = TextBuilder.concat2(query, " order by ModifiedDate ");

        // The SELECT runs on targetDb while the INSERTs below run on db, which is sourceDb.
        ArbDbCursor cur = targetDb.rawQuery(query);

        String fieldsStr = "";
        int count;
        ValueHolder2[] ids;

        try
        {
            // Blank out the fields that the queried table does not have.
            for (int i = 0; i < fields.length; ++i)
            {
                boolean found = false;

                for (int j=0; j < cur.getColumnCount(); ++j)
                {
                    if (fields[i].Name.equals(cur.getFieldName(j)))
                    {
                        found = true;
                        break;
                    }
                }

                if ( ! found)
                    fields[i].Name = "";
            }

            for (int i = 0; i < fields.length; ++i)
            {
                if (fields[i].Name.equals(""))
                    continue;

                if (!fieldsStr.equals(""))
                    fieldsStr = fieldsStr + ", ";

                fieldsStr = fieldsStr + fields[i].Name;
            }
            insertHeader = " insert into " + tableName + " (" + fieldsStr + ") values ";

            // The array is sized from the row count before the loop, and i fills one slot per row
            // read.
            count = cur.getCountRow();
            ids = new ValueHolder2[count];

            cur.getCountRow();
            cur.moveToFirst();

            int i = -1;

            fieldsStr = insertHeader;

            int batchRows = 0;

            while ( ! cur.isAfterLast())
            {
                // Rows after the first in a batch are joined with the ArbSQLConst.NewInsertSQL
                // separator.
                if (batchRows > 0)
                    fieldsStr = fieldsStr + ArbSQLConst.NewInsertSQL;

                fieldsStr = fieldsStr + " (";

                boolean firstField = true;

                for (int k=0; k < fields.length; ++k)
                {
                    if (fields[k].Name.equals(""))
                        continue;

                    String fieldName = fields[k].Name;
                    String convertedValue;

                    // Any exception from the converter, including a failed cast of its target,
                    // yields "", and the field is then formatted from its type.
                    if (converter != null)
                    {
                        try
                        {
                            // The converter may supply a ready SQL value for this field.
                            convertedValue = OfflineSync.getNewNumberSql((OfflineSync) ((SyncThread) converter.target).first, tableName, fieldName, cur);
                        }
                        catch (Exception e)
                        {
                            convertedValue = "";
                        }
                    }
                    else
                        convertedValue = "";

                    // Once a converted value was written, every following row is executed on its own.
                    if (!convertedValue.equals(""))
                        hasConverted = true;

                    if ( ! firstField)
                        fieldsStr = fieldsStr + ", ";

                    firstField = false;

                    // A converted value is written exactly as returned, without the quoting the
                    // type switch applies.
                    if ( ! convertedValue.equals(""))
                    {
                        fieldsStr = fieldsStr + convertedValue;
                        continue;
                    }

                    // Integers and doubles go in unquoted, dates and GUIDs through SqlLiterals
                    // quoting, booleans through toSqlBit, and every other type through
                    // quoteSqlString.
                    ArbSQLClass.TypeField type = fields[k].Type;
                    if (type == ArbSQLClass.TypeField.Integer)
                        fieldsStr = fieldsStr + Integer.toString(cur.getInt(fields[k].Name));
                    else
                        if (type == ArbSQLClass.TypeField.DateTime)
                            fieldsStr = fieldsStr + SqlLiterals.quotePlain(cur.getDateTime(fields[k].Name));
                        else
                            if (type == ArbSQLClass.TypeField.Boolean)
                                fieldsStr = fieldsStr + SqlLiterals.toSqlBit(cur.getBool(fields[k].Name));
                            else
                                if (type == ArbSQLClass.TypeField.GUID)
                                    fieldsStr = fieldsStr + SqlLiterals.quoteGuid(cur.getGuid(fields[k].Name));
                                else
                                    if (type == ArbSQLClass.TypeField.Double)
                                        fieldsStr = fieldsStr + Double.toString(cur.getDouble(fields[k].Name));
                                    else
                                        fieldsStr = fieldsStr + SqlLiterals.quoteSqlString(cur.getStr(fields[k].Name));
                }

                fieldsStr = fieldsStr + " )";

                ++i;

                // The zero GUID and position 0 are defaults. value is overwritten from the GUID
                // column at once, and position stays 0 when orderField is empty.
                ValueHolder2 id = new ValueHolder2();
                id.value = "00000000-0000-0000-0000-000000000000";
                id.position = 0;
                ids[i] = id;

                id.value = cur.getGuid("GUID");

                if ( ! orderField.equals(""))
                    (ids[i]).position = cur.getInt(orderField);

                ++batchRows;

                // The test follows the increment, so a full batch holds 101 rows: 250 rows go out
                // as 101, 101 and the 48 sent after the loop.
                if (batchRows > 100 || hasConverted)
                {
                    db.execSQL(fieldsStr);
                    // insertHeader still holds the bare insert header, so each batch starts again from it.
                    fieldsStr = insertHeader;
                    batchRows = 0;
                }

                cur.moveToNext();
            }

            // This sends the last, partly filled batch. When batchRows is 0 nothing is left over.
            if (batchRows > 0)
                db.execSQL(fieldsStr);
        }
        finally
        {
            if (cur != null)
                cur.close();
        }

        // Empty results give no message; the text is the localized "Export" word, the localized
        // table name and the row count.
        if (count > 0)
        {
            String message = AppContext.getLang("Export") + " " + AppContext.getLang(tableName) + ": " + count;
            if (showProcess)
                ArbGlobal.addProcess(message);
            else
                ArbGlobal.addMes(message);
        }

        // The delete runs only after every batch is written and removes exactly the GUIDs
        // collected above.
        if (deleteAfter)
            deleteRows(tableName, ids);

        return ids;
    }

    // Syncs a table without renumbering the inserted rows.
    public final PendingCounts syncTable(String tableName, String filter, boolean doInsert) throws Exception
    {
        return syncTableOrdered(tableName, filter, doInsert, false);
    }

    /**
     * Returns count as the number of inserted rows and otherCount as the number of clearing steps
     * and deleted rows.
     */
    public final PendingCounts syncTableOrdered(String tableName, String filter, boolean doInsert, boolean orderByNumber) throws Exception
    {
        ArbDbSQL db = targetDb;
        boolean b = false; String str = "";

        // With doInsert false, the matching target rows are wiped first, so the comparison below
        // finds nothing and every source row gets inserted.
        if (!doInsert)
        {
            str = TextBuilder.concat2("delete from ", tableName);
            if ( ! filter.equals(""))
                str = TextBuilder.concat3(str, " where ", filter);

            db.execSQL(str);
        }

        PendingCounts counts = new PendingCounts();
        ArbDbCursor curThis = null;

        counts.count = 0;
        counts.otherCount = 0;

        // Options tracks changes in Date and every other table in ModifiedDate. str keeps that
        // name until it is reused for SQL text below.
        str = tableName.equals("Options") ? "Date" : "ModifiedDate";

        // The same query, with filter placed after " where ", runs on both databases so the two
        // cursors cover the same rows.
        String query = "select * from ".concat(tableName);

        if (!filter.equals(""))
            query = TextBuilder.concat3(query, " where ", filter);

        if (orderByNumber)
            query = TextBuilder.concat2(query, " order by Number ");

        ArbDbCursor curSource = sourceDb.rawQuery(query, true);

        try
        {
            curSource.moveToFirst();

            // An empty source means the target range must end up empty. With doInsert false it was
            // already cleared above, so only doInsert true deletes here, and either way otherCount
            // counts one step.
            if (curSource.getCountRow() == 0)
            {
                if (doInsert)
                {
                    str = "delete from ".concat(tableName);
                    if ( ! filter.equals(""))
                        str = str + " where " + filter;

                    db.execSQL(str);
                }

                counts.otherCount = 1 + counts.otherCount;
                return counts;
            }

            ArbSQLClass.FieldTable[] fields = curSource.getFields();
            int i, j, k;
            int thisRow;

            // This target cursor supplies the column names and the current GUIDs and dates; it is
            // opened before any deletion below.
            curThis = db.rawQuery(query);
            curThis.moveToFirst();

            boolean hasModified = false;

            // Source fields missing from the target are blanked, so both the INSERT column list
            // and the bindings skip them.
            for (i = 0; i < fields.length; ++i)
            {
                b = false;

                for (int col=0; col < curThis.getColumnCount(); ++col)
                {
                    if ( ! fields[i].Name.equals(curThis.getFieldName(col)))
                        continue;

                    b = true;
                    break;
                }

                if ( ! b)
                    fields[i].Name = "";
            }

            for (i = 0; i < fields.length; ++i)
            {
                if (fields[i].Name.equals(str))
                {
                    hasModified = true;
                    break;
                }
            }

            // Without a date field the target rows cannot be compared, so they are all replaced.
            if ( ! hasModified)
            {
                str = "delete from " + tableName;
                if ( ! filter.equals(""))
                    str = str + " where " + filter;

                db.execSQL(str);
                counts.otherCount = 1 + counts.otherCount;
            }

            String staleGuids;
            int count = curSource.getCountRow();
            String[] sourceGUIDs = new String[count];
            String[] sourceDates = new String[curSource.getCountRow()];
            String[] thisGUIDs;
            String[] thisDates;

            // An empty target still gets one zero-GUID slot. The deletion loop below never deletes
            // that slot, because it skips the zero GUID.
            if (curThis.getCountRow() <= 0)
            {
                thisGUIDs = new String[] { "00000000-0000-0000-0000-000000000000" };
                thisDates = new String[] { "" };
            }
            else
            {
                thisGUIDs = new String[curThis.getCountRow()];
                thisDates = new String[curThis.getCountRow()];
            }

            curSource.moveToFirst();

            thisRow = -1;
            i = -1;

            while ( ! curSource.isAfterLast())
            {
                ++i;

                sourceGUIDs[i] = curSource.getGuid("GUID");

                // Dates are kept as the strings getDateTime returns and compared with equals, so a
                // row counts as unchanged only when both sides give the same text.
                if (hasModified)
                    sourceDates[i] = curSource.getDateTime(str);
                curSource.moveToNext();
            }

            curThis.moveToFirst();

            while ( ! curThis.isAfterLast())
            {
                ++thisRow;

                if (hasModified)
                {
                    thisGUIDs[thisRow] = curThis.getGuid("GUID");
                    thisDates[thisRow] = curThis.getDateTime(str);
                }
                else
                {
                    // Without a date field every slot becomes the zero GUID, matching the clear
                    // above. No source row matches such a slot unless its own GUID is the zero
                    // GUID, so each source row is inserted.
                    thisGUIDs[thisRow] = "00000000-0000-0000-0000-000000000000";
                }

                curThis.moveToNext();
            }

            staleGuids = "";

            // Target rows that are gone from the source or carry another date are deleted.
            for (i = 0; i < thisGUIDs.length; ++i)
            {
                // b starts as stale. Only a GUID match clears it, and with a date field the dates
                // must match too.
                b = true;

                for (j = 0; j < count; ++j)
                {
                    if ( ! sourceGUIDs[j].equals(thisGUIDs[i]))
                        continue;

                    if (hasModified)
                        b = sourceDates[j].equals(thisDates[i]) == false;
                    else
                        b = false;
                    break;
                }

                if (b)
                {
                    if ( ! (thisGUIDs[i].equals("00000000-0000-0000-0000-000000000000")))
                    {
                        if ( ! staleGuids.equals(""))
                            staleGuids = staleGuids + ",";

                        staleGuids = staleGuids + SqlLiterals.quoteGuid(thisGUIDs[i]);
                        // Resetting the slot makes the insert loop treat the source row as
                        // missing, so a changed row is deleted and reinserted: target G1 dated D1
                        // against source G1 dated D2 ends with G1 carrying D2.
                        thisGUIDs[i] = "00000000-0000-0000-0000-000000000000";
                        counts.otherCount = 1 + counts.otherCount;
                    }
                }
            }

            if (!staleGuids.equals(""))
            {
                // All stale rows go in one DELETE built from the quoted GUID list.
                db.execSQL("delete from " + tableName + " where GUID in (" + staleGuids + ")");
            }

            // Source rows that the target no longer holds are inserted.
            ArrayList<Integer> idxs = new ArrayList<Integer>();

            // Each source GUID is checked against every target slot, so the work grows with source
            // rows times target rows.
            for (i = 0; i < count; ++i)
            {
                b = true;

                for (j = 0; j < thisGUIDs.length; ++j)
                {
                    if ( ! sourceGUIDs[i].equals(thisGUIDs[j]))
                        continue;

                    b = false;
                    break;
                }

                if (b)
                    idxs.add(i);
            }

            if (idxs.size() > 0)
            {
                String fieldsStr = "";
                str = "";

                for (i = 0; i < fields.length; ++i)
                {
                    if (fields[i].Name.equals(""))
                        continue;

                    if (!fieldsStr.equals(""))
                    {
                        fieldsStr = fieldsStr + ", ";
                        str = str + ", ";
                    }

                    fieldsStr = fieldsStr + fields[i].Name;
                    str = str + "?";
                }

                // One placeholder per kept field, in field order, lets the statement be compiled
                // once and reused for every missing row.
                fieldsStr = " insert into " + tableName + " (" + fieldsStr + ") values  (" + str + ") ";

                ArbDbStatement st = db.compileStatement(fieldsStr);
                idxs.size();

                int n = 0; // Local insert row ordinal for generated Number values.

                for (i = 0; i < idxs.size(); ++i)
                {
                    // When ordering by Number the inserted rows are renumbered from 1.
                    ++n;

                    curSource.moveToIndex(idxs.get(i));

                    // j is the 1-based parameter position. It advances only for kept fields, so it
                    // stays aligned with the placeholders.
                    j = 0;

                    for (k = 0; k < fields.length; ++k)
                    {
                        b = fields[k].Name.equals("");
                        if (b == false)
                            ++j;
                        else
                            continue;

                        ArbSQLClass.FieldTable fld = fields[k];
                        ArbSQLClass.TypeField type = fld.Type;

                        if (type == ArbSQLClass.TypeField.Integer)
                        {
                            // Number takes the insert ordinal n only when orderByNumber is set.
                            // For example, three missing rows get 1, 2 and 3 even if they were 7,
                            // 9 and 12 in the source.
                            if ( ! orderByNumber || ! fld.Name.equals("Number"))
                                st.bindInt(j, curSource.getInt(fields[k].Name));
                            else
                                st.bindInt(j, n);
                        }
                        else
                            if (type == ArbSQLClass.TypeField.DateTime)
                                st.bindDateTime(j, curSource.getDateTime(fld.Name));
                            else
                                if (type == ArbSQLClass.TypeField.Boolean)
                                    st.bindBool(j, curSource.getBool(fld.Name));
                                else
                                    if (type == ArbSQLClass.TypeField.GUID)
                                        st.bindGuid(j, curSource.getGuid(fld.Name));
                                    else
                                        if (type == ArbSQLClass.TypeField.Double)
                                            st.bindDouble(j, curSource.getDouble(fld.Name));
                                        else
                                            if (type == ArbSQLClass.TypeField.Image)
                                                st.bindBitmap(j, curSource.getBitmap(fld.Name));
                                            else
                                                st.bindStr(j, curSource.getStr(fld.Name));
                    }

                    st.executeInsert();
                    // After the loop, counts.count equals the number of rows inserted into the
                    // target.
                    counts.count = 1 + counts.count;
                }
            }

            // Only inserts produce a message; deletions alone report nothing.
            if (counts.count > 0)
            {
                String message = AppContext.getLang("Sync") + " " + AppContext.getLang(tableName) + ": " + counts.count;
                if (showProgress)
                    ArbGlobal.addProcess(message);
                else
                    ArbGlobal.addMes(message);
            }
        }
        finally
        {
            // This also runs on the early return for an empty source, where curThis is still null,
            // hence the null checks.
            if (curSource != null)
                curSource.close();

            if (curThis != null)
                curThis.close();
        }

        return counts;
    }

    /**
     * Later exportTable calls use the new converter, and null turns conversion off.
     */
    public final void setConverter(CallbackDispatcher converter) {
        this.converter = converter;
    }
}
