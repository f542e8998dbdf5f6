/*
 * Turns a document's database rows into report input and sends a built report to one output.
 * Subclasses compose SQL from the column helpers. Each helper picks Name or LatinName through
 * latinMode, so the alias without "Latin" always holds the selected language. buildBillColumns
 * adds computed columns to a bill cursor. It walks the rows once for per-item values and running
 * totals, and stores per-tax totals in the shared taxRows array. It then writes bill totals on the
 * first row and tax slots on every row. printByMode returns page bitmaps, queues an Android print
 * job on a copied cursor, or writes a PDF, depending on the mode.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;

import app.report.LangStrings;
import app.report.PageLayout;
import app.report.ReportPageRenderer;
import app.report.ReportPrintAdapter;
import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Holds one print request. Its public fields are read by the column helpers, buildBillColumns and
 * printByMode, so they must be set before a report is built.
 */
public abstract class BasePrintJob {

    /**
     * Used as the Context for the print service in mode 2 and for PdfReportWriter in mode 3, so
     * those modes need it non-null.
     */
    public BaseActivity2 activity;
    /**
     * Passed as the job name to PrintManager.print and as the name argument of PdfReportWriter.
     */
    public String documentName;
    /**
     * Passed to PdfReportWriter as its load flag in mode 3 only.
     */
    public boolean openAfterSave;
    /**
     * Swaps Name and LatinName in every column helper, and swaps which LangStrings routine
     * localizeRes and localizeResOther call. The default false makes Name the primary column.
     */
    public boolean latinMode = false;
    /**
     * Read once from SettingsStore when the job is constructed, so a setting changed afterwards
     * does not reach an existing job.
     */
    public boolean usesProcedures = false;
    /**
     * Created with 10 slots on the first taxed row that buildBillColumns sees. buildBillColumns
     * never resets it, so slots and totals carry over if the same instance processes another
     * cursor.
     */
    public AmountRecord[] taxRows = null;
    // What to print and how, as the printer settings give them (PrinterManager.printDocument):
    // the document (docGuid, or docId for a numbered one), the paper size index, the footer and
    // the layout option handed to ReportPrinter3.
    public String docGuid = "00000000-0000-0000-0000-000000000000";
    public int docId;
    public int size;
    public int footer;
    public boolean config;

    public BasePrintJob() {
        usesProcedures = SettingsStore.usesProcedures();
    }

    /**
     * Each column helper returns a fragment that ends in ", ", so it must be followed by another
     * select column before FROM. The coalesce calls give the all-zero GUID or '' when the Accounts
     * columns are null.
     */
    public final String accountColumns() {
        return " coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUID, "
                + " coalesce(Accounts.Code, '') as AccountCode, "
                + " coalesce(Accounts." + primaryNameField() + ", '') as AccountName, "
                + " coalesce(Accounts." + secondaryNameField() + ", '') as AccountLatinName, "
                + " coalesce(Accounts.TaxNumber, '') as AccountTaxNumber, ";
    }

    /**
     * Needs the table to be reachable as Currency in the query. A missing code or name comes back
     * as ''.
     */
    public final String currencyColumns() {
        return " coalesce(Currency.Code, '') as CurrencyCode, "
                + " coalesce(Currency." + primaryNameField() + ", '') as CurrencyName, "
                + " coalesce(Currency." + secondaryNameField() + ", '') as CurrencyLatinName, ";
    }

    /**
     * Only the GUID and the two region names are coalesced; every other Customers column can come
     * back null. The query must define the aliases Addy1 and Addy2 as well as Customers.
     */
    public final String customerColumns() {
        return " coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, "
                + " Customers." + primaryNameField() + " as CustomerName, "
                + " Customers." + secondaryNameField() + " as CustomerLatinName, "
                + " Customers.TaxNumber as CustomerTaxNumber, "
                + " Customers.CommercialRegistry as CustomerCommercialRegistry, "
                + " Customers.Phone as CustomerPhone, "
                + " Customers.Mobile as CustomerMobile, "
                + " Customers.Barcode as CustomerBarcode, "
                + " Customers.Email as CustomerEmail, "
                + " Customers.Notes as CustomerNotes, "
                + " Customers.CustomizeField1 as CustomerCustomizeField1, "
                + " Customers.CustomizeField2 as CustomerCustomizeField2, "
                + " Customers.CustomizeField3 as CustomerCustomizeField3, "
                + " Customers.StreetName as CustomerStreetName, "
                + " Customers.City as CustomerCity, "
                + " Customers.CountryCode as CustomerCountryCode, "
                + " Customers.Postbox as CustomerPostbox, "
                + " Customers.BuildingNumber as CustomerBuildingNumber, "
                + " coalesce(Addy1.Name, '') as CustomerRegion, "
                + " coalesce(Addy2.Name, '') as CustomerRegion2, ";
    }

    /**
     * Requires a table aliased Editor in the query; the names are not coalesced.
     */
    public final String editorColumns() {
        return " Editor." + primaryNameField() + " as EditorName, "
                + " Editor." + secondaryNameField() + " as EditorLatinName, ";
    }

    /**
     * Groups columns are not coalesced. buildBillColumns reads GroupName to decide where
     * GroupNameMain is set.
     */
    public final String groupColumns() {
        return " Groups.Code as GroupCode, "
                + " Groups." + primaryNameField() + " as GroupName, "
                + " Groups." + secondaryNameField() + " as GroupLatinName, ";
    }

    /**
     * Hosts columns are coalesced to '', so a bill without a host still yields strings.
     */
    public final String hostColumns() {
        return " coalesce(Hosts." + primaryNameField() + ", '') as HostName, "
                + " coalesce(Hosts." + secondaryNameField() + ", '') as HostLatinName, "
                + " coalesce(Hosts.Phone, '') as HostPhone, ";
    }

    /**
     * MaterialName follows latinMode like the other names. Materials.Unity is exposed as
     * BasisUnity, next to the BasisQuantity and BasisPrice columns that buildBillColumns computes.
     */
    public final String materialColumns() {
        return " Materials.GUID as MaterialGUID, "
                + " Materials.Code as MaterialCode, "
                + " Materials." + primaryNameField() + " as MaterialName, "
                + " Materials." + secondaryNameField() + " as MaterialLatinName, "
                + " Materials.Weigh as MaterialWeigh, "
                + " Materials.Size as MaterialSize, "
                + " Materials.Form as MaterialForm, "
                + " Materials.Unity as BasisUnity, "
                + " Materials.Notes as MaterialNotes, ";
    }

    /**
     * Requires a table aliased Parts; nothing is coalesced.
     */
    public final String partColumns() {
        return " Parts.GUID as PartGUID, "
                + " Parts." + primaryNameField() + " as PartName, "
                + " Parts." + secondaryNameField() + " as PartLatinName, ";
    }

    /**
     * Builds a SQL CASE on alias.PayType. The values 1 to 5 map to localized captions; any other
     * value, including SQL NULL, falls to the else caption. For example, payTypeCase("Bills")
     * starts " case Bills.PayType When 1 then '". Captions are spliced between single quotes as
     * they come from localizeResOther.
     */
    public final String payTypeCase(String alias) {
        return TextBuilder.newBuilder3(" case ", alias, ".PayType    When 1 then '")
                .append(localizeResOther(R.string.PayCashText)).append("'   When 2 then '")
                .append(localizeResOther(R.string.PayBankText)).append("'   When 3 then '")
                .append(localizeResOther(R.string.deferred)).append("'   When 4 then '")
                .append(localizeResOther(R.string.PayCreditCardText)).append("'   When 5 then '")
                .append(localizeResOther(R.string.PayPayPalText)).append("'   else '")
                .append(localizeResOther(R.string.PayGiftCardText)).append("' end as PayType, ").toString();
    }

    /**
     * primaryNameField and secondaryNameField always return opposite columns, so the pair of
     * aliases each helper produces never holds the same name twice.
     */
    public final String primaryNameField() {
        return latinMode ? "LatinName" : "Name";
    }

    public final String secondaryNameField() {
        return latinMode ? "Name" : "LatinName";
    }

    /**
     * Unlike the other helpers, this fragment has no leading space, so whatever is concatenated
     * before it must end with whitespace or a comma.
     */
    public final String tableColumns() {
        return "coalesce(Tables." + primaryNameField() + ", '') as TableName, "
                + "coalesce(Tables." + secondaryNameField() + ", '') as TableLatinName, ";
    }

    /**
     * TaxRate defaults to 0 and TaxGUID to the all-zero GUID. buildBillColumns reads TaxName,
     * TaxGUID and TaxRate from these aliases.
     */
    public final String taxColumns() {
        return " Coalesce(Taxes." + primaryNameField() + ", '') as TaxName, "
                + " Coalesce(Taxes.Price, 0) as TaxRate, "
                + " Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID, ";
    }

    /**
     * Requires the bill table to be aliased Pos. TypeBill values 1, 2 and 3 get their own
     * captions; every other value is labelled as a purchase.
     */
    public final String typeBillCase() {
        return " case Pos.TypeBill "
                + "   When 1 then '" + localizeResOther(R.string.sales) + "'"
                + "   When 2 then '" + localizeResOther(R.string.returnSales) + "'"
                + "   When 3 then '" + localizeResOther(R.string.StartingBalanceText) + "'"
                + "   else '" + localizeResOther(R.string.purchase) + "' end as TypeBillName, ";
    }

    public final String userColumns() {
        return " Users." + primaryNameField() + " as UserName, "
                + " Users." + secondaryNameField() + " as UserLatinName, ";
    }

    /**
     * Reads the string resource through AppContext.context, which must already be set. In latin
     * mode it goes through LangStrings.localizeApp, otherwise through LangStrings.localize.
     */
    public final String localizeRes(int id) {
        return latinMode ? LangStrings.localizeApp(AppContext.context.getString(id)) : LangStrings.localize(AppContext.context.getString(id));
    }

    /**
     * The mirror of localizeRes: localize in latin mode and localizeApp otherwise. All captions
     * spliced into SQL CASE text use this routine.
     */
    public final String localizeResOther(int id) {
        return latinMode ? LangStrings.localize(AppContext.context.getString(id)) : LangStrings.localizeApp(AppContext.context.getString(id));
    }

    /**
     * Returns {current balance, balance before the given entry}, both divided by currencyVal.
     * Example: balance 500, currencyVal 2 gives 250; if the entry's Debit-Credit for this account
     * is 100, then 100/2 = 50 is removed and the result is {250, 200}. If currencyVal is 0, double
     * division yields infinity or NaN instead of throwing.
     */
    public static double[] customerBalance(String accountGUID, String entryGUID, double currencyVal) {
        double[] return_balances = {0, 0};
        // A null accountGUID throws at the equals check below. The catch logs it under Acc048 and
        // the method returns {0, 0}.
        try {
            // Both early returns leave {0, 0}: one when customer balances are not printed, one for
            // the all-zero account GUID.
            if (!AccountSelection.isPrintBalanceCust) {
                return return_balances;
            }
            if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return return_balances;
            }
            String customerGUID = AppContext.getDb().getValueGuid("Customers", "GUID", "AccountGUID = '"+accountGUID+"'");
            // The third argument is true only when the app is offline and offline balance printing
            // is enabled.
            double balance = AccountUtils2.getAccountBalance(accountGUID, customerGUID, (AppContext.isOffline && AccountSelection.isPrintBalanceOffline)) ;
            balance=balance/currencyVal;
            return_balances[0] = balance;
            return_balances[1] = balance;
            String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as PreviousBalance from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBondsItems.AccountGUID = '" + accountGUID + "' and EntryBonds.GUID = '" + entryGUID + "'";
            double balance_before = AppContext.getDb().getDoubleSQL(sql, "PreviousBalance", (double) 0) / currencyVal ;
            // Subtracting this entry's own Debit-Credit on the account leaves the balance as it
            // stood before the entry.
            return_balances[1] -= balance_before; // Previous balance
        } catch (Exception e) {
            ArbGlobal.addError("Acc048", e);
        }
        return return_balances;
    }

    /**
     * Checks that a bill's item rows reconcile with its header. The first check compares
     * quantities; the second compares the net total against header adjustments plus items. On
     * failure it shows error3 and returns false, leaving the cursor after the last row. On success
     * it rewinds to the first row. An empty cursor skips the loop, leaves both sides 0 and passes.
     */
    public static boolean checkBill(ArbDbCursor d) {
        d.moveToFirst();
        double totalVATItems = 0;
        double totalItemsQty = 0;
        double totalItems = 0;
        double qtyItemsBill = 0;
        double totalNetAll = 0;
        double totalHoldAll = 0;
        boolean firstTime = true;
        while (!d.isAfterLast()) {
            double VATValueHold = d.getDouble("VATValueItemsHold");
            double ExtraValue = d.getDouble("ExtraValueItems");
            double discValue = d.getDouble("DiscValueItems");
            // Overwritten on every row, so the quantity check uses the last row's QtyItemsBill.
            qtyItemsBill = d.getDouble("QtyItemsBill");

            double qty = d.getDouble("QtyItems");
            totalItemsQty += qty;
            // Bonus quantity counts toward the item total that is compared with QtyItemsBill.
            totalItemsQty += d.getDouble("BonusQtyItems");
            // Dividing and multiplying by qty gives TotalItems back when qty is nonzero; for
            // example, 30 with qty 3 adds 30. A row with qty 0 adds nothing, whatever its
            // TotalItems.
            totalItems += (qty != 0 ? d.getDouble("TotalItems") / qty : 0) * qty;
            totalItems += ExtraValue - discValue;
            totalVATItems += VATValueHold;
            // Header values are identical on every row, so they are read only from the first row.
            if (firstTime) {
                totalNetAll = d.getDouble("TotalNet");
                totalHoldAll = d.getDouble("ExtraValue");
                totalHoldAll += d.getDouble("TaxValueBill");
                totalHoldAll -= d.getDouble("DiscValue");
                // Cash and bank amounts are subtracted from the header side before it is compared
                // with TotalNet.
                totalHoldAll -= d.getDouble("PayCash");
                totalHoldAll -= d.getDouble("PayBank");

                firstTime = false;
            }
            d.moveToNext();
        }
        // Item VAT is added only when it has the same sign as the item total. Items 100 with VAT
        // 15 give 115; items 100 with VAT -15 stay 100, and a zero item total never takes VAT.
        if ((totalVATItems > 0 && totalItems > 0) || (totalVATItems < 0 && totalItems < 0)) {
            totalItems += totalVATItems;
        }
        // A QtyItemsBill of 0 skips the quantity check. Otherwise, total item plus bonus quantity
        // must match it within AppContext.isZero.
        if (qtyItemsBill != 0 && !AppContext.isZero(totalItemsQty - qtyItemsBill)) {
            ArbGlobal.addMes("--------checkBill : qtyItemsTotal: " + totalItemsQty + "-qtyItemsBill: " + qtyItemsBill );
            AppContext.showMessage(R.string.error3);
            String hostGUID = SettingsStore.cachedHostGUID;
            return false;
        }
        totalHoldAll += totalItems ;
        // Example: TotalNet 115, header extra, tax, discount, cash and bank all 0, items 100 with
        // VAT 15. The held total is 115, the difference is zero and the bill passes.
        if (!AppContext.isZero(totalNetAll - totalHoldAll)) {
            ArbGlobal.addMes("--------checkBill : totalNetAll: " + totalNetAll + "-totalHoldAll: " + totalHoldAll);
            AppContext.showMessage(R.string.error3);
            String hostGUID = SettingsStore.cachedHostGUID;
            return false;
        }
        d.moveToFirst();
        return true;
    }

    /**
     * Reads Signatures from the cursor's current row and returns true at once if it is non-empty.
     * When it is empty, with isCloseOnExit set and an MSSQL database, it queues a "sign_<table in
     * lower case>" network print for the GUID. It then polls the table every 3 seconds, at most 10
     * times, so it blocks the calling thread for up to about 30 seconds. A signature that appears
     * is written back into the cursor. If none arrives, it shows SignRequired and returns false.
     */
    public static boolean checkSignature(ArbDbCursor d, String table, String GUID) throws Exception {
        String signature = d.getStr("Signatures");
        if (signature.equals("")) {
            if (SettingsStore.isCloseOnExit && AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                PrinterManager.insertNetworkPrint("sign_" + table.toLowerCase(), GUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
                int count = 0;
                int maxCount = 10;
                // Polling also stops once ArbGlobal.isRunThread() turns false, so stopping the
                // thread ends the wait early.
                while (signature.equals("") && ArbGlobal.isRunThread() && count < maxCount) {
                    count++;
                    ArbGlobal.sleepThread(3000);
                    signature = AppContext.getDb().getValueStr(table, "Signatures", TextBuilder.concat3("GUID = '", GUID, "'"), "");
                    if (!signature.equals("")) {
                        d.SetValue("Signatures", signature);
                    }
                }
            }
            if (signature.equals("")) {
                AppContext.showMessage(R.string.SignRequired);
                return false;
            }
        }
        return true;
    }

    /**
     * Adds computed columns to a bill cursor, then walks it once. The first row supplies header
     * values; every row gets its own per-item values and adds to running totals and taxRows. After
     * the loop it rewinds, so bill totals are written to the first row only, while each tax slot
     * is written to every row. The cursor ends positioned on its first row.
     */
    public final void buildBillColumns(ArbDbCursor d, boolean isFiscal) throws Exception {
        d.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        d.AddColumns(ArbSQLClass.TypeField.String, "BillName");
        d.AddColumns(ArbSQLClass.TypeField.String, "BillLatinName");
        d.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalSmart");
        d.AddColumns(ArbSQLClass.TypeField.String, "FirstPaymentText");
        d.AddColumns(ArbSQLClass.TypeField.Double, "ExtraItemsTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "DiscItemsTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "DiscSmart");
        d.AddColumns(ArbSQLClass.TypeField.Double, "ExtraSmart");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxSmart");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxPriceMax");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxRateMax");
        d.AddColumns(ArbSQLClass.TypeField.Double, "AmountPaid");
        d.AddColumns(ArbSQLClass.TypeField.Double, "RemainingAmount");
        d.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        d.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        d.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItems");
        d.AddColumns(ArbSQLClass.TypeField.Double, "VATRateItems");
        d.AddColumns(ArbSQLClass.TypeField.Double, "PriceItemsBeforeVAT");
        d.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItemsTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVAT");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVAT");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVATTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVATTotal");
        d.AddColumns(ArbSQLClass.TypeField.Double, "BasisQuantity");
        d.AddColumns(ArbSQLClass.TypeField.Double, "BasisPrice");
        d.AddColumns(ArbSQLClass.TypeField.String, "GroupNameMain");

        d.AddColumns(ArbSQLClass.TypeField.String, "TaxName1");
        d.AddColumns(ArbSQLClass.TypeField.String, "TaxName2");
        d.AddColumns(ArbSQLClass.TypeField.String, "TaxName3");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate1");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate2");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate3");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat1");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat2");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat3");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet1");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet2");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet3");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal1");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal2");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal3");

        d.AddColumns(ArbSQLClass.TypeField.String, "NumberFull");
        d.AddColumns(ArbSQLClass.TypeField.Double, "PriceFinalItems");

        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalDue");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TotalExcludingVAT");
        d.AddColumns(ArbSQLClass.TypeField.Double, "TaxableAmountItems");

        d.AddColumns(ArbSQLClass.TypeField.Integer, "OriginalInvoiceNumber");
        d.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceName");
        d.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceDate");
        d.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceTime");
        d.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceDescription");
        d.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");

        d.AddColumns(ArbSQLClass.TypeField.Boolean, "IsTaxQR");

        String days = "";
        String ReferenceInvoiceName = "";
        // Stays payOk unless exactly one of PayCash and PayBank is positive; cash alone gives
        // cashPayment, bank alone gives bankPayment.
        String firstPayment = localizeResOther(R.string.payOk);
        String ReferenceInvoiceDate = "";
        String ReferenceInvoiceTime = "";
        String billName = "";
        d.getGuid("ReferenceGUID");
        String CurrentGroup = "";
        double discBillValue = 0;
        double extraBillValue = 0;
        double taxValueBill = 0;
        double totalBill = 0;
        double amoutPaid = 0;
        double baughet = 0;
        boolean isFirstPayment = true;
        String CustomerGUID = "00000000-0000-0000-0000-000000000000";
        int NoItems = 0;
        int ReferenceInvoiceNumber = 0;
        double discItemsValue = 0;
        double extraItemsValue = 0;
        double VATItemsValue = 0;
        double totalBeforeVAT = 0;
        double totalAfterVAT = 0;
        double qtyTotal = 0;
        double taxRateMax = 0;
        int payType = 0;

        d.moveToFirst();
        while (!d.isAfterLast()) {
            if (isFirstPayment) {
                // BillCode "S" with Number "15" gives "S-15". Offline, the F prefix added after
                // the loop makes it "FS-15".
                billName = d.getStr("BillCode") + "-" + d.getStr("Number");
                CustomerGUID = d.getGuid("CustomerGUID");
                discBillValue = d.getDouble("DiscValue");
                extraBillValue = d.getDouble("ExtraValue");
                totalBill = d.getDouble("TotalBill");
                taxValueBill = d.getDouble("TaxValueBill");
                d.getDouble("TotalNet");
                payType = d.getInt("PayTypeID");
                // Sum of all tendered amounts, written as AmountPaid.
                amoutPaid = d.getDouble("Paid");
                amoutPaid += d.getDouble("Bank");
                amoutPaid += d.getDouble("CreditCard");
                amoutPaid += d.getDouble("GiftCard");
                amoutPaid += d.getDouble("PayPal");

                baughet = d.getDouble("Paid");
                baughet += d.getDouble("Bank");
                baughet += d.getDouble("CreditCard");
                baughet += d.getDouble("GiftCard");
                baughet += d.getDouble("PayPal");
                // Tendered amount minus TotalFinal, written as RemainingAmount. Paid 100 against
                // TotalFinal 85 gives 15.
                baughet -= d.getDouble("TotalFinal");

                if ((d.getDouble("PayCash") > 0) && (d.getDouble("PayBank") == 0)) {
                    firstPayment = localizeResOther(R.string.cashPayment);
                } else if ((d.getDouble("PayCash") == 0) && (d.getDouble("PayBank") > 0)) {
                    firstPayment = localizeResOther(R.string.bankPayment);
                }

                String tempBillName = d.getStr("BillNameHold");
                String tempBillLatinName = d.getStr("BillLatinNameHold");
                String printInfo =  d.getStr("PrintInfo");

                // A blank name, or one of the listed built-in sales names in English or Arabic, is
                // replaced by the localized bill caption.
                if (tempBillName.equals("") || tempBillName.equals("Touch sales")
                        || tempBillName.equals("Barcode sales") || tempBillName.equals("Quick sales")
                        || tempBillName.equals("مبيعات لمس") || tempBillName.equals("مبيعات الباركود")
                        || tempBillName.equals("مبيعات سريعة")){
                        tempBillName = localizeResOther(R.string.bill);
                }

                // A non-blank PrintInfo becomes both BillName and BillLatinName. Without one,
                // BillName is the (possibly replaced) BillNameHold and BillLatinName stays
                // BillLatinNameHold.
                if (!printInfo.trim().equals("")) {
                    tempBillLatinName = printInfo;
                }else{
                    printInfo=tempBillName;
                }

                // Fiscal bills always get IsTaxQR. Otherwise it needs pattern bill type 1 or 3
                // together with card type 1.
                boolean isTaxQR = false;
                if (isFiscal) {
                    isTaxQR = true;
                } else {
                    int billType = d.getInt("PatternBillType");
                    int cardType = d.getInt("PatternCardType");
                    if ((billType == 1 || billType == 3) && (cardType == 1)) {
                        isTaxQR = true;
                    }
                }
                d.SetValue("BillName", printInfo);
                d.SetValue("BillLatinName", tempBillLatinName);
                d.SetValue("IsTaxQR", isTaxQR);
                // TotalDue is TotalNet for pay type 1 and 0 for any other type. It is set on the
                // first row only.
                double val = d.getInt("PayTypeID") == 1 ? d.getDouble("TotalNet") : 0;
                d.SetValue("TotalDue", val);

                // NumberDay is optional; without the column, NumberDayText is written as "".
                if (d.isFieldFound("NumberDay"))
                    days = AppContext.formatDayNumber(d.getInt("NumberDay"));

                // The referenced bill's header comes from getReferenceHeader. Its number, name,
                // date and time are copied into the OriginalInvoice columns of every row.
                if (!d.getGuid("ReferenceGUID").equals("00000000-0000-0000-0000-000000000000")) {
                    SerialHolder ArraySQL = getReferenceHeader(d.getGuid("ReferenceGUID"));
                    ReferenceInvoiceNumber = ArraySQL.kind;
                    ReferenceInvoiceName = (String)ArraySQL.slot1;
                    ReferenceInvoiceDate = (String)ArraySQL.slot2;
                    ReferenceInvoiceTime = (String)ArraySQL.slot3;
                }
                isFirstPayment = false;
            }

            // GroupNameMain is set only on the first row of each run of equal GroupName. Groups A,
            // A, B set it on rows 1 and 3 and leave row 2 unset.
            String groupName = d.getStr("GroupName");
            if (!CurrentGroup.equals(groupName)) {
                CurrentGroup = groupName;
                d.SetValue("GroupNameMain", CurrentGroup);
            }
            double factItems = d.getDouble("FactItems");
            // A FactItems of zero or less is treated as 1, which keeps basisPrice finite.
            if (factItems <= 0)
                factItems = 1;
            double qtyItems = d.getDouble("QtyItems");
            double priceItems = d.getDouble("PriceItems");
            double totalBeforeVatItems = 0;
            double totalAfterVatItems = 0;
            double VATValueItems = d.getDouble("VATValueItemsHold");

            // A non-negative item VAT is taken out of TotalFinalItems: final 115 with VAT 15 gives
            // 100 before VAT. A negative VAT gives final + VAT as the before-VAT total (115 - 15 =
            // 100). It also raises the unit price by MaterialCostCalc.percentAmountSigned of the
            // price and rate, and flips the VAT to positive for the totals.
            if (VATValueItems >= 0) {
                totalBeforeVatItems = d.getDouble("TotalFinalItems") - VATValueItems;
                totalAfterVatItems = d.getDouble("TotalFinalItems");
            } else {
                priceItems = priceItems + MaterialCostCalc.percentAmountSigned(d.getDouble("PriceItems"), d.getDouble("VATRateItemsHold"));
                totalBeforeVatItems = d.getDouble("TotalFinalItems") + VATValueItems;
                totalAfterVatItems = d.getDouble("TotalFinalItems");
                VATValueItems *= -1;
            }
            extraItemsValue += d.getDouble("ExtraValueItems");
            discItemsValue += d.getDouble("DiscValueItems");
            VATItemsValue += VATValueItems;
            totalBeforeVAT += totalBeforeVatItems;
            totalAfterVAT += totalAfterVatItems;
            qtyTotal += d.getDouble("QtyItems");

            // The highest TaxRate across all rows; it is written to both TaxPriceMax and
            // TaxRateMax.
            if (taxRateMax < d.getDouble("TaxRate")) {
                taxRateMax = d.getDouble("TaxRate");
            }

            // Converts to the basis unit: 2 units with factor 12 give 24, and a price of 60 gives
            // 5 per basis unit.
            double basisQuantity = qtyItems * factItems;
            double basisPrice = d.getDouble("PriceItems") / factItems;
            double price = 0.0;
            // Unit price including bonus units: a TotalFinalItems of 100 over 4 plus 1 bonus gives
            // 20. A zero combined quantity leaves it at 0.
            if ((d.getDouble("QtyItems") + d.getDouble("BonusQtyItems")) != 0) {
                price = d.getDouble("TotalFinalItems") / (d.getDouble("QtyItems") + d.getDouble("BonusQtyItems"));
            }
            double VATRateItems = d.getDouble("VATRateItemsHold");
            if (VATRateItems < 0) {
                VATRateItems *= -1;
            }
            double TaxableAmountItems = d.getDouble("QtyItems");

            d.SetValue("NoItems", ++NoItems);
            d.SetValue("VATRateItems", VATRateItems);
            d.SetValue("VATValueItems", VATValueItems);
            d.SetValue("TotalItemsBeforeVAT", totalBeforeVatItems);
            d.SetValue("TotalItemsAfterVAT", totalAfterVatItems);
            d.SetValue("PriceItemsBeforeVAT", priceItems);
            d.SetValue("BasisQuantity", basisQuantity);
            d.SetValue("BasisPrice", basisPrice);
            d.SetValue("PriceFinalItems", price);
            // Quantity times priceItems, which already includes the VAT adjustment when the VAT
            // was negative.
            d.SetValue("TaxableAmountItems", TaxableAmountItems * priceItems);

            d.SetValue("OriginalInvoiceNumber", ReferenceInvoiceNumber);
            d.SetValue("OriginalInvoiceName", ReferenceInvoiceName);
            d.SetValue("OriginalInvoiceDate", ReferenceInvoiceDate);
            d.SetValue("OriginalInvoiceTime", ReferenceInvoiceTime);
            d.SetValue("OriginalInvoiceDescription", "");

            // Rows with VAT are grouped by exact rate and tax GUID. Each group's net is quantity
            // times price plus extra minus discount; for example, 2 × 50 + 5 - 10 = 95. Only 10
            // groups fit: a new group that finds no free slot is not recorded.
            double VATValueHold = d.getDouble("VATValueItemsHold");
            if (VATValueHold != 0) {
                if(taxRows == null)
                {
                    taxRows= new AmountRecord[10];
                    for (int i = 0; i < taxRows.length; ++i) {
                        taxRows[i] = null;
                    }
                }
                double QtyItems = d.getDouble("QtyItems");
                double PriceItems = d.getDouble("PriceItems");
                double ExtraValueItems = d.getDouble("ExtraValueItems");
                double discValue = d.getDouble("DiscValueItems");
                String taxName = d.getStr("TaxName");
                String taxGUID = d.getGuid("TaxGUID");
                double taxRate = d.getDouble("VATRateItemsHold");
                double nettoPriceItems = QtyItems * PriceItems;
                nettoPriceItems += ExtraValueItems;
                nettoPriceItems -= discValue;
                // Stays true when no slot matched, which is the case that creates a new slot.
                // Slots are created only when none match, so at most one slot receives each row.
                boolean isFound = true;
                for (int i = 0; i < taxRows.length; ++i) {
                    if (taxRows[i] != null) {
                        if (taxRows[i].rate == taxRate && taxRows[i].guid.equals(taxGUID)) {
                            taxRows[i].vat += VATValueHold;
                            taxRows[i].net += nettoPriceItems;
                            isFound = false;
                        }
                    }
                }
                if (isFound) {
                    // New groups take the first free slot, so slots fill in order from index 0.
                    for (int i = 0; i < taxRows.length; ++i) {
                        if (taxRows[i] == null) {
                            taxRows[i] = new AmountRecord();
                            taxRows[i].rate = -1;
                            taxRows[i].vat = 0;
                            taxRows[i].net = 0;
                            taxRows[i].name = "";
                            taxRows[i].guid = "00000000-0000-0000-0000-000000000000";
                            taxRows[i].guid = taxGUID;
                            taxRows[i].name = taxName;
                            taxRows[i].rate = taxRate;
                            taxRows[i].vat = VATValueHold;
                            taxRows[i].net = nettoPriceItems;
                            break;
                        }
                    }
                }
            }
            d.moveToNext();
        }
        if (AppContext.isOffline) {
            billName = TextBuilder.concat2("F", billName);
        }
        d.moveToFirst();

        // When items carry VAT but the header's TaxValueBill is 0, the item VAT becomes the tax
        // and is taken out of TotalBill. TotalBill 115 with item VAT 15 gives TotalSmart 100 and
        // TaxSmart 15.
        if (VATItemsValue != 0 && taxValueBill == 0) {
            if (VATItemsValue < 0)
                VATItemsValue *= -1;
            totalBill -= VATItemsValue;
            taxValueBill = VATItemsValue;
        }

        double VATValueItemsTotal = VATItemsValue;
        VATValueItemsTotal = VATValueItemsTotal < 0 ? VATValueItemsTotal * -1 : VATValueItemsTotal;

        double balanceAccount = 0, previousBalance = 0;
        // Same approach as customerBalance, but the account comes from the bill's customer, and
        // the default customer and the all-zero GUID are skipped. The previous balance is lowered
        // only for pay type 1. Without an entry GUID it subtracts TotalNet, negated when TypeMerge
        // is 1; with one it subtracts the entry's Debit-Credit on the account. An exception is
        // logged, and whatever balances were set by then are kept.
        if (AccountSelection.isPrintBalanceCust) {
            double currentBill = 0;
            if(payType == 1)
            currentBill = d.getDouble("TotalNet");
            if (d.isFieldFound("TypeMerge") && d.getInt("TypeMerge") == 1)
                currentBill = currentBill * -1;
            String entryGUID = d.getGuid("EntryGUID");
            // Every balance is divided by CurrencyVal, so a CurrencyVal of 0 yields infinity or
            // NaN.
            double currencyVal = d.getDouble("CurrencyVal");
            double[] balances = {0, 0};
            try {
                if (AccountSelection.isPrintBalanceCust && !CustomerGUID.equals("00000000-0000-0000-0000-000000000000")
                        && !CustomerGUID.equals(SettingsStore.defaultCustomerGUID)) {
                    String accountGUID = AppContext.getDb().getValueGuid("Customers", "AccountGUID", "GUID = '" + CustomerGUID + "'");
                    double balance = AccountUtils2.getAccountBalance(accountGUID, CustomerGUID, (AppContext.isOffline && AccountSelection.isPrintBalanceOffline)) / currencyVal;
                    balances[0] = balance;
                    balances[1] = balance;
                    if (payType == 1) {
                        if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            balances[1] = balance - currentBill;
                        } else {
                            String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as PreviousBalance from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBondsItems.AccountGUID = '" + accountGUID + "' and EntryBonds.GUID = '" + entryGUID + "'";
                            balances[1] = balance - AppContext.getDb().getDoubleSQL(sql, "PreviousBalance", (double) 0) / currencyVal;
                        }
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc048", e);
            }
            balanceAccount = balances[0];
            previousBalance = balances[1];
        }

        // Before-VAT total with item discounts added back and item extras removed: 100 + 10 - 5
        // gives 105.
        double TotalExcludingVAT = totalBeforeVAT + discItemsValue;
        TotalExcludingVAT -= extraItemsValue;
        d.SetValue("QtyTotal", qtyTotal);
        d.SetValue("TotalSmart", totalBill);
        d.SetValue("FirstPaymentText", firstPayment);
        d.SetValue("DiscItemsTotal", discItemsValue);
        d.SetValue("ExtraItemsTotal", extraItemsValue);
        d.SetValue("DiscSmart", discItemsValue + discBillValue);
        d.SetValue("ExtraSmart", extraItemsValue + extraBillValue);
        d.SetValue("TaxSmart", taxValueBill);
        d.SetValue("TaxPriceMax", taxRateMax);
        d.SetValue("TaxRateMax", taxRateMax);
        d.SetValue("AmountPaid", amoutPaid);
        d.SetValue("RemainingAmount", baughet);
        d.SetValue("BalanceAccount", balanceAccount);
        d.SetValue("PreviousBalance", previousBalance);
        d.SetValue("VATValueItemsTotal", VATValueItemsTotal);
        d.SetValue("TotalItemsBeforeVATTotal", totalBeforeVAT);
        d.SetValue("TotalItemsAfterVATTotal", totalAfterVAT);

        d.SetValue("NumberFull", billName);
        d.SetValue("TotalExcludingVAT", TotalExcludingVAT);
        d.SetValue("NumberDayText", days);

        // Each filled slot writes its values to every row. Only slots 0, 1 and 2 map to the
        // TaxName1..3 columns; later slots are walked but write nothing.
        if(taxRows != null) {
            for (int i = 0; i < taxRows.length; ++i) {
                if (taxRows[i] != null) {
                    d.moveToFirst();
                    while (!d.isAfterLast()) {
                        double taxRate = taxRows[i].rate;
                        // Only rates below -1 are negated; a value between -1 and 0 is kept as it
                        // is.
                        if(taxRate < -1) taxRate *= -1;
                        String taxName = taxRows[i].name;
                        double taxVat = taxRows[i].vat;
                        double taxNet = taxRows[i].net;
                        double taxTotal = taxNet;
                        // A VAT below -1 is made positive and taken out of the net, while the
                        // total keeps the original net: net 115 with VAT -15 gives net 100, VAT 15
                        // and total 115. Otherwise, the total is net plus VAT, so net 100 with VAT
                        // 15 gives 115.
                        if(taxVat < -1) {
                            taxVat *= -1;
                            taxNet =  taxNet - taxVat;
                        }else{
                            taxTotal =  taxNet + taxVat;
                        }
                        if (i == 0) {
                            d.SetValue("TaxName1", taxName);
                            d.SetValue("TaxRate1", taxRate);
                            d.SetValue("TaxVat1", taxVat);
                            d.SetValue("TaxNet1", taxNet);
                            d.SetValue("TaxTotal1", taxTotal);
                        } else if (i == 1) {
                            d.SetValue("TaxName2", taxName);
                            d.SetValue("TaxRate2", taxRate);
                            d.SetValue("TaxVat2", taxVat);
                            d.SetValue("TaxNet2", taxNet);
                            d.SetValue("TaxTotal2", taxTotal);
                        } else if (i == 2) {
                            d.SetValue("TaxName3", taxName);
                            d.SetValue("TaxRate3", taxRate);
                            d.SetValue("TaxVat3", taxVat);
                            d.SetValue("TaxNet3", taxNet);
                            d.SetValue("TaxTotal3", taxTotal);
                        }
                        d.moveToNext();
                    }
                }
            }
            d.moveToFirst();
        }
    }

    /**
     * The base returns new SerialHolder(0). buildBillColumns reads kind as the original invoice
     * number and casts slot1 to slot3 to String, so an override must store Strings (or null)
     * there.
     */
    public SerialHolder getReferenceHeader(String ReferenceGUID)throws Exception {
        return new SerialHolder(0);
    }

    /**
     * Builds the document's report and hands it to printByMode; each print job overrides it. Mode
     * 1 returns the page bitmaps, 2 sends the report to Android printing, 3 writes a PDF.
     */
    public Bitmap[] renderPages(int mode) {
        return null;
    }

    /**
     * Modes 2 and 3 always return null, even when they fail; any other mode, including 1, returns
     * r.renderPages(). Errors in modes 2 and 3 are logged as DB477 and not rethrown.
     */
    public final Bitmap[] printByMode(ReportPrinter3 r, int mode, ArbDbCursor c) throws Exception {
            if (mode == 2) {
                ArbGlobal.addMes("copyCursor: c");
                BaseActivity2 activity = this.activity;
                String billName = this.documentName;
                // Builds an in-memory cursor with c's row count and column types, then fills it
                // row by row. Each value is copied through c.getStr, so it passes through its
                // string form. The print adapter receives this copy, not c, so later moves on c do
                // not disturb it.
                ArbDbCursor cursorCopy = AppContext.getDb().memoryQuery(c.getCountRow());
                c.moveToFirst();
                int col_len = c.getColumnCount();
                for (int i = 0; i < col_len; i++) {
                    String ColName = c.getColumnName(i);
                    cursorCopy.AddColumns(c.getFieldType(ColName), ColName);
                }
                c.moveToFirst();
                cursorCopy.moveToFirst();
                while (!c.isAfterLast()) {
                    for (int x = 0; x < col_len; x++) {
                        String colName = c.getColumnName(x);
                        cursorCopy.SetValue(colName, c.getStr(x));
                    }
                    cursorCopy.moveToNext();
                    c.moveToNext();
                }
                try {
                        r.printRate = 1.0D;
                        // Generates the report at rate 1.0 before the layout reads r.sections,
                        // r.summarySections and r.reportTitle.
                        r.generateReport(1.0D);
                        ArbGlobal.addMes("printGeneral: " + billName);
                        PageLayout pageLayout = new PageLayout();
                        pageLayout.reportEntries = r.sections;
                        pageLayout.summaryEntries = r.summarySections;
                        pageLayout.fieldNameValue = r.reportTitle;
                        pageLayout.currencyField = "CurrencyCode";
                        pageLayout.arabicMode = r.useAltLang;
                        pageLayout.printType = 2;
                        pageLayout.setup(r.pageRows, cursorCopy);
                        PendingCounts pdfCounts = new  PendingCounts();
                        pdfCounts.count = 0;
                        pdfCounts.otherCount = 0;
                        pdfCounts.count = pageLayout.rowCount;
                        pdfCounts.otherCount = pageLayout.colCount;
                        PrintManager pdfPrintManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                        PrintAttributes.MediaSize pdfPageSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
                        // The orientation comes from the layout's counts: a rowCount above
                        // colCount selects UNKNOWN_LANDSCAPE (for example, 30 against 20), and
                        // anything else stays UNKNOWN_PORTRAIT.
                        if (pdfCounts.count > pdfCounts.otherCount) {
                            pdfPageSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
                        }
                        ArbGlobal.addMes("A4: W" + pdfCounts.count + " _H" + pdfCounts.otherCount);
                        ArbGlobal.addMes("Page: W" + pdfPageSize.getWidthMils() + " _H" + pdfPageSize.getHeightMils());
                        PrintAttributes pdfAttrs = new PrintAttributes.Builder()
                                .setMediaSize(pdfPageSize)
                                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                                .build();
                        ReportPrintAdapter pdfAdapter = new ReportPrintAdapter(r, billName, pageLayout, activity, pdfCounts, cursorCopy);
                        // Android's PrintManager.print only queues the job; the adapter lays out
                        // and writes the pages later, from the copied cursor.
                        pdfPrintManager.print(billName, pdfAdapter, pdfAttrs);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB477", e);
                    }
                return null;
            }
            if (mode == 3) {
                BaseActivity2 activity = this.activity;
                String billName = this.documentName;
                boolean load = this.openAfterSave;
                try {
                    // Writes the PDF into the database folder.
                    PdfReportWriter writer = new PdfReportWriter(activity, AppConstants.getDatabaseFolder(), billName, load);
                    boolean isA4 = r.isA4;
                    // This mode reads r.cursor, not the c argument.
                    ArbDbCursor pdfCursor = r.cursor;
                    // This local holds r.useAltLang, not the job's latinMode field. It is what the
                    // layout and renderer receive as arabicMode.
                    boolean latinMode = r.useAltLang;
                    // A4 reports are written one layout page at a time. Other reports become a
                    // single table page drawn by ReportPageRenderer.
                    if (isA4) {
                        PageLayout pdfPl = new PageLayout();
                        pdfPl.reportEntries = r.sections;
                        pdfPl.summaryEntries = r.summarySections;
                        pdfPl.fieldNameValue = r.reportTitle;
                        pdfPl.currencyField = "CurrencyCode";
                        pdfPl.arabicMode = latinMode;
                        pdfPl.printType = 2;
                        pdfPl.setup(r.pageRows, pdfCursor);
                        // one page per step, capped at 10000 pages
                        while (pdfPl.currentPage < pdfPl.pageCount && pdfPl.currentPage < 10000) {
                            pdfPl.currentPage++;
                            writer.addPage(pdfPl);
                        }
                    } else {
                        ReportPageRenderer pdfRenderer = new ReportPageRenderer();
                        pdfRenderer.reportEntries = r.sections;
                        pdfRenderer.summaryEntries = r.summarySections;
                        pdfRenderer.fieldNameValue = r.reportTitle;
                        pdfRenderer.currencyField = "CurrencyCode";
                        pdfRenderer.arabicMode = latinMode;
                        pdfRenderer.printType = 2;
                        writer.addTablePage(pdfRenderer, r.pageRows, pdfCursor);
                    }
                    // Called only after every page has been added; an exception in page building
                    // skips it and is logged.
                    writer.save();
                } catch (Exception e) {
                    ArbGlobal.addError("DB477", e);
                }
                return null;

            }
            return r.renderPages();
        }
}
