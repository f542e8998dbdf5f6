/*
 * Produces the next unused Code value for a table and moves rows to the recycle bin. Code
 * generation takes one of two paths. When SettingsStore.usesProcedures() is true, the
 * proGenerateCode procedure supplies the code. Otherwise the table is queried for its highest
 * numeric Code, that value is incremented by incrementCode, and findFreeCode probes upward until
 * no row matches. With selected set, an empty result or "1" is replaced by a child code built from
 * the parent's code and a zero-padded counter. moveToRecycleBin either runs a per-table procedure
 * or flags the row with a parameterized update.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class CodeGenerator {

    public static final String[] tableNames = new String[]{
            "Users",
            "Currency",
            "Accounts",
            "Customers",
            "Hosts",
            "Tables",
            "Showrooms",
            "Printers",
            "Prices",
            "Parts",
            "Groups",
            "Materials",
            "Cost",
            "Stores",
            "Notes",
            "NotesCancel",
            "Gallery",
            "Taxes",
            "Serial",
            "BillsPatterns",
            "BondsPatterns",
            "PosPatterns",
            "PosBondsPatterns",
            "EntryBonds",
            "EntryBondsItems",
            "Bills",
            "BillItems",
            "Pos",
            "PosItems",
            "PosBonds",
            "Bonds",
            "TransferPatterns",
            "TransferOperation",
            "UserPower",
            "Patients",
            "Appointments",
            "TypeApp",
            "Reviews",
            "SalarySystems",
            "Shifts",
            "Jobs",
            "HrParts",
            "Employees",
            "Permanences",
            "OrdersWeb",
            "OrdersItemsWeb",
            "PaymentsWeb",
            "CurrencyBulletin",
            "UserStatus",
            "Options",
            "UserAcc",
            "Network",
            "StoresInventory",
            "StoresPos",
            "LocationUser",
            "OffersForm",
            "OffersFormItems",
            "OffersFormWithout",
            "OffersFormSource",
            "Branchs",
            "AssemblePatterns",
            "Fav",
            "PriceBranch",
            "Addy",
            "AssembleMaterial",
            "Reservations",
            "BillExtra",
            "Subscriptions",
            "SubscriptionBonds",
            "SubscriptionBondItems",
            "SubscriptionSystem",
            "PosSeparate",
            "AssembleOperation",
            "BarcodeMat",
            "Banknotes",
            "CostItems",
            "BalanceReconciliation",
            "RoleSystem",
            "PaymentTerms",
            "ListOptions",
            "Translation",
            "AccountItems",
            "PartItems",
            "Property",
            "PropertyItems",
            "InventoryStore"
    };

    /**
     * Returns code unchanged when no row matching where already has it. Otherwise it parses code
     * as a number and tries each next value. For example, if "5" and "6" are taken and code is
     * "5", it probes 6 and then 7 and returns 7 as formatted by ArbFormat.Double. The loop has no
     * upper bound. where must be non-null, and database exceptions propagate to the caller.
     */
    public static String findFreeCode(String tableName, String code, String where) throws Exception {
        double codeNumber;

        String whereNumber;
        String whereCount;
        whereNumber = where;
        // An empty filter gets no " and " joiner, so the clause starts directly with the Code
        // test.
        if (!whereNumber.equals("")) {
            whereNumber += " and ";
        }
        whereNumber = TextBuilder.concat4(whereNumber, "Code = '", code, "'");
        // This first test uses the code string exactly as passed, for instance "007". Later probes
        // use the ArbFormat.Double text of the incremented number.
        if (AppContext.getDb().getCount(tableName, whereNumber) == 0) {
            return code;
        } else {
            codeNumber = ArbConvert.StrToDouble(code);
            codeNumber++;
        }
        // keep counting up until a code is found that is not used yet
        if (where.equals("")) {
            // Both loops are the same probe; they differ only in whether the caller's filter
            // prefixes the Code test.
            while (true) {
                whereCount = "";
                whereCount += "Code = '" + ArbFormat.Double(codeNumber) + "'";
                int count = AppContext.getDb().getCount(tableName, whereCount);
                if (count <= 0) {
                    break;
                }
                codeNumber++;
            }
        } else {
            do {
                whereCount = where + " and ";
                whereCount += "Code = '" + ArbFormat.Double(codeNumber) + "'";
                int count = AppContext.getDb().getCount(tableName, whereCount);
                if (count <= 0) {
                    break;
                }
                codeNumber++;
            } while (true);
        }
        return ArbFormat.Double(codeNumber);
    }

    /**
     * With selected false, the non-procedure path never reads the parent GUID and never applies
     * the child-code fallback.
     */
    public static String generateCode(String tableName, String where) {
        return createCodeFromServer(tableName, "00000000-0000-0000-0000-000000000000", where, false);
    }

    /**
     * Takes the rightmost run of digits in the code, ignores everything else, and returns that
     * number plus one. "A12" gives 13, "12B" gives 13, and "1A2" gives 3. A blank code or one with
     * no digits (such as "ABC") yields 1. Any letters around the digits are not carried into the
     * result.
     */
    public static String incrementCode(String code) {

        String text;
        double codeNumber;

        // Trimming first makes an all-space code take the early "1" return.
        code = code.trim();
        if (code.equals("")) {
            return "1";
        }
        if (!code.equals("")) {
            String ch;
            boolean isDigit;
            String digits;
            double codeStep;
            double codeMax;
            double codeEnd;
            codeStep = -1;
            codeEnd = -1;
            digits = "";
            text = code;
            codeMax = text.length() - 1;
            codeNumber = codeMax;
            // collect the trailing run of digits, scanning from the end
            while (true) {
                if (codeNumber < 0) {
                    break;
                }
                ch = text.substring((int) (codeNumber), (int) (codeNumber + 1));
                isDigit = ch.equals("0")
                        || ch.equals("1")
                        || ch.equals("2")
                        || ch.equals("3")
                        || ch.equals("4")
                        || ch.equals("5")
                        || ch.equals("6")
                        || ch.equals("7")
                        || ch.equals("8")
                        || ch.equals("9");
                if (isDigit) {
                    // codeStep records the index of the rightmost digit seen. Until it is set,
                    // trailing non-digits such as the B in "12B" are skipped.
                    if (codeStep == -1) {
                        codeStep = codeNumber;
                    }
                    if ((codeStep >= 0) && (codeEnd == -1)) {
                        digits = TextBuilder.concat2(ch, digits);
                    }
                } else {
                    // The first non-digit left of that digit run sets codeEnd, after which further
                    // digits are ignored. In "1A2", the A ends the run, so the leading 1 never
                    // joins digits.
                    if ((codeStep > codeNumber) && (codeEnd == -1)) {
                        codeEnd = codeNumber;
                    }
                }
                codeNumber--;

            }

            // With no digits collected the number stays 0, so the result is 1.
            codeNumber = 0;
            if (!digits.equals(""))
                codeNumber = ArbConvert.StrToDouble(digits, 0);

        } else {

            return "1";
        }


        return ArbFormat.Double(codeNumber + 1);
    }

    public static String createCodeFromServer(String tableName, String parentGuid, String where, boolean selected) {
        String res = "";
        // The procedure path returns whatever NewCode the first result row holds. If there is no
        // row or an exception (logged as DB506), it returns the empty string and skips the local
        // logic below.
        if (SettingsStore.usesProcedures()) {
            try {
                // The filter travels inside a quoted procedure argument, so it gets a leading "
                // and " and its single quotes are doubled.
                if (!where.equals("")) {
                    where = " and " + where.replace("'", "''");
                }
                String sql = "exec proGenerateCode ";
                sql = TextBuilder.concat2(sql, SqlLiterals.quoteSqlString(tableName));
                sql = sql + ", " + SqlLiterals.quoteGuid(parentGuid);
                sql = sql + ", " + SqlLiterals.toSqlBit(selected);
                sql = sql + ", " + Integer.toString(SettingsStore.columnCount);
                sql = sql + ", " + Integer.toString(SettingsStore.copyCount);
                sql = sql + ", " + Integer.toString(2);
                sql = sql + ", " + SqlLiterals.quoteGuidOrEmpty(where);
                sql = sql + ", 1";
                ArbDbCursor rs = AppContext.getDb().rawQuery(sql);
                try {
                    rs.moveToFirst();
                    if (!rs.isAfterLast()) {
                        res = rs.getStr("NewCode");
                    }
                } finally {
                    rs.close();
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB506", e, false);
            }
            return res;
        }

        String strNumCheckDB = "";
        try {
            String sql = "";

            sql = TextBuilder.concat2(sql, where);
            // With selected, the filter is narrowed to children of parentGuid. Materials link to
            // their group through GroupGUID, and every other table uses ParentGUID.
            if (selected) {
                if (!sql.equals("")) {
                    sql += " and ";
                }
                if (tableName.equals("Materials")) {
                    sql += " (GroupGUID = '" + parentGuid + "') ";
                } else {
                    sql += " (ParentGUID = '" + parentGuid + "') ";
                }
            }

            String sqlTopNumber;

            // Selects the Code of the row whose numeric value equals the filtered maximum,
            // applying the filter both in the subquery and the outer query. MySQL and Web
            // connections use CONVERT to UNSIGNED, and MSSQL and all other types use CAST to
            // bigint.
            sqlTopNumber = " select Code from " + tableName + " where ";
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ");
            } else {
                if ((AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MySQL)
                        || (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.Web)) {
                    sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " (CONVERT(Code, UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(Code, UNSIGNED INTEGER), 0)) ");

                } else {
                    sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ");

                }
            }
            sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " from " + tableName + " ");
            if (!sql.equals("")) {
                sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " where " + sql);
            }

            sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " )) ");
            if (!sql.equals("")) {
                sqlTopNumber = TextBuilder.concat2(sqlTopNumber, " and " + sql);
            }

            // getValueSQL yields "" when no row matches. The fallback then uses the highest Number
            // under the same filter, so an empty table with max Number 0 becomes "0" and
            // increments to "1".
            String strNumCheck = AppContext.getDb().getValueSQL(sqlTopNumber, "Code", "");

            if (strNumCheck.equals("")) {

                int iNum = AppContext.getDb().getValueMax(tableName, "Number", sql);
                strNumCheck = Integer.toString(iNum);

            }

            ArbGlobal.addMes("code00:" + strNumCheck);
            String newCode = incrementCode(strNumCheck);
            ArbGlobal.addMes("code01:" + newCode);
            // The incremented value is checked against the same filter, which skips past codes
            // already taken, such as a non-numeric neighbour or a gap-filled value.
            newCode = findFreeCode(tableName, newCode, sql);
            strNumCheckDB = newCode;

        } catch (Exception e) {
            // On failure the result stays empty, which still lets the selected fallback below run.
            ArbGlobal.addError("DB507", e);
        }

        if (selected) {
            // An empty result or "1" under a parent triggers a hierarchical code instead. The
            // suffix width is columnCount+1 for Accounts and copyCount+1 otherwise, with a floor
            // of 3.
            if ((strNumCheckDB.equals("")) || strNumCheckDB.equals("1")) {
                try {

                    int codeLength;
                    if (tableName.equals("Accounts")) {
                        codeLength = SettingsStore.columnCount + 1;
                    } else {
                        codeLength = SettingsStore.copyCount + 1;
                    }
                    if (codeLength < 3) {
                        codeLength = 3;
                    }

                    if (tableName.equals("Materials")) {
                        // The group's Code is right-padded with zeros to the width and then "1" is
                        // appended. Group "5" with width 3 gives "5001". A group code already at
                        // or over the width gets no zeros, so "1234" gives "12341".
                        strNumCheckDB = AppContext.getDb().getValueStr("Groups", "Code", " GUID = '" + parentGuid + "'", "");

                        while (strNumCheckDB.length() < codeLength) {
                            strNumCheckDB += "0";
                        }

                        strNumCheckDB += "1";
                    } else {
                        // The parent's Code is followed by a counter left-padded to the width.
                        // Parent "11" with width 3 tries "11001", then "11002" and so on until no
                        // row in the whole table (not just the filter) uses it.
                        String sql = "select Code from " + tableName + " where GUID = '" + parentGuid + "'";
                        String codePar = AppContext.getDb().getValueSQL(sql, "Code", "");

                        String codeExtra = "";

                        boolean found = true;

                        int i = 1;
                        while (found) {
                            codeExtra = Integer.toString(i);

                            while (codeExtra.length() < codeLength) {
                                codeExtra = "0" + codeExtra;
                            }
                            codeExtra = codePar + codeExtra;

                            int checkCount = AppContext.getDb().getCount(tableName, "Code = '" + codeExtra + "'");
                            if (checkCount == 0) {
                                found = false;
                            }

                            i++;
                        }
                        strNumCheckDB = codeExtra;

                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB508", e);
                }
            }
        }

        // The result can be empty when both the lookup and the fallback failed.
        return strNumCheckDB;
    }

    /**
     * With procedures, the procedure name is built from the table, so "Bills" runs
     * proSendBillsRecycleBin with the row GUID, user, device-save value and activity id. Otherwise
     * one parameterized update sets the recycle flag and the audit columns. Its bind indices 1 to
     * 6 must follow the placeholder order in the SQL. Unlike the code generators, this method lets
     * exceptions reach the caller.
     */
    public static void moveToRecycleBin(String table, String guid) throws Exception {
        if (SettingsStore.usesProcedures()) {
            String sql = "exec proSend";
            sql = TextBuilder.concat3(sql, table, "RecycleBin ");
            sql += "'" + guid + "', '" + AppContext.userGuid + "', " + AppContext.getDeviceSave() + ", " + SettingsStore.activityID;
            AppContext.getDb().execSQL(sql);
        } else {
            String sql = "";
            sql += " update ";
            sql = TextBuilder.concat3(sql, table, " set ");
            sql += " IsRecycleBin = ?";
            sql += ",  DeviceSave = ?";
            sql += ",  DeviceID = ?";
            sql += ", ModifiedDate = ?";
            sql += ",  UserGUID = ?";
            sql += "  where GUID = ? ";

            ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
            statement.bindBool(1, true);
            statement.bindInt(2, AppContext.getDeviceSave());
            statement.bindInt(3, SettingsStore.activityID);
            statement.bindDateTime(4, AppContext.getDateTimeNow());
            statement.bindGuid(5, AppContext.userGuid);
            statement.bindGuid(6, guid);

            statement.executeUpdate();
        }
    }

}
