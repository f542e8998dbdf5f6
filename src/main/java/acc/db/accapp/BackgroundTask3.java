/*
 * Runs one of two background jobs, chosen by the constructor's flag. With flag 0 it makes at most
 * one automatic database backup per date and stores that date. With any other flag it gathers
 * names and balances for up to four accounts, plus bill and bond totals. It reads them from one
 * stored procedure or from separate queries per account, then posts each result to the activity's
 * UI thread. Errors are logged through ArbGlobal, not thrown out of the thread.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTask3 extends Thread {
    /**
     * Its UI thread receives every label update, and in the per-account path it also supplies the
     * bond total.
     */
    public final AppMenuBase activity;
    /**
     * Selects the job in run: 0 runs the backup check, and every other value loads balances.
     */
    public final int flag;

    public BackgroundTask3(AppMenuBase activity, int flag) {
        this.flag = flag;
        this.activity = activity;
    }

    // Runs the automatic backup at most once per date.
    private void runAutoRefresh() {
        try {
            String now;
            // While ArbGlobal.indexRunApp is 1 or less, the method returns before reading the
            // date, so no backup is made.
            if (ArbGlobal.indexRunApp <= 1) return;
            now = AppContext.getDateNow();
            // A stored backupAutoDate equal to today's date means a backup already ran for this
            // date, so a second start on the same date does nothing.
            if (now.equals(SettingsStore.readOption("backupAutoDate", "", "00000000-0000-0000-0000-000000000000"))) return;

            DatabaseBackup.backupDatabase(activity, AppContext.getDb(), SettingsStore.isLocked, SettingsStore.isBackupRunning, false);
            // The date is saved only after backupDatabase returns; if it throws, the catch skips
            // this line and the next run tries again.
            SettingsStore.saveOption("backupAutoDate", now, "00000000-0000-0000-0000-000000000000");

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1123", ex);
        }
    }

    // Loads the balances of the configured accounts and shows them on the UI thread.
    private void runBackgroundTask() {
        int country;
        boolean useBox;
        boolean useBank;
        boolean   useExpenses;
        boolean    useRevenue;
        boolean   useSales;
        boolean  useProc;
        String sql;
        // Names start empty and balances at zero, so a path that sets only some of them still
        // posts defined values.
        String boxName = "";
        double dBalanceBox = 0.0d;
        String bankName = "";
        double dBalanceBank = 0.0d;
        String expensesName = "";
        double dBalanceExpens = 0.0d;
        String revenueName = "";
        double dBalanceRevenue = 0.0d;
        double    balanceMCBills = 0.0d;
        double     balanceMCBond = 0.0d;
        ArbDbCursor arsRecord = null;


        try {
            // A card is on only when its account differs from the all-zero GUID and billingMode is
            // in that card's list. For example, billingMode 15 turns on box and bank but not
            // expenses or revenue, while 7 turns on sales alone.
            country = AccountUtils.billingMode;

            if (   AccountSelection.clinicAccountBox.equals("00000000-0000-0000-0000-000000000000")  ) {
                useBox = false;


            } else if
            (  (country==1)|| (country==12)|| (country==15) || (country==13)  ) {useBox=true;  }
            else {  useBox = false;
            }

            if (AccountSelection.accountBank.equals("00000000-0000-0000-0000-000000000000")) {
                useBank = false;
            } else if ((country==1)|| (country==12)|| (country==15)|| (country==13))  { useBank=true;}
            else
            {           useBank = false;      }

            if (AccountSelection.accountExpenses.equals("00000000-0000-0000-0000-000000000000")) {
                useExpenses = false;
            }
            else if ((country==1)|| (country==12) || (country==13))  { useExpenses=true;}
            else
            {           useExpenses = false;      }


            if (AccountSelection.accountRevenue.equals("00000000-0000-0000-0000-000000000000")) {
                useRevenue = false;
            }
            else if ((country==1)|| (country==12) || (country==13))  { useRevenue=true;}
            else
            {           useRevenue = false;      }

            // Sales totals depend on no selected account, only on billingMode being 1, 7 or 11.
            if (country==1)  { useSales=true;}
            else if  (country==7)  { useSales=true;}
            else if  (country==11)  { useSales=true;}
            else
            {           useSales = false;      }
            // If reading any of these settings fails, the error is logged and the method returns
            // before any query or UI post.
            useProc = SettingsStore.usesProcedures();
        } catch
        (Exception ex)
        {ArbGlobal.addError("Acc522",ex); return;}

        try{
            // The procedure path passes every configured account whatever the use flags say; the
            // flags still decide below which results are posted.
            if (useProc)
            {  // all balances come from one stored procedure call

                // Arguments are positional, so their order must match the procedure's parameters.
                // GUIDs go through quoteGuid and booleans through toSqlBit, while the literal 0, 1
                // and null values are passed as written.
                sql = " execute proQuickBalances " + SqlLiterals.quoteGuid(AccountSelection.clinicAccountBox);

                sql = sql + ", " + SqlLiterals.quoteGuid(AccountSelection.accountBank);
                sql = sql + ", " + SqlLiterals.quoteGuid(AccountSelection.accountExpenses);
                sql = sql + ", " + SqlLiterals.quoteGuid(AccountUtils.helper.defaultAccount);
                sql = sql + ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn) ;
                sql = sql + ", " + SqlLiterals.quoteGuid(AccountSelection.accountRevenue);
                sql = sql + ", " + SqlLiterals.toSqlBit(SettingsStore.isAccountEnabledMode());
                sql = sql + ", 0";
                sql = sql + ", " + SqlLiterals.quoteGuid(AppContext.userGuid);
                sql = sql + ", 1";
                sql = sql + ", 0";
                sql = sql + ", 0";
                sql = sql + ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");

                sql = sql + ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql = sql + ", " + SqlLiterals.toSqlBit(SettingsStore.isAutoRefresh) ;
                sql = sql + ", 0";
                sql = sql + ", " + SqlLiterals.quoteGuid(AccountUtils.helper.userGuid);
                sql = sql + ", null";
                sql = sql + ", 0";
                sql = sql + ", " + Integer.toString(0);

                try
                {

                    arsRecord = AppContext.getDb().rawQuery(sql);
                        // Only the first returned row is read.
                        arsRecord.moveToFirst();

                        if (!arsRecord.isAfterLast()) {

                            // These column names must match the procedure's result set; all six
                            // balances and four names come from that one row.
                            dBalanceBox        = arsRecord.getDouble("AccBoxBalance");
                            dBalanceBank       = arsRecord.getDouble("AccBankBalance");
                            dBalanceExpens     = arsRecord.getDouble("AccExpensesBalance");
                            dBalanceRevenue    = arsRecord.getDouble("AccRevenueBalance");

                            balanceMCBills     = arsRecord.getDouble("PosBillBalance");
                            balanceMCBond      = arsRecord.getDouble("PosBondBalance");


                            boxName = arsRecord.getStr("AccBoxName");
                            bankName           = arsRecord.getStr("AccBankName");

                            expensesName       = arsRecord.getStr("AccExpensesName");
                            revenueName        = arsRecord.getStr("AccRevenueName");

                        } else
                        {     // no row returned: show empty names and zero balances
                            balanceMCBills = 0.0;
                            balanceMCBond  = 0.0;

                            bankName = ""; dBalanceBank = 0.0d;
                            boxName = ""; dBalanceBox = 0.0d;

                            expensesName = "";    dBalanceExpens      = 0.0d;
                            revenueName  = "";        dBalanceRevenue = 0.0d;


                        }



                } finally
                {
                    // The cursor is closed even when a column read throws; the exception then
                    // reaches the outer catch, so nothing is posted.
                    if(arsRecord!= null)
                        arsRecord.close();
                }


            }

            else  // balances computed per account
            {

                if (useBox)
                {
                    // Each enabled account gets its net balance for helper.userGuid and its name
                    // from Accounts, in the column given by getNameField, with an empty string as
                    // the fallback.
                    dBalanceBox =AccountUtils2.getNetBalance(AccountSelection.clinicAccountBox,AccountUtils.helper.userGuid);
                    boxName = AppContext.getDb().getValueStr("Accounts",AppContext.getNameField(),"GUID = '" +AccountSelection.clinicAccountBox+"'","");
                }
                else
                {
                    boxName = "";    dBalanceBox = 0.0d;
                }

                if (useBank)
                { dBalanceBank = AccountUtils2.getNetBalance(AccountSelection.accountBank,AccountUtils.helper.userGuid);
                  bankName = AppContext.getDb().getValueStr("Accounts",AppContext.getNameField(),"GUID = '" +AccountSelection.accountBank+"'","");
                }
                else
                { bankName = "";  dBalanceBank = 0.0d;
                }

                if (useExpenses)
                {   dBalanceExpens = AccountUtils2.getNetBalance(AccountSelection.accountExpenses,AccountUtils.helper.userGuid);
                    expensesName = AppContext.getDb().getValueStr("Accounts",AppContext.getNameField(),"GUID = '" +AccountSelection.accountExpenses+"'","");
                }
                else
                {  expensesName = "";  dBalanceExpens = 0.0d;
                }


                if (useRevenue)
                {    dBalanceRevenue = AccountUtils2.getNetBalance(AccountSelection.accountRevenue,AccountUtils.helper.userGuid);
                    revenueName = AppContext.getDb().getValueStr("Accounts",AppContext.getNameField(),"GUID = '" +AccountSelection.accountRevenue+"'","");
                }
                else
                { revenueName = "";  dBalanceRevenue = 0.0d;
                }

                if (useSales)
                {
                    // The bill total comes from the static getUserPosTotal and the bond total from
                    // the activity instance, both called on this background thread.
                    balanceMCBills = AppMenuBase.getUserPosTotal(activity) ;
                    balanceMCBond  = activity.getBalanceBondsPOS() ;
                }
                else
                {
                    balanceMCBills = 0.0;
                    balanceMCBond  = 0.0;
                }
            }

            // Each enabled card is posted as its own Runnable with a distinct index: 0 to 3 for
            // the four accounts, and 0 and 1 for the bill and bond totals.
            if   (useBox)
            {
                activity.runOnUiThread(new AmountLabelUpdater(BackgroundTask3.this, boxName, dBalanceBox, 0));
            }

            if   (useBank)
            {
                activity.runOnUiThread(new AmountLabelUpdater(BackgroundTask3.this, bankName, dBalanceBank, 1));
            }

            if   (useExpenses)
            {
                activity.runOnUiThread(new AmountLabelUpdater(BackgroundTask3.this, expensesName, dBalanceExpens, 2));
            }

            if   (useRevenue)
            {
                activity.runOnUiThread(new AmountLabelUpdater(BackgroundTask3.this, revenueName, dBalanceRevenue, 3));

            }


            if (useSales)
            {
                activity.runOnUiThread(new TotalLabelUpdater(BackgroundTask3.this, balanceMCBills, 0));
                activity.runOnUiThread(new TotalLabelUpdater(BackgroundTask3.this, balanceMCBond, 1));
            }


        } catch (Exception ex) {
            // A failure anywhere above skips every later UI post, though posts already queued
            // still run.
            ArbGlobal.addError("Acc522",ex);
        }
   }

    @Override
    public final void run() {
        // Only flag 0 selects the backup; every other value, negatives included, loads balances.
        switch (flag) {
            case 0:
                    runAutoRefresh();
                   break;

            default:
                    runBackgroundTask();
                  break;
        }



    }
}
