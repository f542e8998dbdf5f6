/*
 * Turns unexported point-of-sale bills and bonds into merged accounting documents. When mode is 0,
 * it runs the stored procedures proMigrateBilling and then proMigrateBonds, and cuts their result
 * rows into documents wherever IndexExport changes. Any other mode builds the SQL in Java: it
 * groups Pos rows by pattern, store, customer, pay type and editor, writes one collective bill per
 * day through exportPosDay, and then writes one bond per date, editor and merge pattern through
 * exportBondsDay. Both paths clear billGuids and bondGuids first, collect the quoted GUIDs of the
 * documents they create, and pass them to view.updateTaxIds at the end. Set view and the public
 * flags before calling migrate.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public final class BillMigrator {
  /**
   * Comma-separated list of single-quoted GUIDs of the bills saved during the current run. Each
   * migration path clears it at the start and passes it to view.updateTaxIds when it finishes.
   */
  public String billGuids;
  /**
   * Comma-separated list of single-quoted bond GUIDs for the current run. exportBondsDay appends
   * the zero GUID when a merge group inserts no bond.
   */
  public String bondGuids;
  /**
   * When true, the date path selects the zero GUID as EditorGUID and leaves the editor out of the
   * grouping, so rows from different editors share one bill. The procedure path passes the flag as
   * an argument.
   */
  public boolean hideEditor;
  /**
   * In the date path, false adds PosItems.Price to the item grouping, so each distinct price gets
   * its own row. True merges all prices of a material into one row whose price is the average
   * Total/Qty.
   */
  public boolean includePrice;

  /**
   * Screen object used for connection checks, localized strings, dialogs, queued tasks and the
   * final updateTaxIds call. Assign it before migrate, because every path dereferences it.
   */
  public MigrateBilling view;
  /**
   * 0 selects the stored-procedure path (migrateBills). Any other value selects the date-by-date
   * path (migrateBillDate).
   */
  public final int mode;
  /**
   * With cashAnonymous, PayType 0 rows get the zero customer. With bankAnonymous, PayType 2 rows
   * do. With both set, PayType 0, 2 and 3 all do. Grouping then merges every customer of those pay
   * types into one group.
   */
  public boolean cashAnonymous;
  public boolean bankAnonymous;

  /**
   * When true, each saved document whose GUID appears as ExportGUID in the source table is queued
   * on view with addTask: type 2 for bills, type 3 for bonds.
   */
  public boolean checkExported;
  /**
   * Adds a second addTask for the same document. For bills the second call passes true; for bonds
   * both calls pass false.
   */
  public boolean forceRefresh;

  public BillMigrator(int mode) {
    this.mode = mode;
  }



  /**
   * Dispatches on mode. treatAllEditors means different things per path: in the date path it
   * limits the export to rows dated before today, and in the procedure path it becomes the
   * isEndDay bit. str is a comma-separated editor GUID list.
   */
  public void migrate(String str , boolean treatAllEditors) throws Exception {

    switch(mode){
      case 0:{
        migrateBills( str , treatAllEditors) ;
        return;
      }
      default:{
        migrateBillDate(str , treatAllEditors);
      }
    }
  }

  /**
   * Exports unexported bills day by day and then bonds, adding one document per day and group to
   * billGuids and bondGuids. It shows one message based on the combined count and ends with
   * updateTaxIds(-1, ...).
   */
  private void migrateBillDate(String str , boolean treatAllEditors) throws Exception {
      billGuids = "";
      bondGuids ="";

      // The first query returns one row per merge group. Each row later becomes a where clause
      // that selects the matching Pos rows.
      String sqlItems = " select PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, PosPatterns.StoreGUID, PosPatterns.DefCustGUID, ";

      // The same CASE expression is repeated in the group by further down, and the two blocks must
      // stay identical or the query fails or groups wrongly. Example: with only cashAnonymous set,
      // a PayType 0 sale for customer X yields the zero GUID, so all cash sales fall into one
      // group.
      if(cashAnonymous && bankAnonymous) {
        sqlItems += (" Case Pos.PayType    " +
            "When 0 then '00000000-0000-0000-0000-000000000000'    " +
            "When 2 then '00000000-0000-0000-0000-000000000000'    " +
            "When 3 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");
      } else if(cashAnonymous) {
        sqlItems +=(" Case Pos.PayType    " +
            "When 0 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");
      } else if(bankAnonymous) {
        sqlItems +=( " Case Pos.PayType    "+
            "When 2 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");

      } else {
        sqlItems +=("Pos.CustomerGUID");

      }

      sqlItems +=  (" as CustomerGUID, Pos.PayType, ");

      // A constant zero editor here goes with leaving EditorGUID out of the group by below.
      if(hideEditor){
        sqlItems +="'00000000-0000-0000-0000-000000000000'";
      }else {
        sqlItems += "Pos.EditorGUID" ;
      }

      // Only rows that are not in the recycle bin, not yet exported, and have StateBill 2 are
      // selected.
      sqlItems +=   " as EditorGUID from Pos "
          +" inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
          +" where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = "+ Integer.toString(2) +") ";

      // quoteGuidList strips any quotes in str and quotes each item again before it goes into the
      // IN list.
      if(!str.equals( "" ) ){
        sqlItems += " and (Pos.EditorGUID in (" + quoteGuidList(str) + ") )";
      }

      // The current date is truncated to midnight, so today's sales stay out of the export.
      if(treatAllEditors){
        sqlItems +=( " and (Pos.DateTime < '"+AccountUtils.truncateToDate(AppContext.getDateNow())+"') ");
      }

      sqlItems += " group by PosPatterns.TypeMerge, PosPatterns.StoreGUID, PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, ";


      if(cashAnonymous && bankAnonymous) {
        sqlItems += (" Case Pos.PayType    " +
            "When 0 then '00000000-0000-0000-0000-000000000000'    " +
            "When 2 then '00000000-0000-0000-0000-000000000000'    " +
            "When 3 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");
      } else if(cashAnonymous) {
        sqlItems +=(" Case Pos.PayType    " +
            "When 0 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");
      } else if(bankAnonymous) {
        sqlItems +=( " Case Pos.PayType    "+
            "When 2 then '00000000-0000-0000-0000-000000000000'    " +
            "else Pos.CustomerGUID  end ");

      } else {
        sqlItems +=("Pos.CustomerGUID");

      }

      // PayType is always a grouping key. EditorGUID becomes one only when it is actually
      // selected.
      sqlItems +=(", Pos.PayType ");

      if(!hideEditor){
        sqlItems +=(" , Pos.EditorGUID ");
      }

      // Accumulates the number of bills saved plus the number of bond lines exported, and picks
      // the final message.
      int count = 0;

      ArbDbCursor cursor = null;
      try {
        cursor = AppContext.getDb().rawQuery(sqlItems);
        cursor.moveToFirst();


        String patternGUID;
        String storeGUID;
        String customerGUID;
        String editorGUID;
        String billsGUID_sql;
        // These defaults are declared outside the loop. When BillsPatterns has no row for a
        // pattern, the values from the previous group carry over.
        String accountCashGUID = "00000000-0000-0000-0000-000000000000";
        String accountBankGUID = "00000000-0000-0000-0000-000000000000";
        String accountCardGUID = "00000000-0000-0000-0000-000000000000";
        String accountGiftGUID = "00000000-0000-0000-0000-000000000000";
        String accountPaypalGUID = "00000000-0000-0000-0000-000000000000";
        boolean isAutoWarehouses = true;
        int defBonusPrice = 0;

      while (!cursor.isAfterLast() ){

        patternGUID = cursor.getGuid( "BillsPatternsGUID");
        storeGUID = cursor.getGuid( "StoreGUID");
        customerGUID = cursor.getGuid( "CustomerGUID");
        editorGUID = cursor.getGuid( "EditorGUID");


        String customerGUIDDef = cursor.getGuid( "DefCustGUID");


        int payType = cursor.getInt( "PayType");
        cursor.getInt( "TypeMerge");
          // This where clause rebuilds the group's filter on Pos. It feeds the date query and is
          // passed to exportPosDay, which adds the day bounds.
          billsGUID_sql = " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = "+ Integer.toString(2) +") "
              +" and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '"+patternGUID+"' and StoreGUID = '"+storeGUID+"' and DefCustGUID = '"+customerGUIDDef+"') ";

        // A zero customer means the group was anonymized or had no customer, so no customer filter
        // is added and the group keeps all matching customers.
        if(!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
          billsGUID_sql +=(" and (Pos.CustomerGUID = '"+customerGUID+"') ");
        }

        // A zero editor, from hideEditor or a missing editor, likewise leaves the filter off.
        if(!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
          billsGUID_sql +=(" and (Pos.EditorGUID = '"+editorGUID+"') ");
        }

        if(treatAllEditors){
          billsGUID_sql +=(" and (DateTime < '"+AccountUtils.truncateToDate(AppContext.getDateNow())+"') ");
        }

        // Pay type is always filtered, so cash and bank sales never share a bill.
        billsGUID_sql +=(" and (Pos.PayType = "+Integer.toString(payType)+") ");

        // Distinct Date values of the group in ascending order, one exportPosDay call each.
        String sql_date = " select Date from Pos "+billsGUID_sql;

        sql_date +=(" group by Date ");

        sql_date +=(" order by Date ");

        // Reads the pattern's default store, payment accounts, bonus-price flag and warehouse
        // flags.
        String sqlItems_details = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, "
            +"DefGiftAccGUID, DefPaypalAccGUID, IsAutoEntry, IsNotGenerateEntry, IsAutoWarehouses, "
            +"IsNotPostWarehouses, DefBonusPrice from BillsPatterns  where GUID = '"+patternGUID+"'";

        ArbDbCursor cursor_details = null;

        try {
          cursor_details = AppContext.getDb().rawQuery(sqlItems_details);
          cursor_details.moveToFirst();

          if (!cursor_details.isAfterLast() ){
            // A group without a store falls back to the pattern's default store.
            if(storeGUID.equals("00000000-0000-0000-0000-000000000000")){
              storeGUID = cursor_details.getGuid("DefStoreGUID");
            }

            accountCashGUID = cursor_details.getGuid("DefCashAccGUID");
            accountBankGUID = cursor_details.getGuid("DefBankAccGUID");
            accountCardGUID = cursor_details.getGuid("DefCardAccGUID");
            accountGiftGUID = cursor_details.getGuid("DefGiftAccGUID");
            accountPaypalGUID = cursor_details.getGuid("DefPaypalAccGUID");

            cursor_details.getBool("IsAutoEntry");
            cursor_details.getBool("IsNotGenerateEntry");
            defBonusPrice = cursor_details.getInt("DefBonusPrice") ;

            // Warehouses are posted automatically only when IsAutoWarehouses is set and
            // IsNotPostWarehouses is not.
            if (cursor_details.getBool("IsAutoWarehouses") && !cursor_details.getBool("IsNotPostWarehouses")) {
              isAutoWarehouses = true;
            } else {
              isAutoWarehouses = false;
            }
          }

        } finally {
          if (cursor_details != null) {
            cursor_details.close();
          }
        }

        // the editor's own store takes precedence over the pattern's store
        String userStoreGUID = AppContext.getDb().getValueGuid("Users", "StoreGUID", "GUID = '" + editorGUID + "'");
        // When no store comes back for the editor (including a zero editor), the pattern or
        // default store is used instead.
        if (userStoreGUID.equals("00000000-0000-0000-0000-000000000000")) {
          userStoreGUID = storeGUID;
        }

        ArbDbCursor cursor_date = null;
        try {
          cursor_date = AppContext.getDb().rawQuery(sql_date);
          cursor_date.moveToFirst();

          boolean isFirstDate = true;

          while (!cursor_date.isAfterLast() ){

            int payTypeVal;
            // A pay type of -1 is exported as 0, which selects the cash account in exportPosDay.
            if (payType != -1) {
              payTypeVal = payType;
            } else {
              payTypeVal = 0;
            }

            String customerGUIDVal;
            // An anonymized or empty customer is replaced by the pattern's default customer on the
            // saved bill.
            if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
              customerGUIDVal = customerGUIDDef;
            } else {
              customerGUIDVal = customerGUID;
            }

            String date = cursor_date.getDate("Date");

            // the day before the first date is exported as well
            if (isFirstDate) {
              // exportPosDay filters on Pos.DateTime, not the Date column. This extra pass picks
              // up group rows whose DateTime falls on the calendar day before the first Date.
              String datePrevious = ArbDateTime.incDay(date, -1);
              count = exportPosDay(datePrevious, billsGUID_sql, editorGUID, payTypeVal, customerGUIDVal, accountCashGUID, accountBankGUID, accountCardGUID, accountGiftGUID, accountPaypalGUID, userStoreGUID, defBonusPrice, count, patternGUID, isAutoWarehouses);
              isFirstDate = false;
            }

            // count is passed in and returned, so each saved bill adds one to the running total.
            count = exportPosDay(date, billsGUID_sql, editorGUID, payTypeVal, customerGUIDVal, accountCashGUID, accountBankGUID, accountCardGUID, accountGiftGUID, accountPaypalGUID, userStoreGUID, defBonusPrice, count, patternGUID, isAutoWarehouses);

            cursor_date.moveToNext();
          }//while date
        } finally {
          if (cursor_date != null) {
            cursor_date.close();
          }
        }

        // Advancing only after the date loop means each group is processed completely before the
        // next one.
        cursor.moveToNext();
      }//while patternGUID

      } finally {
        if( cursor != null ){  cursor.close();  }
      }


        String sqlItems_bonds ;

        // With an editor list, only bonds of those editors are exported. Without one, all
        // unexported bonds are.
        if( !str.equals( "" ) ){
          sqlItems_bonds = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView from PosBonds " +
              " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID  " +
              " inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID  " +
              " where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) " + " and (PosBonds.EditorGUID in (" + quoteGuidList(str) + ") )";
        } else {
          sqlItems_bonds = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView from PosBonds " +
              " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID  " +
              " inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID  " +
              " where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
        }

        if(treatAllEditors){
          sqlItems_bonds +=" and (PosBonds.Date < '"+AppContext.getDateNow()+"') ";
        }

        // One group per date, editor, merge pattern and IsView. Each group becomes one
        // exportBondsDay call.
        sqlItems_bonds +=(" group by PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView ");

        ArbDbCursor cursor_bond = null;

        try {
          cursor_bond = AppContext.getDb().rawQuery(sqlItems_bonds);
          cursor_bond.moveToFirst();

          String mergePatternGUID;
          String editorGUIDBond;

          while (!cursor_bond.isAfterLast() ){

            mergePatternGUID = cursor_bond.getGuid( "MergePatternsGUID");
            editorGUIDBond = cursor_bond.getGuid( "EditorGUID");
            String dateBond = cursor_bond.getDate( "Date");

            // The filter covers unexported, non-recycled bonds on this date. The editor condition
            // is added only for a non-zero editor.
            String billsGUID_sqlBond = " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";

            if(!editorGUIDBond.equals("00000000-0000-0000-0000-000000000000"))
            {
              billsGUID_sqlBond =(" where (IsExport = 0) and (PosBonds.IsRecycleBin = 0)  and (EditorGUID = '"+editorGUIDBond+"') ");
            }

            billsGUID_sqlBond +=(" and (Date = '"+dateBond+"') ");

            // exportBondsDay returns the number of source lines with a non-zero total, which adds
            // to count along with the bills.
            int dayCount = exportBondsDay(dateBond, billsGUID_sqlBond, editorGUIDBond, mergePatternGUID);

            count = count + dayCount;

            // The merge pattern is marked visible the first time a bond is exported into it, and
            // its ModifiedDate is stamped.
            if( !cursor_bond.getBool("IsView") ) {
              String sql = "update BondsPatterns set IsView = 1, "
                  + "ModifiedDate = '" + AppContext.getDateTimeNow() + "' "
                  + "where IsView = 0 and GUID = '" + mergePatternGUID + "'";
              AppContext.getDb().execSQL(sql);
            }


            cursor_bond.moveToNext();
          }//cursor_bond

        } finally {
          if( cursor_bond != null ){  cursor_bond.close();  }
        }

        // Only the total count matters: one bill or one bond line is enough for the success
        // message.
        int messageId = R.string.msg_nothing_exported;
        if(count > 0){
          messageId = R.string.meg_export_success;
        }

        AppContext.showMessage(messageId);


    // The date path has no tax id, so -1 is passed with the collected GUID lists.
    view.updateTaxIds(-1, billGuids, bondGuids);
  }

  /**
   * Removes all single quotes, splits on commas, trims each item and quotes it through
   * SqlLiterals. For example, the input 'a', b becomes the two items a and b, each quoted and
   * joined with ", ".
   */
  public static String quoteGuidList(String list) {
    StringBuilder sb = new StringBuilder();
    for (String item : list.replace("'", "").split(",")) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(SqlLiterals.quoteSqlString(item.trim()));
    }
    return sb.toString();
  }


  /**
   * Merges one day of a group into a single bill and marks those Pos rows exported. It returns
   * count+1 when a bill was saved and count otherwise.
   */
  public int exportPosDay(String date, String billsGUID_sql, String editorGUID, int payType, String customerGUID, String accountCashGUID, String accountBankGUID, String accountCardGUID, String accountGiftGUID, String accountPaypalGUID, String storeGUID, int defBonusPrice, int count, String patternGUID, boolean isAutoWarehouses) throws Exception {
    // On a failed connection, it shows an error and returns count unchanged without touching any
    // rows.
    if ( !AppContext.checkConnection( view )){
      AppContext.showMessage( R.string.meg_error_connecting_database );
      return count;
    }

    String sql = "";
    ArbDbCursor cursor = null;

    String currencyGUID = AppContext.defaultCurrency.guid;

    String dateStartDate = date ;
    dateStartDate = AccountUtils.truncateToDate( dateStartDate );
    // The day window is [start, start + 1 day), applied to Pos.DateTime in each query below.
    String dateEndDate = ArbDateTime.incDay( dateStartDate , 1 );

    // Bills from this path are saved as two-step bills in the default currency at rate 1.
    boolean isTwoStep = true;
    double currencyVal = 1;

    ArbGlobal.addMes("-------------migrateBillDate: " + date);
    ArbGlobal.addMes("dateStart: " + dateStartDate);
    ArbGlobal.addMes("dateEnd: " + dateEndDate);

    // These two updates are not limited by billsGUID_sql; they apply to every unexported StateBill
    // 2 row. Example: a PayType 0 row with TotalNet 90 and PayCash 10 becomes TotalNet 100 and
    // PayCash 0.
    sql = " update Pos set  TotalNet = TotalNet + PayCash , PayCash = 0  where (Pos.IsRecycleBin = 0) and IsExport = 0 and Pos.StateBill = 2  and PayCash <> 0 and PayType = 0 ";
    AppContext.getDb().execSQL(sql);
    sql = " update Pos set  TotalNet = TotalNet + PayBank , PayBank = 0   where (Pos.IsRecycleBin = 0) and IsExport = 0 and Pos.StateBill = 2  and PayBank <> 0 and PayType = 2 ";
    AppContext.getDb().execSQL(sql);

    // Header sums for the day. The discount, extra, tax and payment totals go onto the saved bill.
    sql = " select  sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax, sum(Pos.PayCash) as PayCash, sum(Pos.PayBank) as PayBank, sum(Pos.TotalNet) as TotalNet  from Pos as Pos ";
    sql += billsGUID_sql;
    sql += (" and (Pos.DateTime >= '" + dateStartDate + "')  and (Pos.DateTime < '");
    sql += (dateEndDate + "') ");

    double billPayCash = 0;
    double billPayBank = 0;
    double billDisc = 0;
    double billExtra = 0;
    double billTax = 0;


    try {

      cursor = AppContext.getDb().rawQuery(sql);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        billDisc = cursor.getDouble("Disc");
        billExtra = cursor.getDouble("Extra");
        billTax = cursor.getDouble("Tax");
        billPayCash = cursor.getDouble("PayCash");
        billPayBank = cursor.getDouble("PayBank");
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // One row per material, VAT, cost, unit and name. Fact maps Unity 1 to 4 onto the unit factors
    // Unit2Fact to Unit5Fact, with 1 for the base unit.
    sql = " select Materials." + AppContext.getNameField() + " as Name, MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty, sum(PosItems.BonusQty) as BonusQty , sum(PosItems.Qty * PosItems.Price) as Total"
        + ", sum(PosItems.VATInclusive) as VATInclusive, sum(PosItems.VATExclusive) as VATExclusive"
        + ", PosItems.VatGUID, PosItems.Unity as Unity "
        + ", sum(PosItems.Disc) as Disc, sum(PosItems.Extra) as Extra  "
        + ",Case PosItems.Unity    When 4 then Materials.Unit5Fact    When 3 then Materials.Unit4Fact    When 2 then Materials.Unit3Fact    When 1 then Materials.Unit2Fact  else 1  end as Fact, Materials.CostGUID as CostMatGUID "
        + " from Pos as Pos "
        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
        + " inner join Materials on MaterialGUID = Materials.GUID ";

    sql += billsGUID_sql;
    sql += (" and (Pos.DateTime >= '" + dateStartDate + "')  and (Pos.DateTime < '");
    sql += (dateEndDate + "') ");

    sql += " group by MaterialGUID, PosItems.VatGUID, "
        + "Materials.CostGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials."
        + AppContext.getNameField();

    // Grouping by Price keeps each distinct price on its own row when includePrice is false.
    if (!includePrice) {
      sql
          += (" , PosItems.Price ");
    }

    sql += " order by Materials.";
    sql += AppContext.getNameField();

    // The bill note is the localized collective-bill label, followed by the editor's name when an
    // editor is known.
    String billDateTime = view.getLang(R.string.collective_bill);

    if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
      String name = AppContext.getDb().getValueStr("Users", AppContext.getNameField(), " GUID = '" + editorGUID + "' ", "");
      billDateTime += (": " + name);
    }

    // The new GUID is generated before any rows are read. The final update stamps it as ExportGUID
    // whether or not a bill is saved.
    String billGUID = ArbSQLGlobal.newGuid();

    try {
      cursor = AppContext.getDb().rawQuery(sql);
      cursor.moveToFirst();

      ItemTotals temItem;
      String accountGUID;

      ArrayList<ItemTotals> rows = new ArrayList<ItemTotals>();

      while (!cursor.isAfterLast()) {

        double fact;

        // Rows where both quantity and bonus quantity are zero are dropped.
        if (cursor.getDouble("Qty") != 0 || cursor.getDouble("BonusQty") != 0) {

          fact = cursor.getDouble("Fact");
          // A missing or zero unit factor is treated as 1.
          if (fact == 0) {
            fact = 1;
          }

          temItem = new ItemTotals();

          temItem.materialGuid = cursor.getGuid("MatGuid");

          // The price is the average over the group. Example: Qty 4 and Total 10 give a price of
          // 2.5. With zero Qty the price is 0, which also avoids dividing by zero.
          if (cursor.getDouble("Qty") == 0) {
            temItem.price = 0;
          } else {
            temItem.price = cursor.getDouble("Total") / cursor.getDouble("Qty");
          }
          temItem.qty = cursor.getDouble("Qty");
          temItem.bonusQty = cursor.getDouble("BonusQty");
          temItem.unity = cursor.getInt("Unity");

          temItem.unityFactor = fact;
          temItem.vatInclusive = cursor.getDouble("VATInclusive");
          temItem.vatExclusive = cursor.getDouble("VATExclusive");

          temItem.vatGuid = cursor.getGuid("VatGUID");
          temItem.extra = cursor.getDouble("Extra");
          temItem.disc = cursor.getDouble("Disc");
          temItem.costGuid = cursor.getGuid("CostMatGUID");

          // a priced-at-zero quantity becomes a bonus quantity
          if (defBonusPrice != 0) {
            // Example: qty 3, price 0 and bonus 0 become bonus 3 and qty 0.
            if ((temItem.qty > 0) && (temItem.price == 0) && (temItem.bonusQty == 0)) {
              temItem.bonusQty = temItem.qty;
              temItem.qty = 0;
            }
          }

          rows.add(temItem);
        }

        cursor.moveToNext();
      }

      // Pay types 0, 2, 3, 4 and 5 use the pattern's cash, bank, card, gift and PayPal accounts.
      // Any other type uses the customer's own account from Customers.
      if (payType == 0)
        accountGUID = accountCashGUID;
      else if (payType == 2)
        accountGUID = accountBankGUID;
      else if (payType == 3)
        accountGUID = accountCardGUID;
      else if (payType == 4)
        accountGUID = accountGiftGUID;
      else if (payType == 5)
        accountGUID = accountPaypalGUID;
      else {
        sql = "GUID = '" + customerGUID + "'";
        String customerAccGUID = AppContext.getDb().getValueGuid("Customers", "AccountGUID", sql);
        accountGUID = customerAccGUID;
      }

      // A bill is saved only when at least one item row survived, and only then is count raised.
      if (rows.size() > 0) {
        count = count + 1;

        String dateTime = AccountUtils.toDateOnly(date);

        AccountUtils.saveBill(view, billGUID, patternGUID,
            date, dateTime, billDateTime,
            payType, customerGUID, accountGUID, storeGUID,
            billDisc, billExtra, billTax,
            billPayCash, billPayBank, isTwoStep,
            editorGUID, currencyGUID, currencyVal,
            rows, isAutoWarehouses);


        // The quoted GUID is appended with a ", " separator unless the list is empty.
        if (billGuids.equals("")) {
          billGuids = billGuids + "'" + billGUID + "'";
        } else {
          billGuids = billGuids + ", " + "'" + billGUID + "'";
        }

      }

      // Reassigning the parameter does not change the caller's string, so the day bounds are added
      // for this update only.
      billsGUID_sql += (" and (Pos.DateTime >= '" + dateStartDate + "')  and (Pos.DateTime < '");
      billsGUID_sql += (dateEndDate + "') ");

      // Marks the day's rows exported and links them to the bill GUID, so later runs skip them.
      sql = " update Pos set   IsExport = 1  ,ExportGUID = '" + billGUID + "' ";
      sql += billsGUID_sql;
      AppContext.getDb().execSQL(sql);

      // Tasks are queued only if some Pos row actually carries this GUID as ExportGUID.
      if(checkExported && (AppContext.getDb().getCount("Pos", " ExportGUID = '" + billGUID + "'")>0 )){
        view.addTask(2, billGUID, false);
        if(this.forceRefresh){
          view.addTask(2, billGUID, true);
        }
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return count;

  }

  /**
   * Builds ledger rows from the day's source bond lines for one merge pattern and inserts them as
   * a single bond. It returns the number of lines with a non-zero total and marks those lines
   * exported.
   */
  public int exportBondsDay(String dateStr, String billsGUID_sql, String editorGUID, String mergePatternGUID) throws Exception {

    String defaultCurrencyGUID = AppContext.defaultCurrency.guid;

    String sql = "";
    ArbDbCursor cursor = null;

    ArrayList<AccountRecord> billRows = new ArrayList<>();
    double billCurVal;
    String currencyGUID;
    int count = 0;
    double total;
    double VAT;

    String mainAccountGUID;

    // Total is Debit minus Credit, so its sign tells which side the line was on.
    sql = " select Accounts.Name, PosBonds.Debit - PosBonds.Credit as Total,"
        + " PosBonds.VAT, PosBonds.CurrencyGUID, PosBonds.CurrencyVal,"
        + " PosBonds.AccountGUID, PosBonds.ContraAccGUID, PosBonds.Notes, "
        + "DefVatAccGUID, MergePatternsGUID from PosBonds "
        + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID  "
        + " inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID ";

    sql = sql + billsGUID_sql;

    sql = sql + " and (MergePatternsGUID = '" + mergePatternGUID + "') ";

    try {
      cursor = AppContext.getDb().rawQuery(sql);
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        String accountGUID = cursor.getGuid("AccountGUID");
        String contraAccountGUID = cursor.getGuid("ContraAccGUID");
        currencyGUID = cursor.getGuid("CurrencyGUID");
        billCurVal = cursor.getDouble("CurrencyVal");

        // A zero currency falls back to the default currency at rate 1.
        if(currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
          currencyGUID = AppContext.defaultCurrency.guid;
          billCurVal = 1;
        }

        total = cursor.getDouble("Total");

        double totalDebit;
        double totalCredit;

        // Example: a total of -50 gives credit 50 and debit 0; a total of 80 gives debit 80 and
        // credit 0.
        if( total < 0 ){
          totalDebit = 0;
          totalCredit = total * -1;
        } else {
          totalDebit = total;
          totalCredit = 0;
        }

        VAT = cursor.getDouble("VAT");

        if( total != 0  ){

          double contraDebit = totalDebit;
          double contraCredit = totalCredit;

          // a positive VAT goes onto the contra row, a negative one onto this row
          if( VAT > 0 ){
            // Example: total 100 and VAT 15 give a contra debit of 115, against a credit of 100
            // here and a VAT row credit of 15. With VAT -15, this side drops to 85, the VAT row
            // gets 15 and the contra stays 100. Either way the two sides balance.
            if ( totalDebit != 0 ){
              contraDebit += VAT;
            }
            if (totalCredit != 0 ){
              contraCredit += VAT;
            }
          } else if( VAT < 0 ){
            if( totalDebit != 0 ){
              totalDebit += VAT;
            }
            if( totalCredit != 0 ){
              totalCredit += VAT;
            }
          }

          AccountRecord row = new AccountRecord();
          row.documentGuid = ArbSQLGlobal.newGuid();
          // This row posts to ContraAccGUID with the source sides swapped, and the contra row
          // below posts to AccountGUID with the original sides.
          row.parentGuid = contraAccountGUID;

          row.accountName = cursor.getStr("Name");
          row.costGuid = accountGUID;
          row.note = cursor.getStr("Notes");
          row.creditAmount =  totalDebit ;
          row.debitAmount =  totalCredit ;
          row.creditCurrencyGuid = currencyGUID;
          row.exchangeRate = billCurVal;
          billRows.add(row);


          if( VAT != 0 ){
            mainAccountGUID = cursor.getGuid("DefVatAccGUID");

            double totalDebitVAT;
            double totalCreditVAT;
            double VATTemp = VAT;

            if( VATTemp < 0 ){
              VATTemp = VATTemp * -1;
            }

            // The VAT row uses the absolute VAT on the same side this row uses: credit when this
            // row is a credit, otherwise debit.
            if( totalCredit != 0 ){
              totalCreditVAT = VATTemp;
              totalDebitVAT = 0;
            } else {
              totalCreditVAT = 0;
              if( totalDebit != 0 ){
                totalDebitVAT = VATTemp;
              } else {
                totalDebitVAT = 0;
              }
            }

            AccountRecord rowVAT = new AccountRecord();
            rowVAT.parentGuid = mainAccountGUID;
            rowVAT.costGuid = accountGUID;

            rowVAT.debitAmount =  totalCreditVAT;
            rowVAT.creditAmount =  totalDebitVAT;

            rowVAT.creditCurrencyGuid = currencyGUID;
            rowVAT.exchangeRate = billCurVal;

            // The note names the account of the row added just before, which is this line's first
            // row.
            rowVAT.note = view.getLang("VAT account") + ": " + billRows.get(billRows.size() - 1).accountName;

            billRows.add(rowVAT);
          }


          //// Contra account
          AccountRecord rowContra = new AccountRecord();
          rowContra.parentGuid = accountGUID;
          rowContra.costGuid = contraAccountGUID;
          rowContra.note = cursor.getStr("Notes");
          rowContra.debitAmount =  contraDebit;
          rowContra.creditAmount =  contraCredit;

          rowContra.creditCurrencyGuid = currencyGUID;
          rowContra.exchangeRate = billCurVal;


          billRows.add(rowContra);
          // count counts source lines, not ledger rows; one line can add two or three rows.
          count++;
        }

        cursor.moveToNext();
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    String dateTime;
    String billGUID;

    String billDateTime = view.getLang(R.string.collective_bond);

    if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
      String name = AppContext.getDb().getValueStr("Users", AppContext.getNameField(), " GUID = '" + editorGUID + "' ", "");
      billDateTime += (": " + name);
    }

    // The zero GUID stays when no line had a total. The update and bondGuids below then still run
    // with it.
    billGUID = "00000000-0000-0000-0000-000000000000";
    if( count > 0 ){
      dateTime = AccountUtils.toDateOnly(dateStr);
      billGUID = AccountUtils.insertBond(view, "00000000-0000-0000-0000-000000000000"
          , mergePatternGUID, dateStr, dateTime, billDateTime,  defaultCurrencyGUID,
          editorGUID, billRows);

    }

    String sql_bill = " update PosBonds set   IsExport = 1  ,ExportGUID = '" + billGUID + "' ";
    sql = sql_bill + billsGUID_sql;
    // Only bonds whose pattern belongs to this merge pattern are marked, so other merge groups on
    // the same date stay unexported.
    sql = sql + " and (PosBonds.BondsPatternsGUID in (select GUID from PosBondsPatterns where MergePatternsGUID = '" + mergePatternGUID + "')) ";
    AppContext.getDb().execSQL(sql);
    if (bondGuids.equals("")) {
      bondGuids = bondGuids + "'" + billGUID + "'";
    } else {
      bondGuids = bondGuids + ", '" + billGUID + "'";

    }

    // Tasks are queued only if some PosBonds row carries this GUID as ExportGUID.
    if(checkExported && (AppContext.getDb().getCount("PosBonds", " ExportGUID = '" + billGUID + "'")>0 )){
      view.addTask(3, billGUID, false);

      if(this.forceRefresh){
        view.addTask(3, billGUID, false);
      }

    }
    return count;

  }

  /**
   * Lets the database procedure do the grouping, then saves each IndexExport group as a bill.
   * Afterwards it runs migrateBonds and reports the last TaxID read.
   */
  private void migrateBills(String editorGuidList, boolean isEndDay) throws Exception {

    // Spaces and quotes are removed so the list reaches the procedure as one plain comma-separated
    // string.
    editorGuidList = editorGuidList.replaceAll(" ", "");

    editorGuidList = editorGuidList.replaceAll("'", "");

    billGuids = "";
    bondGuids ="";

    // The arguments are positional, so their order and count must match the procedure's parameter
    // list.
    String sql = " exec proMigrateBilling null, "
        + SqlLiterals.toSqlBit(isEndDay);
    sql += (", " + SettingsStore.isPrintReceiptOn);
    sql += (", " + SqlLiterals.quoteSqlString(editorGuidList));
    sql += ", 0";

    int alertPurchaseID = AccountSelection.alertPurchaseID;

    sql += ", 0";
    sql += ", 0";
    sql += (", " + this.hideEditor);
    sql += ", '00000000-0000-0000-0000-000000000000'";
    sql += (", " + SqlLiterals.quoteSqlString(SettingsStore.closingTime));
    sql += ", 1";
    sql += (", " + this.includePrice);
    sql += (", " + SqlLiterals.quoteSqlString(view.getLang(R.string.collective_bill)));
    sql += (", " + this.cashAnonymous);
    sql += ", 0";
    sql += (", " + SqlLiterals.toSqlBit(this.bankAnonymous));
    sql += ", 1";
    sql += (", " + AccountSelection.isNumberRegisterMerge);

    ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);

    try {
      cursor.moveToFirst();

      // The first row carries ErrorType. Types 1 to 4 show a dialog and return before any bill or
      // bond is saved; any other value continues.
      if (!cursor.isAfterLast()) {
        int errorType = cursor.getInt("ErrorType");
        String errorNotes = cursor.getStr("ErrorNotes");

        if( errorType == 1 ){
          view.showMesDialog(view.getLang("There is an error in the bill")+": "+errorNotes);
          return;
        } else if( errorType == 2 ){
          view.showMesDialog("There are open invoices and the merger cannot be completed");
          return;
        } else if( errorType == 3 ){
          view.showMesDialog("There are hold invoices and the merger cannot be completed");
          return;
        } else if( errorType == 4 ){
          view.showMesDialog("There are unsigned invoices and the merge cannot be completed");
          return;
        }

      }

      ArrayList<ItemTotals> rows = new ArrayList<>();

      double billDisc;
      double billExtra;
      double billPayCash;
      double billPayBank;
      double billTax;

      String custAccountGUID ;

      String dateTime ;
      String billGUID ;

      boolean isAutoWarehouses ;

      String patternGUID ;
      String dateBills ;
      int payType ;
      String notes ;
      String customerGUID ;

      String storeGUID ;

      String currencyGUID ;
      double currencyVal ;
      int defBonusPrice;

      int indexExport;

      int taxId = -1;

      // Moves back to the first row, which the error check already read, so it is processed as a
      // bill line too.
      cursor.moveToFirst();

      // Each row is one item line. Header values are reread on every row, so a bill gets the
      // values of its group's last row.
      while (!cursor.isAfterLast() ){

        cursor.getInt( "TypeMerge");
        cursor.getDouble( "TotalNet");
        billDisc = cursor.getDouble( "Disc");
        billExtra = cursor.getDouble( "Extra");
        billTax = cursor.getDouble( "Tax");
        billPayCash = cursor.getDouble( "PayCash");
        billPayBank = cursor.getDouble( "PayBank");
        cursor.getDouble( "PayPoints");
        custAccountGUID = cursor.getGuid( "CustAccGUID");

        cursor.getGuid( "EditorGUID");

        billGUID = cursor.getGuid( "BillGUID");

        ArbGlobal.addMes("guidBills: " + billGUID);
        cursor.getBool("IsAutoEntry");
        cursor.getBool("IsNotGenerateEntry");

        isAutoWarehouses = cursor.getBool("IsAutoWarehouses");
        if( isAutoWarehouses && cursor.getBool("IsNotPostWarehouses")  ){
          isAutoWarehouses = false;
        }
        cursor.getBool("IsPaymentTerms");

        patternGUID = cursor.getGuid( "BillsPatternsGUID");
        dateBills = cursor.getDate( "Date", false);

        payType = cursor.getInt( "PayType");
        notes = cursor.getStr( "NotesBill");


        customerGUID = cursor.getGuid( "CustomerGUID");
        storeGUID = cursor.getGuid( "DefStoreGUID");
        cursor.getGuid( "CostGUID");

        currencyGUID = cursor.getGuid( "CurrencyGUID");
        currencyVal = cursor.getDouble( "CurrencyVal");

        if(AccountSelection.isNumberRegisterMerge){
          cursor.getStr( "NumberRegester");
        }

        if(currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
          currencyGUID = AppContext.defaultCurrency.guid;
          currencyVal = 1;
        }

        defBonusPrice = cursor.getInt("DefBonusPrice");

        // IndexExport identifies the target bill. Consecutive rows with the same value are merged
        // into one bill.
        indexExport = cursor.getInt("IndexExport");

        taxId = cursor.getInt("TaxID");

        if( (cursor.getDouble( "QtyItems") !=0 ) || (cursor.getDouble( "BonusQty") !=0 ) ){

          double fact;

          fact = cursor.getDouble( "Fact");
          if (fact == 0){
            fact = 1;
          }

          ItemTotals temItemTotals = new ItemTotals();

          temItemTotals.materialGuid = cursor.getGuid("MatGuid");

          if (cursor.getDouble( "QtyItems") == 0){
            temItemTotals.price = 0;
          } else {
            temItemTotals.price = cursor.getDouble( "TotalItems") / cursor.getDouble( "QtyItems");
          }

          temItemTotals.qty = cursor.getDouble( "QtyItems");
          temItemTotals.bonusQty = cursor.getDouble( "BonusQty");
          temItemTotals.unity = cursor.getInt( "Unity");
          temItemTotals.unityFactor = fact;
          temItemTotals.vatInclusive = cursor.getDouble( "VATInclusiveItems");
          temItemTotals.vatExclusive = cursor.getDouble( "VATExclusiveItems");

          temItemTotals.extra = cursor.getDouble( "ExtraItems");
          temItemTotals.disc = cursor.getDouble( "DiscItems");

          temItemTotals.vatGuid = cursor.getGuid("VatGUID");
          temItemTotals.costGuid = cursor.getGuid("CostMatGUID");

          // Amounts are converted into the bill currency. Example: price 30 at rate 3 becomes 10.
          if( currencyVal != 1 ){
            temItemTotals.vatInclusive = temItemTotals.vatInclusive / currencyVal;
            temItemTotals.vatExclusive = temItemTotals.vatExclusive / currencyVal;
            temItemTotals.extra = temItemTotals.extra / currencyVal;
            temItemTotals.disc = temItemTotals.disc / currencyVal;
            temItemTotals.price = temItemTotals.price / currencyVal;
          }

          // a priced-at-zero quantity becomes a bonus quantity
          if(defBonusPrice != 0){
            if( (temItemTotals.qty > 0) && (temItemTotals.price == 0) && (temItemTotals.bonusQty == 0) ){
              temItemTotals.bonusQty = temItemTotals.qty ;
              temItemTotals.qty = 0 ;
            }
          }

          temItemTotals.size = cursor.getStr("Size");
          temItemTotals.color = cursor.getStr("Color");
          cursor.getStr("BatchNumber");

          rows.add(temItemTotals);


        }

        cursor.moveToNext();

        // After the move, the next row's IndexExport is compared. A change or the end of the data
        // closes the group, so rows with the same index must come back adjacent or they split into
        // separate bills.
        if( cursor.isAfterLast() || cursor.getInt("IndexExport") != indexExport ){

          dateTime = AccountUtils.toDateOnly(dateBills);

          AccountUtils.saveBill(view, billGUID, patternGUID,
              dateBills, dateTime, notes,
              payType, customerGUID, custAccountGUID, storeGUID,
              billDisc, billExtra, billTax,
              billPayCash, billPayBank, true,
              AppContext.userGuid, currencyGUID, currencyVal,
              rows, isAutoWarehouses);

          if(billGuids.equals("")){
            billGuids =  billGuids + "'" + billGUID + "'";
          } else {
            billGuids = billGuids + "," + "'" + billGUID + "'";
          }


          if( checkExported && (AppContext.getDb().getCount("Pos", " ExportGUID = '" + billGUID + "'")>0 )){
            view.addTask(2, billGUID, false);
            if( this.forceRefresh ){
              view.addTask(2, billGUID, true);
            }
          }


          // The list is cleared so the next group starts empty.
          rows.clear();
        }


      }

      // Bonds are exported after the bills and receive the last TaxID read, or -1 if there were no
      // rows.
      migrateBonds( taxId,  editorGuidList,  isEndDay);

      view.updateTaxIds(taxId, billGuids, bondGuids);

    } finally {
      cursor.close();
    }


  }//migrateBills

  /**
   * Runs proMigrateBonds and inserts one bond per run of consecutive rows with the same
   * IndexExport, adding each returned GUID to bondGuids.
   */
  public void migrateBonds (int indexIn, String editorGuidList, boolean isEndDay) throws Exception {

    String sql = "";

    ArbDbCursor cursor = null;

    sql = " exec proMigrateBonds null, "+SqlLiterals.toSqlBit(isEndDay);

    sql += ", " + SettingsStore.isPrintReceiptOn;

    sql += ", "+SqlLiterals.quoteSqlString(editorGuidList);
    sql += ", "+SqlLiterals.quoteSqlString(view.getLang("VAT account"));
    sql += ", "+SqlLiterals.quoteSqlString(view.getLang("integrate user bonds"));
    // indexIn is the tax id handed over from migrateBills.
    sql += ", " + indexIn;

    sql += ", " + AccountSelection.isNumberRegisterMerge;

    cursor = AppContext.getDb().rawQuery(sql);

    try {
      ArrayList<AccountRecord> billRows = new ArrayList<AccountRecord>();
      String mergePatternGUID;
      int indexExport = 0;
      String dateBond;
      String dateTime;
      String billGUID;
      String editorGUID;

      String notes;

      String defaultCurrencyGUID = AppContext.defaultCurrency.guid;

      cursor.moveToFirst();
      while (!cursor.isAfterLast() ){

        mergePatternGUID = cursor.getGuid( "MergePatternsGUID");

        indexExport = cursor.getInt("IndexExport");

        notes = cursor.getStr( "NotesBond");

        billGUID = cursor.getGuid( "BondGUID");

        editorGUID = cursor.getGuid( "EditorGUID");

        if(AccountSelection.isNumberRegisterMerge){
          cursor.getStr( "NumberRegester");
        }

        dateBond = cursor.getDate( "Date", false);

        // Each result row maps directly to one ledger row. Unlike exportBondsDay, no VAT or contra
        // rows are derived here.
        AccountRecord row = new AccountRecord();

        row.documentGuid = cursor.getGuid("GUID");
        row.parentGuid = cursor.getGuid("AccountGUID");

        row.costGuid = cursor.getGuid("ContraAccGUID");
        row.note = cursor.getStr("Notes");

        row.debitAmount = cursor.getDouble( "Debit");
        row.creditAmount = cursor.getDouble( "Credit");
        row.debitCurrencyGuid = cursor.getGuid("CostGUID");
        row.creditCurrencyGuid = cursor.getGuid("CurrencyGUID");
        row.exchangeRate = cursor.getDouble("CurrencyVal");

        billRows.add(row);

        cursor.moveToNext();

        // Same boundary rule as for bills: the group closes when the next row's IndexExport
        // differs or the data ends.
        if( cursor.isAfterLast() || cursor.getInt("IndexExport") != indexExport ){

          dateTime = AccountUtils.toDateOnly(dateBond);

          // insertBond receives the BondGUID read from the group's last row and returns the GUID
          // that is recorded and checked below.
          billGUID = AccountUtils.insertBond(view, billGUID, mergePatternGUID, dateBond, dateTime, notes, defaultCurrencyGUID, editorGUID, billRows);

          if(!bondGuids.equals("")){
            bondGuids = bondGuids + ", ";
          }
          bondGuids = bondGuids + SqlLiterals.quoteGuid(billGUID);
          billRows.clear();

          if( checkExported && (AppContext.getDb().getCount("PosBonds", " ExportGUID = '" + billGUID + "'")>0 )){
            view.addTask(3, billGUID, false);

            if(this.forceRefresh){
              view.addTask(3, billGUID, false);
            }

          }

        }

      }//while
    } finally {
      cursor.close();
    }
  }

}
