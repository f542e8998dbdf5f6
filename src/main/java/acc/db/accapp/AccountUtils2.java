/*
 * Account helpers that read and update account rows through the shared database from AppContext,
 * building SQL text by string concatenation. Balance checks and balance queries combine stored
 * Accounts totals, posted EntryBondsItems rows and, for customers, unexported POS data.
 * getAccountTotals and getNetBalance scope their queries with collectSubAccountGuids, which
 * returns a quoted GUID list of an account and its descendants. loadAccountTree is the one
 * instance method: it fills the nodes array depth-first and advances the shared count field across
 * recursive calls, so a fresh instance is needed for each full load. Failures are mostly logged
 * through ArbGlobal.addError with a code, and a default value is returned; checkAccountLimits,
 * updateAccountBalances, insertAccount and getStockValue throw instead.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public final class AccountUtils2
{
  /**
   * Index of the last filled slot in nodes; it starts at 0 and is incremented before each write,
   * so slot 0 is never filled.
   */
  public int count;
  /**
   * Flat depth-first list of the account tree, allocated on first load with one slot per Accounts
   * row.
   */
  public PdfReportWriter[] nodes;

  /**
   * True whenever checkAccountLimits could warn or refuse: either warning setting is on, or either
   * of the two allow permissions is missing.
   */
  public static boolean hasAccountWarnings()
  {
    boolean Result;
    
    Result = false;
    
    if ((SettingsStore.isAccNatureWarning) || (SettingsStore.isAccBalancesWarning)) Result = true;
    else if (AccountUtils.hasViewId("allow_nature_account") == false) Result = true;        
    else if (AccountUtils.hasViewId("allow_balance_account") == false) Result = true;        

    return Result;   
  }
  
  /**
   * Checks every distinct account in the cursor once, by AccGUID, against its balance limit and
   * its nature. Where the matching allow permission is missing, a breach throws with the message
   * and stops the loop, so later accounts go unchecked; otherwise the message is shown in a dialog
   * and the loop continues.
   */
  public static void checkAccountLimits(BaseActivity2 Activity, ArbDbCursor Cursor) throws Exception
  {
    double MaxBalance, AccBalance;
    String Message;
    StringBuilder Builder;
    String AccName;
    String AccGUID;
    int WarnBalance;
    int TypeBalance;
    
    ArrayList<String> AccGUIDList;
    
    // Remembers checked accounts so that repeated rows of the same account, such as several lines
    // of one entry, give at most one warning of each kind.
    AccGUIDList = new ArrayList();
    
    Cursor.moveToFirst();
    
    while (Cursor.isAfterLast() == false) 
    {
      AccGUID = Cursor.getGuid("AccGUID");
      if (AccGUIDList.contains(AccGUID) == false)
      {
        AccGUIDList.add(AccGUID);
        
        AccName = Cursor.getStr("AccName");
        MaxBalance = Cursor.getDouble("MaxBalance");
        AccBalance = Cursor.getDouble("AccBalance");
        WarnBalance = Cursor.getInt("WarnBalance");
        TypeBalance = Cursor.getInt("TypeBalance");

        // Limit checks run only when WarnBalance is non-zero and either the setting asks for them
        // or the user lacks the permission to exceed balances.
        if (((SettingsStore.isAccBalancesWarning) || (AccountUtils.hasViewId("allow_balance_account") == false)) && (WarnBalance != 0))
        {
          // WarnBalance 1 warns when the balance rises above MaxBalance, e.g. max 500 with balance
          // 650.
          if (WarnBalance == 1)
          {
            if (MaxBalance < AccBalance)
            {
              Builder = TextBuilder.newBuilder2(AppContext.getLang("Account") + ": " + AccName, "\n");
              Builder.append(AppContext.getLang("Account exceeded the maximum balance"));
              Builder = TextBuilder.newBuilder2(Builder.toString(), "\n");
              Builder.append(AppContext.getLang("Estimated budget")).append(": ");
              // appendFormattedDouble returns the full text so far, which becomes the base of the
              // next line.
              Message = TextBuilder.appendFormattedDouble(MaxBalance, true, Builder);
              Builder = TextBuilder.newBuilder2(Message, "\n");
              Builder.append(AppContext.getLang("Current balance")).append(": ");
              Message = TextBuilder.appendFormattedDouble(AccBalance, true, Builder);
              
              if (AccountUtils.hasViewId("allow_balance_account") == false)
              {
                throw new Exception(Message);
              }
              else
              {
                Activity.showMesDialog(Message);
              }
            }
          }
          else if (WarnBalance == 2)
          {
            // WarnBalance 2 mirrors the limit onto the negative side: max 500 becomes -500, and a
            // balance of -600 is below it and warns.
            MaxBalance = MaxBalance * -1;
            if (MaxBalance > AccBalance)
            {
              Builder = TextBuilder.newBuilder2(AppContext.getLang("Account") + ": " + AccName, "\n");
              Builder.append(AppContext.getLang("Account exceeded the maximum balance"));
              Builder = TextBuilder.newBuilder2(Builder.toString(), "\n");
              Builder.append(AppContext.getLang("Estimated budget")).append(": ");
              Message = TextBuilder.appendFormattedDouble(MaxBalance, true, Builder);
              Builder = TextBuilder.newBuilder2(Message, "\n");
              Builder.append(AppContext.getLang("Current balance")).append(": ");
              Message = TextBuilder.appendFormattedDouble(AccBalance, true, Builder);

              if (AccountUtils.hasViewId("allow_balance_account") == false)
              {
                throw new Exception(Message);
              }
              else Activity.showMesDialog(Message);
            }
          }
        }
        
        // Nature checks need a non-zero TypeBalance: type 1 warns once the balance goes negative,
        // type 2 once it goes positive.
        if (((SettingsStore.isAccNatureWarning) || (AccountUtils.hasViewId("allow_nature_account") == false)) && (TypeBalance != 0))
        {
          if ((TypeBalance == 1) && (AccBalance < 0))
          {
            Builder = TextBuilder.newBuilder2(AppContext.getLang("Account") + ": " + AccName, "\n");
            Builder.append(AppContext.getLang("Please note the nature of the account has become creditor"));
            Builder = TextBuilder.newBuilder2(Builder.toString(), "\n");
            Builder.append(AppContext.getLang("Current balance")).append(": ");
            Message = TextBuilder.appendFormattedDouble(AccBalance, true, Builder);

            if (AccountUtils.hasViewId("allow_nature_account") == false)
            {
              throw new Exception(Message);
            }
            else
            {
              Activity.showMesDialog(Message);
            }
          }
          else if ((TypeBalance == 2) && (AccBalance > 0))
          {
            Builder = TextBuilder.newBuilder2(AppContext.getLang("Account") + ": " + AccName, "\n");
            Builder.append(AppContext.getLang("Please note the nature of the account has become debitor"));
            Builder = TextBuilder.newBuilder2(Builder.toString(), "\n");
            Builder.append(AppContext.getLang("Current balance")).append(": ");
            Message = TextBuilder.appendFormattedDouble(AccBalance, true, Builder);

            if (AccountUtils.hasViewId("allow_nature_account") == false)
            {
              throw new Exception(Message);
            }
            else
            {
              Activity.showMesDialog(Message);
            }
          }
        }
      }
      Cursor.moveToNext();  
    }
  }  
  
  /**
   * Adds, or with Reverse subtracts, one entry's item Debit and Credit sums to the stored totals
   * of the accounts it touches. Nothing is done when the database uses stored procedures.
   */
  public static void updateAccountBalances(String EntryGUID, boolean Reverse) throws Exception
  {
    String SQL;
    
    if (SettingsStore.usesProcedures()) return;
    
    // the stored Debit/Credit totals are only kept for SQLite
    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2)
    {
      String sign;
      
      // Reverse undoes an earlier call with Reverse false for the same entry, as long as the
      // entry's items are unchanged between the two calls.
      if (Reverse) sign  = "-";
      else sign = "+";

      SQL = " update Accounts set " +
        " Debit = Debit " + sign + " (select sum(Debit) from EntryBondsItems where EntryBondsItems.ParentGUID = '" + EntryGUID + "' and EntryBondsItems.AccountGUID = Accounts.GUID)," +
        " Credit = Credit " + sign + " (select sum(Credit) from EntryBondsItems where EntryBondsItems.ParentGUID = '" + EntryGUID + "' and EntryBondsItems.AccountGUID = Accounts.GUID)," +
        " ModifiedDate = '" + AppContext.getDateTimeNow() + "' ";
      // Limits the update to accounts that appear in the entry; for any other account the subquery
      // sums are NULL, and Debit plus NULL would erase the stored total.
      SQL += " where GUID in (select AccountGUID from EntryBondsItems where EntryBondsItems.ParentGUID = '" + EntryGUID + "')";

      AppContext.getDb().execSQL(SQL); 
    }        
  }
  
  /**
   * Loads the children of ParentGUID ordered by Code, each one followed at once by its own
   * subtree, into nodes, and returns whether any child was found. owner holds the GUID, document
   * the Code, outputStream the Name, file the LatinName, pageNumber the depth starting at 1, and
   * openAfterSave marks nodes that have children.
   */
  public final boolean loadAccountTree(int Level, String ParentGUID)
  {
    boolean Result;
    String SQL;
    
	  ArbDbCursor Cursor;      
    
    Result = false;
        
    try
    {
      if (nodes == null)
      {
        nodes = new PdfReportWriter[AppContext.getDb().getCount("Accounts")];
      }
      
      SQL = " select GUID, Name, Code, LatinName from Accounts " +
            " where ParentGUID = '" + ParentGUID +"' " +
            " order by Code ";
            
      Cursor = AppContext.getDb().rawQuery(SQL);
	     
      try
      {
        Cursor.moveToFirst();
        
        while (Cursor.isAfterLast() == false) 
        {
          count = count + 1;
          
          nodes[count] = new PdfReportWriter();
          nodes[count].owner = Cursor.getGuid("GUID");
          nodes[count].document = Cursor.getStr("Code");
          nodes[count].outputStream = Cursor.getStr("Name");
          nodes[count].file = Cursor.getStr("LatinName");
          nodes[count].pageNumber = Level + 1;
          
          Result = true;
          
          // the recursive call moves count on, so keep this node's index
          int Index = count;
          
          if (loadAccountTree(Level + 1, (String)nodes[Index].owner))
          {
            nodes[Index].openAfterSave = true;       
          }
          
          Cursor.moveToNext();        
        }        
      }
      finally
      {
        Cursor.close();
      }
    }
    catch(Exception e)
    {
      // Any database error makes this level report no children, though nodes already added stay in
      // the array.
      Result = false;
      ArbGlobal.addError("DB341", e);
    }
    
    return Result;
  }
      
  /**
   * Inserts a sub account under ParentGUID and returns its GUID, creating one when the given GUID
   * is all zeros. The parent row supplies ParentGUID, FinalGUID and Type through insert ...
   * select, so an unknown parent inserts nothing, yet the GUID is still returned.
   */
  public static String insertAccount(String ParentGUID, boolean TranslateIt, String NameAr, String NameEn, String GUID, int TypeBalance) throws Exception
  {
	  StringBuilder SQL;
	  
    if (GUID.equals("00000000-0000-0000-0000-000000000000")) GUID = ArbSQLGlobal.newGuid();
    
	  // An empty English name falls back to the Arabic one.
	  if (NameEn.equals("")) NameEn = NameAr;
    
    // Next Number is the highest existing one plus one; an empty table gives 0 and so the first
    // account gets 1.
    int Number = AppContext.getDb().getIntSQL(" select Max(Number) As Num from Accounts ", "Num", 0);
    
    Number = Number + 1;
	  String Code = CodeGenerator.createCodeFromServer("Accounts", ParentGUID, "", true);
      
    SQL = new StringBuilder(" insert into Accounts ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  TypeBalance,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  )  Select ");
	  SQL.append(Integer.toString(Number)).append(", ");
	  SQL.append("'").append(Code).append("', ");
	  // Single quotes are doubled so that names containing apostrophes stay inside the SQL string
	  // literal.
	  SQL.append("'").append(NameAr.replace("'", "''")).append("', ");
	  SQL.append("'").append(NameEn.replace("'", "''")).append("', ");
	  SQL.append("GUID,  FinalGUID,  Type, ");
	  // TypeBalance is written as given, followed by empty Notes and IsView 1.
	  SQL.append(Integer.toString(TypeBalance)).append(",  '', 1, "); 
	  SQL.append("'").append(AppContext.getDateTimeNow()).append("', ");
	  SQL.append("'").append(AppContext.userGuid).append("', ");
	  SQL.append("'").append(GUID).append("'  from Accounts  where GUID = ");
	  SQL.append("'").append(ParentGUID).append("'");
    
    AppContext.getDb().execSQL(SQL.toString());
    
    // The sync database receives the same insert only when TranslateIt is set.
    if ((AppContext.getSyncDb() != null) && (TranslateIt))
    {
      AppContext.getSyncDb().execSQL(SQL.toString());  
    }
    
    boolean IsEntryUser = false;
    
    // A UserAcc link is added only in billing mode 7, with an active helper whose unit GUID is all
    // zeros, and when not all branches are selected.
    if (AccountUtils.billingMode == 7)
    {
      if ((AccountUtils.helper.isActive) && (AccountUtils.allBranches == false))
      {
        if (AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
          IsEntryUser = AccountUtils.helper.isActive;
        }
      }  
    }
    
    if (IsEntryUser)
    {
      // insert UserAcc
      SQL = new StringBuilder(" insert into UserAcc (GUID, UserGUID, AccountGUID) values (");
	    SQL.append("'").append(ArbSQLGlobal.newGuid()).append("', ");
	    SQL.append("'").append(AppContext.userGuid).append("', ");
	    SQL.append("'").append(GUID).append("')");

      AppContext.getDb().execSQL(SQL.toString());

      // Unlike the account insert, this link is copied to the sync database whether or not
      // TranslateIt is set.
      if ((AppContext.getSyncDb() != null))
      {
        AppContext.getSyncDb().execSQL(SQL.toString());  
      }
      
      // Update Modified Date
      try
      {
		    if (AppContext.isLocalMode() == false)
		    {          
          // This update has no where clause, so every Users row gets the new ModifiedDate; a
          // failure here is logged and does not undo the inserts above.
          SQL = new StringBuilder(" update Users set");
			    SQL.append(" ModifiedDate = ").append("'").append(AppContext.getDateTimeNow()).append("'");

          AppContext.getDb().execSQL(SQL.toString());
		    }
		  }
      catch(Exception e)
      {
        ArbGlobal.addError("DB108", e);
      }      
    }
        
    return GUID;
  }
  
  /**
   * Returns the Debit minus Credit balance of one account. With CustomerGUID set, that customer's
   * open POS amounts are added, e.g. stored 1000 plus POS sales 200 plus POS payments 50 gives
   * 1250. A zero account GUID returns 0 without querying.
   */
  public static double getAccountBalance(String AccountGUID, String CustomerGUID, boolean FromAccounts)
  {
    double Result;
    String SQL;

    if (AccountGUID.equals("00000000-0000-0000-0000-000000000000")) return 0;

    Result = 0;

    try
    {
      if (SettingsStore.usesProcedures())
      {
        // The stored procedure result is returned directly, so the customer's POS additions below
        // are skipped on this path.
        SQL = " exec proGetBalanceAccount '" + AppContext.getDateTimeNow() + "', '" + AccountGUID + "', '"
            + AppContext.defaultCurrency.guid + "', '00000000-0000-0000-0000-000000000000', '', 1";

        return AppContext.getDb().getDoubleSQL(SQL, "Balance", 0.0);
      }

      // stored totals of the account, or the sum of its posted entries
      if (FromAccounts)
      {
        SQL = " select (Accounts.Debit - Accounts.Credit) as Total from Accounts " +
              " where Accounts.GUID = '" + AccountGUID + "' ";
      }
      else
      {
        SQL = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total" +
              " from EntryBonds " +
              " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
              " where EntryBondsItems.AccountGUID = '" + AccountGUID + "' ";

        SQL += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
      }

      ArbDbCursor Cursor = AppContext.getDb().rawQuery(SQL);

      try
      {
        Cursor.moveToFirst();

        if (Cursor.isAfterLast() == false)
        {
          Result += Cursor.getDouble("Total");
        }
      }
      finally
      {
        Cursor.close();
      }

      // add the customer's unexported POS sales and unexported POS payments
      if (CustomerGUID.equals("00000000-0000-0000-0000-000000000000") == false)
      {
        // Sums the customer's unexported POS sales of pay type 1, counting patterns with TypeMerge
        // 1 as negative.
        SQL = "  select  sum(Pos.TotalNet *      case PosPatterns.TypeMerge        when 1 then -1        else 1      end  ) as Total from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID where (Pos.CustomerGUID = '"
            + CustomerGUID + "') and (Pos.IsRecycleBin = 0) and (Pos.PayType = " + Integer.toString(1)
            + ") and (Pos.IsExport = 0) ";

        Cursor = AppContext.getDb().rawQuery(SQL);

        try
        {
          Cursor.moveToFirst();

          if (Cursor.isAfterLast() == false)
          {
            Result += Cursor.getDouble("Total");
          }
        }
        finally
        {
          Cursor.close();
        }

        // PosBonds use Credit minus Debit and are matched by the account as contra account rather
        // than by the customer.
        SQL = " select sum(Credit-Debit) as Total from PosBonds where (ContraAccGUID = '" + AccountGUID
            + "') and (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";

        Cursor = AppContext.getDb().rawQuery(SQL);

        try
        {
          Cursor.moveToFirst();

          if (Cursor.isAfterLast() == false)
          {
            Result += Cursor.getDouble("Total");
          }
        }
        finally
        {
          Cursor.close();
        }
      }
    }
    catch(Exception e)
    {
      // On an error the amounts summed so far are returned.
      ArbGlobal.addError("DB481", e);
    }

    return Result;
  }
  
  /**
   * Returns the account's CostGUID only when business features are on and the account forces a
   * cost center; in every other case, including errors or an unknown account, the zero GUID.
   */
  public static String getForcedCostCenter(String AccountGUID)
  {
    String Result;
    
    Result = "00000000-0000-0000-0000-000000000000";
    
    if (SettingsStore.isBusinessEnabled() == false) return Result;
    
    if (AccountGUID.equals("00000000-0000-0000-0000-000000000000")) return Result;
    
    ArbDbCursor Cursor = null;
    String SQL;  

    try
    {
      SQL = " select IsForceCostCenter, CostGUID from Accounts " +
            " where GUID = '" + AccountGUID + "'";

      Cursor = AppContext.getDb().rawQuery(SQL);
      
      Cursor.moveToFirst();           

      if (Cursor.isAfterLast() == false)
      {
        if (Cursor.getBool("IsForceCostCenter"))
        {
          Result = Cursor.getGuid("CostGUID");
        }
      }
    }
    catch(Exception e)
    {
      ArbGlobal.addError("DB201", e); 
    }         
    finally
    {
      try
      {
        if (Cursor != null) Cursor.close(); 
      }
      catch(Exception e)
      {
        ArbGlobal.addError("DB201", e);
      }
    }
    
    return Result;
  }

  /**
   * Converts the posted debits and credits of the account and all its sub accounts into
   * CurrencyGUID. amount holds the debit total and total the credit total; an error returns an
   * empty pair.
   */
  public static AmountPair getAccountTotals(String StartDate, String EndDate, String AccountGUID, String CurrencyGUID, String CostCenterGUID, String CmbType, boolean Check, boolean Import)
  {
    try
    {
      String SQL;
      
      double CurrencyPrice;
      
      SQL = " select     EntryBondsItems.Date,     EntryBondsItems.Debit,     EntryBondsItems.Credit," +
         "    EntryBondsItems.CurrencyGUID,    EntryBondsItems.CurrencyVal   from EntryBonds " +
         "    inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
         "    inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
         "    left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID " +
         "    left join Bills on EntryBonds.GUID = Bills.EntryGUID " +
         "   left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
         "  left join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
         "   left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
         "  left join Cost on Cost.GUID = EntryBondsItems.CostGUID " +
         "    left join Users on Users.GUID = EntryBonds.UserGUID " +
         "   where EntryBondsItems.AccountGUID in (" + collectSubAccountGuids(0, AccountGUID, true) + ") ";

      SQL += " and EntryBonds.Date >= '" + StartDate + "' ";
      // Check makes the end date exclusive; otherwise entries dated on EndDate are included.
      if (Check) SQL += " and EntryBonds.Date < '" + EndDate + "' ";
      else SQL += " and EntryBonds.Date <= '" + EndDate + "' ";
      SQL +=   " and (EntryBonds.IsRecycleBin = 0)" + 
               " and (EntryBonds.IsPosted = 1) ";
    
      // The cost center filter takes the center itself and its direct children only, not deeper
      // levels.
      if (CostCenterGUID.equals("00000000-0000-0000-0000-000000000000") == false) 
      SQL += " and (EntryBondsItems.CostGUID = '" + CostCenterGUID + "'" +
             " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + CostCenterGUID + "'))" ;
   
      if (CmbType.equals("") == false)
      {
        // CmbType is a ready SQL list of pattern GUIDs; with Import set, entries that belong to
        // neither a bill nor a bond also pass.
        SQL += " and (" + ArbConvert.BoolToSql(Import) + " = 1 and" +
               " (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and" +
               " Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000')" +
               " or BillsPatternsGUID in (" + CmbType + ")" +
               " or BondsPatternsGUID in (" + CmbType + ") )";
      }
    
      AmountPair Result = new AmountPair();
 
      ArbDbCursor Cursor = null;
   
      try
      {
        Cursor = AppContext.getDb().rawQuery(SQL);    
        Cursor.moveToFirst();           

        double Debit, Credit;
      
        while (Cursor.isAfterLast() == false)
        {
          // The target currency rate at the entry's date is the default divisor.
          CurrencyPrice = AppContext.getCurrencyRate(CurrencyGUID, Cursor.getDate("Date"));

          String CurrencyGUID1 = Cursor.getGuid("CurrencyGUID");  
          double CurrencyVal = Cursor.getDouble("CurrencyVal");
        
          Debit = Cursor.getDouble("Debit");
          Credit = Cursor.getDouble("Credit");
        
          // Rows without a currency GUID are skipped and add nothing to either total.
          if (CurrencyGUID1.equals("00000000-0000-0000-0000-000000000000") == false)
          {
            if (CurrencyGUID.toUpperCase().equals(CurrencyGUID1.toUpperCase()))
            {
              // When the row is already in the target currency, its own stored rate wins, e.g.
              // Debit 300 with CurrencyVal 1.5 adds 200.
              if (CurrencyVal != 0) CurrencyPrice = CurrencyVal;
            }
          
            Debit = Debit / CurrencyPrice;
            Credit = Credit / CurrencyPrice;
          
            Result.amount += Debit;
            Result.total += Credit;
          }
         
          Cursor.moveToNext();  
        }    
      } 
      finally
      {
        if (Cursor != null) Cursor.close(); 
      }
    
      return Result;
    }
    catch(Exception e)
    {
      ArbGlobal.addError("Acc027", e);
      return new AmountPair();
    }
  } 
  
  /**
   * Sums posted, non-recycled Debit minus Credit over the account and its sub accounts, optionally
   * limited to a cost center and its direct children. Returns 0 for a zero account GUID, when no
   * rows match, or after a logged error.
   */
  public static double getNetBalance(String AccountGUID, String CostGUID)
  {
    double Result;

    if ((AccountGUID.equals("00000000-0000-0000-0000-000000000000"))) return 0;

    Result = 0;

    try
    {
      String SQL = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total" +
                   " from EntryBonds " +
                   " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                   " where EntryBondsItems.AccountGUID in (" + collectSubAccountGuids(0, AccountGUID, true) + ") " ;

      SQL += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

      if (CostGUID.equals("00000000-0000-0000-0000-000000000000") == false) 
      SQL += " and (EntryBondsItems.CostGUID = '" + CostGUID + "'" +
             " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + CostGUID + "'))" ;

      ArbDbCursor Cursor = null;

      try
      {
        Cursor = AppContext.getDb().rawQuery(SQL);    
        Cursor.moveToFirst();           

        if (Cursor.isAfterLast() == false)
        {                  
          Result = Cursor.getDouble("Total");
        }
      }
      finally
      {
        if (Cursor != null) Cursor.close(); 
      }
    }
    catch(Exception e)
    {
      ArbGlobal.addError("DB481", e);
    }

    return Result;
  }

  /**
   * Values stock as the sum over materials of signed quantity times price within the date range.
   * QuantSql is an SQL expression used both as the Price column and as a grouping key. Input
   * patterns count +1 and the rest -1, e.g. 10 in and 4 out at price 5 gives 30.
   */
  public static double getStockValue(String QuantSql, boolean AlterPrice, String FromDate, String ToDate, String CmbCategory, int InventoryMethod) throws Exception
  {
    double Result;
    
    Result = 0;
    
    String SQL;
    
    ArbDbCursor Cursor = null;         
    
    String MatGUID;
    double qty, price;
       
    SQL = " select Materials.GUID as MatGUID  ,sum(  \t  BillItems.Qty *  \t  case BillsPatterns.IsInput  \t    When 1 then 1  \t    else -1  \t  end   ) as Qty  ," + QuantSql +
          " as Price  from Bills   inner join BillItems ON Bills.GUID = BillItems.ParentGUID " +
          "  inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID " +
          " inner join Materials ON Materials.GUID = BillItems.MaterialGUID " +
          " where Bills.Date >= '" + FromDate + "' and Bills.Date <= '" + ToDate + "' and (Bills.IsRecycleBin = 0) " +
          " and (Bills.IsPosted = 1) ";

    if (CmbCategory.equals("00000000-0000-0000-0000-000000000000") == false) 
    SQL += " and (Bills.CostGUID = '" + CmbCategory + "'" +
            " or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + CmbCategory + "'))" ;
    
    SQL += " group by Materials.GUID, " + QuantSql;              
             
    try
    {
      Cursor = AppContext.getDb().rawQuery(SQL);    
      Cursor.moveToFirst();           

      while (Cursor.isAfterLast() == false)
      { 
        MatGUID = Cursor.getGuid("MatGUID");
        
        qty = Cursor.getDouble("Qty");
        price = Cursor.getDouble("Price");
        
        if (AlterPrice)
        {
          // AlterPrice replaces the queried price by the cost from the chosen inventory method
          // over the same dates.
          price = MaterialCostCalc.getCostByMethod(MatGUID, InventoryMethod, false, false, FromDate, ToDate);
        }
        
        Result += qty * price;
          
        Cursor.moveToNext();  
      }    
    } 
    finally
    {
      if (Cursor != null) Cursor.close(); 
    }                
    
    return Result;
  }
  
  /**
   * Shortcut for the list including the account itself and starting at depth 0.
   */
  public static String buildAccountGuidList(String ParentGUID)
  {
    return collectSubAccountGuids(0, ParentGUID, true);
  }

  // quoted, comma separated GUIDs of the account's sub accounts, at most 10 levels deep
  public static String collectSubAccountGuids(int Level, String ParentGUID, boolean Start)
  {
    String strAll, GUID;

    strAll = "";

    // Levels 0 to 10 are queried; deeper descendants are left out.
    if (Level >  10) return "";

    // Only the top call lists the account itself, e.g. parent P with children A and B, where A has
    // child A1, gives 'P', 'A', 'A1', 'B'.
    if (Start) strAll = " '" + ParentGUID + "'";

    String SQL = " select GUID from Accounts " +
        " where ParentGUID = '" + ParentGUID +"' " +
        " order by Code ";

    try
    {
      ArbDbCursor Cursor = AppContext.getDb().rawQuery(SQL);
      try
      {
        Cursor.moveToFirst();

        while (Cursor.isAfterLast() == false)
        {
          GUID = Cursor.getGuid("GUID");

          if (strAll.equals("")) strAll += " '" + GUID + "'";
          else strAll += ", '" + GUID + "'";

          // Each child is followed directly by its descendants, which keeps the list in
          // depth-first Code order.
          String SQL1 = collectSubAccountGuids(Level + 1, GUID, false);

          if (SQL1.equals("") == false)  
          {
            if (strAll.equals("")) strAll += " " + SQL1;
            else strAll += ", " + SQL1;
          }

          Cursor.moveToNext();        
        }        
      }
      finally
      {
        Cursor.close();
      }
    }
    catch(Exception e)
    {
      // An error drops the whole list for this subtree, and the caller then skips it.
      strAll = "";
      ArbGlobal.addError("DB009", e);
    }

    return strAll;
  }
  
}
