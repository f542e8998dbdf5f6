/*
 * Holds an invoice's lines as an array of ItemRecord2 rows and contains the editing, pricing,
 * totals and validation logic for them, while the display hooks are left abstract for subclasses.
 * Rows whose GUID appears in rowGuids up to maxIndex are left out of the totals, checks and
 * summaries. calculateTotals writes derived values back into each row, including weight, volume,
 * and the discount, extra and tax amounts. checkProfitLimits, checkPriceAlerts and
 * validateSaleQuantities read those values, so calculateTotals must run first if the checks are to
 * see current figures. showEditDialog and showPriceMenu build dialogs whose listener classes call
 * back into this adapter.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class InvoiceItemAdapter
  extends BaseAdapter {
  
  /**
   * Called after row values are changed here (discount or extra spreads, scans, expanding the
   * view) so the subclass can recompute and redraw.
   */
  public abstract void notifyTotalsChanged();
  
  public abstract double getTotalValue();
  
  public abstract String getLabel();
  
  public abstract void onRowSelected(int rowIndex);
  
  public abstract void onSaved();
  
  public abstract void onCancelled();
  
  /**
   * Activity that owns the dialogs, the unit list and the message boxes; showEditDialog,
   * loadUnitSpinner, scanMaterial and the validation methods all call through it.
   */
  public BaseDocumentActivity host = null;
  public AlignedDialog dialog;
  public MaterialsEdit materialsEdit;
  public CostEdit costEdit;
  public StoresEdit storesEdit;
  public ArbDBEditText unitPriceText;
  public Spinner unitSpinner;
  public ArbDBEditText taxAmountText;
  public ArbDBEditText taxRateText;
  public ArbDBEditText qtyText;
  public ArbDBEditText totalText;
  public ArbDBEditText discountAmountText;
  public ArbDBEditText discountPercentText;
  public ArbDBEditText extraAmountText;
  public ArbDBEditText extraPercentText;
  public ArbDBEditText bonusText;
  
  public boolean autoMaterialSelect = false;
  
  /**
   * Row edited by showEditDialog. It must be a valid index into rows when that method runs;
   * otherwise the array access throws inside its try, the error is logged and the dialog is not
   * shown.
   */
  public int selectedRowIndex = -1;
  
  public AlignedDialog priceDialog;
  /**
   * Row storage. Loops visit only indexes 0 to rowCount-1, and several of them (checkProfitLimits,
   * scanMaterial, the checks) read rows without a null test, so those slots should hold rows.
   */
  public ItemRecord2[] rows;
  public ListView listView;
  
  public boolean allowStoreChange = true;
  public boolean showUnitSpinner = true;
  public boolean isReadOnlyRows = false;
  public boolean showCostFields = true;
  public boolean showStoreFields = true;
  public boolean showBonusFields = false;
  public boolean showSecondBonus = false;
  public boolean showDiscountFields = false;
  public boolean showDiscountAmountFields = false;
  public boolean showDiscountPercentFields = false;
  public boolean showExtraAmountFields = false;
  public boolean showExtraPercentFields = false;
  public boolean showExpandedView = false;
  public boolean isEditingLocked = false;
  public boolean isWholesaleMode = false;
  public boolean showTaxFields = false;
  public boolean showProfitFields = false;
  
  public boolean allowQtyEdit = true;
  public boolean allowPriceEdit = true;
  public boolean isReturnMode = false;
  public boolean isSalesMode = true;
  public boolean requireNoneMaterial = false;
  public boolean allowExtraEdit = false;
  
  public boolean isClosing = false;
  public boolean isAutoHideMat = false;
  
  public String emptyGuid = "00000000-0000-0000-0000-000000000000";
  
  /**
   * Passed to the material picker as its price mode and to MaterialUnitAdapter whenever the unit
   * list is built.
   */
  public String filterText = "";
  public int rowCount = 0;
  public int visibleRowCount = 0;
  public int defaultRowIndex = -1;
  
  public int taxRateIndex = -1;
  public int taxIndex = -1;
  public int textColor = Color.BLACK;
  /**
   * Highest used slot in rowGuids; -1 means no rows are excluded, so findRowIndex then always
   * returns -1.
   */
  public int maxIndex = -1;
  /**
   * Rows whose GUID is listed here, from slot 0 to maxIndex, are skipped by the totals, summaries
   * and validation loops; capacity is fixed at 1000 entries.
   */
  public final String[] rowGuids = new String[1000];
  public String storeGuid = "00000000-0000-0000-0000-000000000000";
  public boolean usePriceLevels = true;
  
  /**
   * Set by showEditDialog to the spinner position whose unit label matches the row's label2.
   */
  public int selectedUnitIndex = -1;
  public boolean isSaving = false;
  /**
   * True while the edit dialog is being built; it becomes false only after show() returns, so a
   * build that throws leaves it true.
   */
  public boolean isDialogHidden = true;
  public MaterialUnitAdapter spinnerAdapter;
  public String parentGuid = "00000000-0000-0000-0000-000000000000";

  /**
   * Hook called by calculateTotals for each row with its quantity, gross total and discount
   * amount. Returning true tells calculateTotals that the override has already set rows[i].stock,
   * and that value is used as the row's extra amount. The base version returns false.
   */
  public boolean applyRowDiscount(int rowIndex, double qty, double total, double discount) {
    return false;
  }
  
  /**
   * For each unlisted row with non-zero qty, adds qty × rate × the unit cost that
   * MaterialCostCalc.getCostByMethod returns for the material GUID in note, using method 5 over
   * the range from the fixed start date to date. For example, qty 4, rate 12 and unit cost 0.5 add
   * 24. On an exception the error is logged and the sum reached so far is returned.
   */
  public final double getCostAt(String date) {
    double totalCost = 0.0; try {
      for (int i = 0; i < this.rowCount; i++) {
        
        if (findRowIndex(rows[i].guid) != -1) continue;  if (rows[i].qty != 0.0)
          totalCost += rows[i].qty * rows[i].rate * MaterialCostCalc.getCostByMethod(rows[i].note, 5, false, false, "2000-01-01", date); 
      }  }
    catch (Exception e) { ArbGlobal.addError("Acc680",e); }  return totalCost;
  }

  /**
   * Counts unlisted rows whose qty is non-zero; the row's price plays no part. An exception is
   * logged and the count reached so far is returned.
   */
  public int countPricedRows() {
    int count = 0; try {
      for (int i = 0; i < this.rowCount; i++) {
        
        if (findRowIndex(rows[i].guid) != -1) continue;  if (rows[i].qty != 0.0)
          count++; 
      }  } catch (Exception e) { ArbGlobal.addError("Acc681",e); }  return count;
  }

  public final void showEditDialog() {
    
    // A second call while the dialog is already open returns without rebuilding it or touching its
    // fields.
    try { if (this.dialog != null && this.dialog.isShowing()) {
        return;
      }
      
      this.isDialogHidden = true;
      
      this.dialog = new AlignedDialog(this.host, R.layout.invoice_item_adapter_dialog, R.string.item_details);
      this.dialog.applyAutoArabicLayout(true);
      
      this.materialsEdit = (MaterialsEdit) this.dialog.findViewById(R.id.invoice_item_adapter_materials_edit);
      this.materialsEdit.labelView = (TextView) this.dialog.findViewById(R.id.caption_view);
      // The picker's filter settings are applied before applyFilter and setGUID, so the
      // preselected material is looked up under the current filter.
      this.materialsEdit.priceMode = this.filterText;
      this.materialsEdit.hasPosReport = this.autoMaterialSelect;
      
      ArbGlobal.addMes("********isAutoHideMat:" + this.isAutoHideMat);
      this.materialsEdit.storeStockOnly = this.isAutoHideMat;
      this.materialsEdit.applyFilter(this.host, false);
      // The row's note, customerId and supplierId GUIDs preselect the material, cost and store
      // pickers.
      this.materialsEdit.setGUID(this.rows[this.selectedRowIndex].note);
      
      this.costEdit = (CostEdit) this.dialog.findViewById(R.id.invoice_item_adapter_cost_edit);
      this.costEdit.loadCosts(this.host);
      this.costEdit.setGUID(this.rows[this.selectedRowIndex].customerId);
      
      this.storesEdit = (StoresEdit) this.dialog.findViewById(R.id.stores_edit);
      this.storesEdit.configure(this.host);
      this.storesEdit.setGUID(this.rows[this.selectedRowIndex].supplierId);
      
      this.qtyText = (ArbDBEditText) this.dialog.findViewById(R.id.qty_text);
      // Each box shows one row field, paired the same way calculateTotals uses them: tax is the
      // unit price, qty × tax is the line total, tolerance is the tax amount, adjust is the tax
      // rate, total is the discount amount, cost is the discount percent, stock and paid are the
      // extra amount and percent, and discount is the bonus.
      this.qtyText.setText(AccountUtils.formatRoundedNumber(this.rows[this.selectedRowIndex].qty));
      this.qtyText.setTag(Integer.valueOf(1));
      
      this.unitPriceText = (ArbDBEditText) this.dialog.findViewById(R.id.unit_price_text);
      this.unitPriceText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].tax, true));
      
      this.totalText = (ArbDBEditText) this.dialog.findViewById(R.id.total_text);
      this.totalText.setText(AccountUtils.formatDecimalString(
            this.rows[this.selectedRowIndex].qty * this.rows[this.selectedRowIndex].tax, true));
      
      this.taxAmountText = (ArbDBEditText) this.dialog.findViewById(R.id.tax_amount_text);
      this.taxAmountText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].tolerance, true));
      
      this.taxRateText = (ArbDBEditText) this.dialog.findViewById(R.id.tax_rate_text);
      this.taxRateText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].adjust, true));
      
      this.discountAmountText = (ArbDBEditText) this.dialog.findViewById(R.id.discount_amount_text);
      this.discountAmountText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].total, true));
      
      this.discountPercentText = (ArbDBEditText) this.dialog.findViewById(R.id.discount_percent_text);
      this.discountPercentText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].cost, true));
      
      this.extraAmountText = (ArbDBEditText) this.dialog.findViewById(R.id.extra_amount_text);
      this.extraAmountText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].stock, true));
      
      this.extraPercentText = (ArbDBEditText) this.dialog.findViewById(R.id.extra_percent_text);
      this.extraPercentText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].paid, true));
      
      this.bonusText = (ArbDBEditText) this.dialog.findViewById(R.id.bonus_text);
      this.bonusText.setText(AccountUtils.formatDecimalString(this.rows[this.selectedRowIndex].discount, true));
      
      // Without quantity editing the unit price box is read-only, and in return mode the total box
      // is too. Without price editing the total box is read-only whatever the quantity setting is.
      if (!this.allowQtyEdit) {
        this.unitPriceText.setReadOnly();
        
        if (this.isReturnMode)
          this.totalText.setReadOnly(); 
      } 
      if (!this.allowPriceEdit)
        this.totalText.setReadOnly(); 
      // Each show flag hides its own row group; the two bonus rows are also hidden whenever
      // editing is locked.
      if (!this.showCostFields) {
        this.dialog.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
        this.dialog.findViewById(R.id.item_dialog_cost_row).setVisibility(View.GONE);
      } 
      if (!this.showStoreFields)
        this.dialog.findViewById(R.id.item_dialog_store_row).setVisibility(View.GONE); 
      if (!this.showBonusFields || this.isEditingLocked)
        this.dialog.findViewById(R.id.item_dialog_bonus_row).setVisibility(View.GONE); 
      if (!this.showSecondBonus || this.isEditingLocked)
        this.dialog.findViewById(R.id.item_dialog_bonus2_row).setVisibility(View.GONE); 
      if (!this.showDiscountFields) {
        this.dialog.findViewById(R.id.item_dialog_discount_row).setVisibility(View.GONE);
      }
      if (!this.showDiscountAmountFields)
        this.dialog.findViewById(R.id.item_dialog_discount_amount_row).setVisibility(View.GONE); 
      if (!this.showDiscountPercentFields)
        this.dialog.findViewById(R.id.item_dialog_discount_percent_row).setVisibility(View.GONE); 
      if (!this.showExtraAmountFields) {
        this.dialog.findViewById(R.id.item_dialog_extra_amount_row).setVisibility(View.GONE);
      }
      if (!this.showExtraPercentFields)
        this.dialog.findViewById(R.id.item_dialog_extra_percent_row).setVisibility(View.GONE); 
      if (!this.showTaxFields)
        this.dialog.findViewById(R.id.item_dialog_tax_row).setVisibility(View.GONE); 
      if (!this.showProfitFields) {
        this.dialog.findViewById(R.id.item_dialog_profit_row).setVisibility(View.GONE);
      }
      
      // These permission keys are checked through AccountUtils.hasViewId. Without them the
      // discount and extra boxes stay visible but cannot be edited.
      if (!AccountUtils.hasViewId("allow_modife_disc")) {
        this.discountAmountText.setReadOnly();
        this.discountPercentText.setReadOnly();
      } 
      
      if (!AccountUtils.hasViewId("allow_modife_extra")) {
        this.extraAmountText.setReadOnly();
        this.extraPercentText.setReadOnly();
      } 
      
      if (this.showUnitSpinner) {
        this.unitSpinner = (Spinner) this.dialog.findViewById(R.id.item_dialog_unit_spinner);
        // Builds the unit list for the row's material before the loop below picks the row's
        // current unit.
        loadUnitSpinner(this.rows[this.selectedRowIndex].note);
      } else {
        this.dialog.findViewById(R.id.item_dialog_unit_row).setVisibility(View.GONE);
      } 
      
      // One listener class handles both the material-chosen callback and the store-lookup
      // callback.
      this.materialsEdit.setOnSetGuid(new MaterialSelectionListener(this));
      this.materialsEdit.setOnGetStoreGUID(new MaterialSelectionListener(this));
      
      if (this.showUnitSpinner) {
        this.unitSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 10));
        
        // Runs after loadUnitSpinner has applied the default unit, so a label matching the row's
        // label2 overrides that default. If several labels match, the last one wins.
        for (int i = 0; i < this.spinnerAdapter.count; i++) {
          if (this.spinnerAdapter.units[i].label.equals(this.rows[this.selectedRowIndex].label2)) {
            this.selectedUnitIndex = i;
            this.unitSpinner.setSelection(i);
          } 
        } 
      } 
      
      ((ArbDBEditText)this.dialog.findViewById(R.id.amount_edit)).setText(this.rows[this.selectedRowIndex].barcode);
      
      // The watchers are attached only after every box has its initial text, so filling the dialog
      // does not trigger recalculation. The index 0, 1 or 2 tells CalculationWatcher which of the
      // three boxes changed.
      this.qtyText.addTextChangedListener(new CalculationWatcher(this, 0));
      this.unitPriceText.addTextChangedListener(new CalculationWatcher(this, 1));
      this.totalText.addTextChangedListener(new CalculationWatcher(this, 2));
      
      // Save and cancel share ItemEditClickListener mode 1; the Integer tag, 1 or 0, is what tells
      // them apart.
      View btnSave = (Button) this.dialog.findViewById(R.id.buttonOK);
      btnSave.setTag(Integer.valueOf(1));
      btnSave.setOnClickListener(new ItemEditClickListener(this, 1));
      
      View btnCancel = (Button) this.dialog.findViewById(R.id.buttonCancel);
      btnCancel.setTag(Integer.valueOf(0));
      btnCancel.setOnClickListener(new ItemEditClickListener(this, 1));
      
      // Touches outside this dialog do not dismiss it, unlike the price dialog.
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.show();
      // Cleared only after a successful show, which keeps isDialogHidden true if any earlier step
      // threw.
      this.isDialogHidden = false; }
    catch (Exception e) { ArbGlobal.addError("Acc701",e); }
  }
  
  /**
   * Shows the material's stored price levels and computed costs as buttons that the user can pick
   * as the line price. It runs only in billing modes 1 and 12, with a non-null context, and
   * returns early if the price dialog is already open. Each button carries its value as a Double
   * tag, and ItemEditClickListener mode 0 handles every button.
   */
  public final void showPriceMenu(BaseActivity2 context, ItemRecord2 item) {
    int billMode = AccountUtils.billingMode;
    if (billMode != 1 && billMode != 12)
      return; 
    if (context == null)
      return; 
    try {
      if (this.priceDialog != null && this.priceDialog.isShowing()) {
        return;
      }
      
      this.priceDialog = new AlignedDialog(context, R.layout.invoice_item_adapter_price_dialog, 0);
      this.priceDialog.setTitleText(item.name);
      String priceSuffix = "";
      // sequence selects a numbered set of price columns: sequence 0 reads Wholesale, Consumer and
      // so on unsuffixed, while sequence 2 gives suffix "3" and reads Wholesale3, Consumer3 and so
      // on.
      if (item.sequence > 0) {
        
        int num = item.sequence;
        num++;
        priceSuffix = Integer.toString(num);
      } 
      
      String sql = " select Wholesale" + priceSuffix + " as Wholesale, WholesaleHalf" + priceSuffix + " as WholesaleHalf, Distributor" + priceSuffix + " as Distributor, Export" + priceSuffix + " as Export, Mafraq" + priceSuffix + " as Mafraq, Consumer" + priceSuffix + " as Consumer, Last" + priceSuffix + " as Last, Offer" + priceSuffix + " as Offer from Materials where GUID = '" + item.note + "' ";
      
      double dblWholesale = 0.0;
      double dblWholesaleHalf = 0.0;
      double dblDistributor = 0.0;
      double dblExport = 0.0;
      double dblMafraq = 0.0;
      double dblConsumer = 0.0;
      double dblOffer = 0.0;
      double dblLastCost = 0.0;
      double dblAvgCost = 0.0;
      double dblMidCost = 0.0;
      double dblMaxCost = 0.0;
      double dblCostAfterDisc = 0.0;
      ArbDbCursor cur = null;
      
      try {
        cur = AppContext.getDb().rawQuery(sql);
        // If the material row is missing, every value stays 0 and the matching buttons are hidden
        // below, except the consumer button.
        cur.moveToFirst();
        
        if (!cur.isAfterLast()) {
          // A price level is read only when its permission key is present; otherwise it stays 0
          // and its button is hidden.
          if (AccountUtils.hasViewId("priceWholesale"))
            dblWholesale = cur.getDouble("Wholesale"); 
          if (AccountUtils.hasViewId("priceWholesaleHalf"))
            dblWholesaleHalf = cur.getDouble("WholesaleHalf"); 
          if (AccountUtils.hasViewId("priceDistributor"))
            dblDistributor = cur.getDouble("Distributor"); 
          if (AccountUtils.hasViewId("priceExport"))
            dblExport = cur.getDouble("Export"); 
          if (AccountUtils.hasViewId("priceMafraq"))
            dblMafraq = cur.getDouble("Mafraq"); 
          if (AccountUtils.hasViewId("priceConsumer"))
            dblConsumer = cur.getDouble("Consumer"); 
          if (AccountUtils.hasViewId("priceOffer"))
            dblOffer = cur.getDouble("Offer"); 
          // The cost functions are called with empty date arguments, and each result is multiplied
          // by item.rate before it is displayed or offered.
          if (AccountUtils.hasViewId("priceCostLastPurchase")) {
            dblLastCost = MaterialCostCalc.getLastPurchaseCost(item.note, "", false, true);
            dblLastCost *= item.rate;
          } 
          if (AccountUtils.hasViewId("priceCostAveragePurchase")) {
            dblAvgCost = MaterialCostCalc.getMovingAverageCost(item.note, "", "", false, true);
            dblAvgCost *= item.rate;
          } 
          if (AccountUtils.hasViewId("priceCostMiddle")) {
            dblMidCost = MaterialCostCalc.getPeriodAverageCost(item.note, "", "", false, true);
            dblMidCost *= item.rate;
          } 
          if (AccountUtils.hasViewId("priceCostMaximum")) {
            dblMaxCost = MaterialCostCalc.getHighestPurchaseCost(item.note, "", "", false, true);
            dblMaxCost *= item.rate;
          } 
          if (AccountUtils.hasViewId("priceCostLastDeductionsAdditions")) {
            dblCostAfterDisc = MaterialCostCalc.getLastCostAfterDiscount(item.note, "", false, true);
            dblCostAfterDisc *= item.rate;
          } 
        } 
      } finally {
        
        // The cursor is closed even when a read or cost lookup throws; the outer catch then logs
        // the error and the dialog is not shown.
        if (cur != null)
          cur.close(); 
      } 
      // A zero value hides its button, so only levels that actually have a price are offered.
      Button btnWholesale = (Button) this.priceDialog.findViewById(R.id.btn_wholesale);
      btnWholesale.setTag(Double.valueOf(dblWholesale));
      btnWholesale.setText(AppContext.getLang(R.string.wholesale_price) + ": " + AccountUtils.formatAmountDigits(dblWholesale, false));
      btnWholesale.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblWholesale == 0.0)
        btnWholesale.setVisibility(View.GONE); 
      Button btnWholesaleHalf = (Button) this.priceDialog.findViewById(R.id.btn_wholesale_half);
      btnWholesaleHalf.setTag(Double.valueOf(dblWholesaleHalf));
      btnWholesaleHalf.setText(AppContext.getLang(R.string.half_wholesale_price) + ": " + AccountUtils.formatAmountDigits(dblWholesaleHalf, false));
      btnWholesaleHalf.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblWholesaleHalf == 0.0)
        btnWholesaleHalf.setVisibility(View.GONE); 
      Button btnDistributor = (Button) this.priceDialog.findViewById(R.id.btn_distributor);
      btnDistributor.setTag(Double.valueOf(dblDistributor));
      btnDistributor.setText(AppContext.getLang(R.string.distributor) + ": " + AccountUtils.formatAmountDigits(dblDistributor, false));
      btnDistributor.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblDistributor == 0.0)
        btnDistributor.setVisibility(View.GONE); 
      Button btnExport = (Button) this.priceDialog.findViewById(R.id.btn_export);
      btnExport.setTag(Double.valueOf(dblExport));
      btnExport.setText(AppContext.getLang(R.string.export_price) + ": " + AccountUtils.formatAmountDigits(dblExport, false));
      btnExport.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblExport == 0.0)
        btnExport.setVisibility(View.GONE); 
      Button btnMafraq = (Button) this.priceDialog.findViewById(R.id.btn_mafraq);
      btnMafraq.setTag(Double.valueOf(dblMafraq));
      btnMafraq.setText(AppContext.getLang(R.string.retail_price) + ": " + AccountUtils.formatAmountDigits(dblMafraq, false));
      btnMafraq.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblMafraq == 0.0)
        btnMafraq.setVisibility(View.GONE); 
      Button btnOffer = (Button) this.priceDialog.findViewById(R.id.btn_offer);
      btnOffer.setTag(Double.valueOf(dblOffer));
      btnOffer.setText(AppContext.getLang(R.string.offer_price) + ": " + AccountUtils.formatAmountDigits(dblOffer, false));
      btnOffer.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblOffer == 0.0)
        btnOffer.setVisibility(View.GONE); 
      // This is the only price button that is never hidden, and it is formatted with the flag true
      // where the others use false.
      Button btnConsumer = (Button) this.priceDialog.findViewById(R.id.btn_consumer);
      btnConsumer.setTag(Double.valueOf(dblConsumer));
      btnConsumer.setText(AppContext.getLang(R.string.consumer_price) + ": " + AccountUtils.formatAmountDigits(dblConsumer, true));
      btnConsumer.setOnClickListener(new ItemEditClickListener(this, 0));
      
      Button btnLastCost = (Button) this.priceDialog.findViewById(R.id.btn_last_cost);
      btnLastCost.setTag(Double.valueOf(dblLastCost));
      btnLastCost.setText(AppContext.getLang(R.string.last_cost) + ": " + AccountUtils.formatAmountDigits(dblLastCost, false));
      btnLastCost.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblLastCost == 0.0)
        btnLastCost.setVisibility(View.GONE); 
      Button btnAvgCost = (Button) this.priceDialog.findViewById(R.id.btn_avg_cost);
      btnAvgCost.setTag(Double.valueOf(dblAvgCost));
      btnAvgCost.setText(AppContext.getLang(R.string.average_cost) + ": " + AccountUtils.formatAmountDigits(dblAvgCost, false));
      btnAvgCost.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblAvgCost == 0.0)
        btnAvgCost.setVisibility(View.GONE); 
      Button btnMidCost = (Button) this.priceDialog.findViewById(R.id.btn_mid_cost);
      btnMidCost.setTag(Double.valueOf(dblMidCost));
      btnMidCost.setText(AppContext.getLang(R.string.mid_cost) + ": " + AccountUtils.formatAmountDigits(dblMidCost, false));
      btnMidCost.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblMidCost == 0.0)
        btnMidCost.setVisibility(View.GONE); 
      Button btnCostAfterDisc = (Button) this.priceDialog.findViewById(R.id.btn_cost_after_disc);
      btnCostAfterDisc.setTag(Double.valueOf(dblCostAfterDisc));
      btnCostAfterDisc.setText(AppContext.getLang(R.string.last_cost_after_discount) + ": " + AccountUtils.formatAmountDigits(dblCostAfterDisc, false));
      btnCostAfterDisc.setOnClickListener(new ItemEditClickListener(this, 0));
      // Also hidden when it equals the last cost, so the same figure is not offered twice.
      if (dblCostAfterDisc == 0.0 || dblCostAfterDisc == dblLastCost)
        btnCostAfterDisc.setVisibility(View.GONE); 
      Button btnMaxCost = (Button) this.priceDialog.findViewById(R.id.btn_max_cost);
      btnMaxCost.setTag(Double.valueOf(dblMaxCost));
      btnMaxCost.setText(AppContext.getLang(R.string.max_cost) + ": " + AccountUtils.formatAmountDigits(dblMaxCost, false));
      btnMaxCost.setOnClickListener(new ItemEditClickListener(this, 0));
      if (dblMaxCost == 0.0) {
        btnMaxCost.setVisibility(View.GONE);
      }
      View btnCancel = (Button) this.priceDialog.findViewById(R.id.buttonCancel);
      // The tag -1.0 lets the shared mode-0 listener tell cancel apart from a price choice.
      btnCancel.setTag(Double.valueOf(-1.0D));
      btnCancel.setOnClickListener(new ItemEditClickListener(this, 0));
      
      this.priceDialog.setCanceledOnTouchOutside(true);
      this.priceDialog.show(); }
    catch (Exception e) { ArbGlobal.addError("Acc483",e); }
  }

  /**
   * Builds a fresh MaterialUnitAdapter for the material, filter and store and puts it into
   * unitSpinner. unitSpinner must already be assigned, which showEditDialog does before calling
   * this. It does nothing when the spinner is turned off.
   */
  public final void loadUnitSpinner(String materiaGuid) {
    if (!this.showUnitSpinner) return; 
    try {
      this.spinnerAdapter = new MaterialUnitAdapter(this.host, materiaGuid, this.filterText, this.storeGuid);
      
      this.unitSpinner.setAdapter(this.spinnerAdapter);
      
      int selectedIdx = this.spinnerAdapter.defaultUnitIndex;
      // A default of 0 needs no call, because a spinner starts at its first item after a new
      // adapter is set.
      if (selectedIdx != 0) this.unitSpinner.setSelection(selectedIdx);
    
    }catch(Exception ex) { 
    	ArbGlobal.addError("Acc510", ex); 
    } 
  }
  
  // Position of the GUID in rowGuids, or -1 when it is not listed there.
  public final int findRowIndex(String guid) {
    try {
      // The bound is inclusive of maxIndex. Every slot up to it must be non-null: a null slot
      // throws at equals, the error is logged, and the search reports -1.
      for (int i = 0; i <= this.maxIndex; i++) {
        if (this.rowGuids[i].equals(guid))
          return i; 
      } 
    }catch(Exception ex) {
    	ArbGlobal.addError("Acc220", ex);
    }
    
    return -1;
  }
  
  /**
   * Sets the line discount either as a percent on every row or as one amount spread over the rows,
   * then notifies the subclass.
   */
  public final void setDiscountPercent(double newValue, boolean applyToAll) {
  		int i = 0;
  		// In percent mode, every non-null row gets the percent in cost, listed rows included. The
  		// money amount is left for calculateTotals to derive.
  		if (applyToAll) {
  			for(i = 0; i < this.rowCount; i++) {
  				if(rows[i] != null) {
  					rows[i].cost = newValue;
  				}
  			}
  		} else {
  			// Otherwise newValue is a money amount shared in proportion to each unlisted row's tax
  			// × qty. For example, row values 100 and 300 with newValue 40 give ratio 0.1, so the
  			// rows get 10 and 30.
  			double list1Total = 0;
  			
  			for(i = 0; i < this.rowCount; i++) {
  				if(rows[i] == null) continue;
  				if(this.findRowIndex(rows[i].guid) != -1) continue;
  				list1Total += rows[i].tax * rows[i].qty;
  			}
  			// With no row value there is nothing to share; the method returns without notifying
  			// the subclass.
  			if(list1Total == 0) return;
	  		double ratio = newValue/list1Total;
	  		
	  		for(i = 0; i < this.rowCount; i++) {
  				if(rows[i] == null) continue;
  				if(this.findRowIndex(rows[i].guid) != -1) continue;
  				
  				// The percent is cleared because calculateTotals would otherwise recompute the
  				// amount from it and overwrite the share.
  				rows[i].cost = 0;
  				rows[i].total = rows[i].tax * rows[i].qty * ratio;
  			}
  		}
  		this.notifyTotalsChanged();
	}

  /**
   * Works like setDiscountPercent, but for the extra: paid holds the percent and stock holds the
   * amount. The same 40-over-100-and-300 example gives stock values 10 and 30.
   */
  public final void setExtraPercent(double newValue, boolean applyToAll) {
		int i = 0;
		if (applyToAll) {
			for (i = 0; i < this.rowCount; i++) {
				if (rows[i] != null) {
					rows[i].paid = newValue;
				}
			}
		} else {
			double list1Total = 0;

			for (i = 0; i < this.rowCount; i++) {
				if (rows[i] == null) continue;
				if (this.findRowIndex(rows[i].guid) != -1) continue;
				list1Total += rows[i].tax * rows[i].qty;
			}
			if (list1Total == 0) return;
			double ratio = newValue / list1Total;

			for (i = 0; i < this.rowCount; i++) {
				if (rows[i] == null) continue;
				if (this.findRowIndex(rows[i].guid) != -1) continue;

				rows[i].paid = 0;
				rows[i].stock = rows[i].tax * rows[i].qty * ratio;
			}
		}
		this.notifyTotalsChanged();
	}

  public final void bindRowClick(BaseActivity2 activity)
  {
    try {
                
        LinearLayout dataRowId = (LinearLayout) activity.findViewById(R.id.data_row_id);

        // Tapping the activity's data row is routed to ClickHandler2 mode 1 with this adapter and
        // activity.
        dataRowId.setOnClickListener(new ClickHandler2(this, activity, 1));

        
    }catch(Exception ex) {
    		ArbGlobal.addError("DB084", ex);
    } 
  }

  /**
   * Returns false at the first unlisted row that AccountUtils.checkDiscount rejects, and true when
   * none are rejected. It reads weight, which calculateTotals sets to qty × price, so
   * calculateTotals should run first. There is no try block, so exceptions reach the caller.
   */
  public final boolean checkProfitLimits() {
    
    for (int i = 0; i < this.rowCount; i++) {

        boolean has = true;
        
        if (findRowIndex(rows[i].guid) != -1) continue;
        
        double qty = rows[i].weight;
        double actual = rows[i].total;
        double cost = rows[i].cost;
        double limit = rows[i].due;
                
        // With a discount percent set, the check is skipped when the row's due limit equals that
        // percent and the row is active, or when balance equals it.
        if (cost > 0)
        {
            if (limit == cost && rows[i].active) has = false;            
            if (rows[i].balance == cost) has = false;
            
            if (has && !AccountUtils.checkDiscount(qty, actual, cost, rows[i].name)) 
                return false;
        }
        else
        {
            // Without a percent, the check is skipped when the due limit equals the discount
            // amount and the row is not active.
            if (limit == actual && !rows[i].active) has = false;
            
            if (has && !AccountUtils.checkDiscount(qty, actual, cost, rows[i].name)) 
                return false;
        }
    }

    return true;
  }

  /**
   * Despite the quantity wording, it tests the unit price in tax. It shows a message for the first
   * unlisted row whose price is 0 and returns true; false means no such row was found.
   */
  public final boolean checkZeroQuantities() {
    try { for (int i = 0; i < rowCount; i++)
        { 
            if (findRowIndex(rows[i].guid) != -1) continue;

            if (rows[i].tax == 0)
            {
                AppContext.showMessage(AppContext.getLang(R.string.msg_zero_price) + " " + rows[i].name);
                return true;
            }
            
        } }catch(Exception ex) {
    		ArbGlobal.addError("Acc681", ex);
    } return false;
  }

  public final boolean checkMaterialsAssigned() {

 	// The check applies only to sales that are not returns, where procedures are supported and the
 	// user lacks the permission to sell such materials.
 	if (!isSalesMode || isReturnMode) 
 		return true;
 	
 	if (!SettingsStore.isProcedureSupported()) 
 		return true;
 	
 	if (AccountUtils.hasViewId("allow_sale_none_material")) 
 		return true;
 	
 	boolean has = true;
 	
 	try {
 		
 		for (int i = 0; i < rowCount; i++)
	 	{
	 		if (findRowIndex(rows[i].guid) != -1) continue;
	 		// The loop does not stop at the first hit: each offending row gets its own message,
	 		// and the method returns false if any were found.
	 		if (!rows[i].isSaleAllowed() && rows[i].deleted)
	 		{
	 		    AppContext.showMessage(AppContext.getLang(R.string.msg_negative_balance) + " \"" + rows[i].name + "\"");
	 			has = false;
	 		}
	 	}
 	}
 	catch (Exception ex) { ArbGlobal.addError("Acc681", ex); }
	
	return has;
  }

  /**
   * Records one scan of material matGUID with price set Mat against the first unlisted matching
   * row, using mode as that row's scan count. It returns true while any row still has scans
   * outstanding (qty − mode > 0). Otherwise it returns false, after showing the completion message
   * when every row's count exactly equals its quantity. A barcode that matches no row shows the
   * not-found message and also returns false.
   */
  public final boolean scanMaterial(int Mat, String matGUID) { 

    for (int i = 0; i < rowCount; i++) {

        if (findRowIndex(rows[i].guid) != -1) continue;

        if (!rows[i].note.equals(matGUID)) continue;

        if (rows[i].sequence != Mat) continue;

        // For example, a row with qty 3 returns true after its first and second scans. On the
        // third scan, if no other row is short, the completion message appears.
        rows[i].mode += 1;
        notifyTotalsChanged();

        for (int j = 0; j < rowCount; j++)
        {
            if (findRowIndex(rows[j].guid) != -1) continue;
            if (rows[j].qty - rows[j].mode > 0)
                return true;
        }

        boolean saved = true;

        // Reached only when no row is short. Any row scanned more times than its quantity leaves
        // saved false, so no completion message is shown.
        for (int j = 0; j < rowCount; j++)
        {
            if (findRowIndex(rows[j].guid) != -1) continue;
            if (rows[j].qty - rows[j].mode != 0)
                saved = false;
        }

        if (saved){        	
            host.showMesDialog(R.string.msg_scan_material);
        }

        return false;
    }

    host.showMesDialog(R.string.mes_was_not_found_barcode);

    return false;
  }

  /**
   * Checks sale lines against two cost thresholds chosen by AccountUtils.helper. A line below the
   * ban threshold blocks saving: a dialog is shown and false is returned. Lines below the alert
   * threshold, and lines priced at zero, only produce warnings. The check is skipped entirely when
   * procedures are in use.
   */
  public final boolean checkPriceAlerts() {
  		
  		if (SettingsStore.usesProcedures()) return true;
  		
  		String ifAlertPrice = "";
  		String ifPriceState = "";
  		String ifZeroTax = "";
  		
  		for (int i = 0; i < rowCount; i++) {
  			
  			if (findRowIndex(rows[i].guid) != -1) continue;
  			
  			if (rows[i].qty == 0) continue;
  			
  			double qty = rows[i].qty;
  			double price = rows[i].rate;
  			double tax = rows[i].tax;
  			// volume is the final line total written by calculateTotals, so this is the final
  			// price per row unit.
  			double computedPrice = rows[i].volume / qty;
  			
  			if (!isSalesMode || isReturnMode || qty == 0) continue;
  			
  			FilterSettings basic = AccountUtils.helper;
  			
  			// With neither threshold configured, there is nothing to compare for this row.
  			if (basic.pageIndex == -1 && basic.sortIndex == -1) continue;
  			
  			double actualUnitPrice = 0;

  			if (tax == 0 && AccountSelection.isMatWorthlessWarning)
  			{
  			    ifZeroTax = TextBuilder.newBuilder2(ifZeroTax, "\n").append(rows[i].name).toString();
  			}
  			
  			ArbGlobal.addMes("fact: " + price);
  			
  			int pageIndex = AccountUtils.helper.pageIndex;
  			if (pageIndex != -1)
  			{
  				// The threshold is the unit cost by the method in pageIndex, multiplied by rate.
  				// For example, cost 5 × rate 2 = 10, and a line with volume 90 for qty 10 (9 per
  				// unit) falls below it and is listed.
  				actualUnitPrice = MaterialCostCalc.getCostByMethod(rows[i].note, pageIndex, false, true, "", "") * price;
  				
  				if (actualUnitPrice != 0) {
  					ArbGlobal.addMes("AlertPrice: " + actualUnitPrice);
  					if (computedPrice < actualUnitPrice)
  					{
  					    ifAlertPrice = TextBuilder.newBuilder2(ifAlertPrice, "\n").append(rows[i].name).toString();
  					}  					  						
  				}  				
  			}
  			
  			int sortIndex = AccountUtils.helper.sortIndex;
  			if (sortIndex != -1)
  			{
  				// Same comparison against the sortIndex method; lines collected here are the
  				// blocking ones.
  				actualUnitPrice = MaterialCostCalc.getCostByMethod(rows[i].note, sortIndex, false, true, "", "") * price;
  				
  				if (actualUnitPrice != 0) {
  					ArbGlobal.addMes("BanPrice: " + actualUnitPrice);
  					if (computedPrice < actualUnitPrice)
  					{
  					    ifPriceState = TextBuilder.newBuilder2(ifPriceState, "\n").append(rows[i].name).toString();
  					}						  						
  				}
  			}
  		}
  		// The ban list is checked first and returns immediately, so alert and zero-price warnings
  		// appear only when nothing is banned.
  		if (!ifPriceState.equals("")) {
  			host.showMesDialog(host.getLang(R.string.msg_items_below_ban_price) + ifPriceState);
  			return false;
  		}
  		if (!ifAlertPrice.equals("")) {
  			host.showMes(host.getLang(R.string.msg_items_below_alert_price) + ifAlertPrice);
  		}
  		
  		if (!ifZeroTax.equals("")) {
  			host.showMes(host.getLang(R.string.msg_items_without_tax) + ifZeroTax);
  		}
  			  		
  		return true;
  	}

  	  /**
  	   * Compares each unlisted line of a return against the original bill stored in mainTable
  	   * under headerColumn. It stops at the first problem: the item is missing from the original,
  	   * too much quantity is returned, or the unit price differs. On a price difference it asks
  	   * the user whether to take the original price. It returns true only when every row passes.
  	   * Query failures are thrown to the caller.
  	   */
  	  public final boolean validateSaleQuantities(String mainTable, String headerColumn, String headerTable, String lowerTable, int firstType, int secondType, boolean useDate) throws Exception {
  	  		boolean has = true;
  	  		
  	  		if (headerColumn.equals("00000000-0000-0000-0000-000000000000")) {
  	  			host.showMesDialog(R.string.msg_select_original_bill);
  	  			return false;
  	  		}
  	  		
  	  		// Both bills must use the same table (ignoring case) and the same bill type before any
  	  		// row is compared.
  	  		if (!headerTable.toUpperCase().equals(lowerTable.toUpperCase())) {
  	  			host.showMesDialog(R.string.msg_bill_tables_differ);
  	  			return false;
  	  		}
  	  		
  	  		if (firstType != secondType) {
  	  			host.showMesDialog(R.string.msg_bill_types_differ);
  	  			return false;
  	  		}
  	  		
  	  		for (int row = 0; row < rowCount; row++) {
  	  			
  	  			if (findRowIndex(rows[row].guid) != -1) continue;
  	  			if (rows[row].qty == 0) continue;
  	  		
  	  			String buddyGUID = rows[row].note;

  	  	        double mafraq = 0.0d;
  	  	        
  		  	        // mafraq collects qty × rate over every unlisted row of the same material,
  		  	        // matched ignoring case. This is the material's whole quantity in this
  		  	        // document, so several lines for one item are checked together against the
  		  	        // original.
  		  	        for (int j = 0; j < rowCount; j++) {
  		  	        	if (findRowIndex(rows[j].guid) != -1) continue;
  		  	        	if (rows[j].qty == 0) continue;
  		  	        	if(buddyGUID.toUpperCase().equals(rows[j].note.toUpperCase()))
  		  	        		mafraq += (rows[j].qty * rows[j].rate);
  		  	        }
  	  	        
  	  			// Price per base quantity, using the final total from calculateTotals. A positive
  	  			// tax amount in tolerance is taken out first, so the figure is compared before
  	  			// tax.
  	  			double computedPrice = rows[row].volume / (rows[row].qty * rows[row].rate);

  	  			if (rows[row].tolerance > 0) { 
  	  				computedPrice = (rows[row].volume - rows[row].tolerance) / (rows[row].qty * rows[row].rate);
  	  			} 	
  	  			
  	  			// Both the parent GUID and the material GUID are quoted as GUID literals.
  	  			StringBuilder queryBuilder = TextBuilder.newBuilder3(" select sum(Qty) as TotalQty, sum(VAT) as VAT, sum(Disc) as Disc, sum(Extra) as Extra, sum(TotalFinal) as TotalFinal from ", mainTable, " where ParentGUID = ").append(SqlLiterals.quoteGuid(headerColumn)).append(" and MaterialGUID = ");
  	  			String query = TextBuilder.appendEncoded(rows[row].note, queryBuilder);
  	  			
  	  			double totalQty = 0.0d;
  	  			double totalEntered = 0.0d;
  	  			double totalActual = 0.0d;
  	  			double totalDisc = 0.0d;	
  	  			double totalExtra = 0.0d;	  	  			
  	  			
  	  			ArbDbCursor cur = AppContext.getDb().rawQuery(query);
				
  	  			try {
					cur.moveToFirst();
					
					// A missing row or a zero summed quantity leaves totalQty at 0, which is
					// reported below as the item not being in the original bill.
					if(!cur.isAfterLast() && cur.getDouble("TotalQty") != 0) { 						
						totalEntered = cur.getDouble("TotalFinal");

						if (cur.getDouble("VAT")>0) {
							totalEntered -= cur.getDouble("VAT");  
						}
						totalDisc = cur.getDouble("Disc") / cur.getDouble("TotalQty");
						totalExtra = cur.getDouble("Extra") / cur.getDouble("TotalQty");

						// Per-unit original price after VAT is removed. For example, TotalFinal
						// 230 with VAT 30 over TotalQty 20 gives 10, and Disc 20 gives 1 per unit.
						totalActual = totalEntered / cur.getDouble("TotalQty");
						totalQty = cur.getDouble("TotalQty");					  	  						  	  					
					}
  	  			} 
  				finally { 
  					if (cur != null) cur.close();  
  				}
  				
  	  			if (totalQty == 0) {
	
  	  				host.showMesDialog(rows[row].name,
  	  						host.getLang(R.string.msg_item_not_in_original) + " " + rows[row].name);

  	  				return false;
  	  			}
  	  					  	  		
  	  	        // The quantity limit is enforced only when useDate is true.
  	  	        if (useDate && mafraq > totalQty){
	  	  	  			host.showMesDialog(rows[row].name, host.getLang(R.string.msg_quantity_above_original));
        		      return false;
          		}  	  	        
  	  			
  	  			// The per-unit difference is scaled by 1000 before AppContext.isZero decides
  	  			// whether it counts as a mismatch.
  	  			double per = (totalActual - computedPrice) * 1000;
	  	  			                    
  	  			if (!AppContext.isZero(per))
  	  			{

  	  		    	// Converts the original per-unit figures to this row's unit. For example,
  	  		    	// original 10, discount 1 and extra 0.5 per unit with rate 2 give 20, 2 and 1,
  	  		    	// so totalunit = 20 + 2 − 1 = 21.
  	  		    	double bazatunit = totalActual * rows[row].rate;
  	  		    	double discount = totalDisc * rows[row].rate;
  	  		    	double extra = totalExtra * rows[row].rate;
  	  		    	double totalunit = bazatunit + discount - extra;
  	  		    	
  	  		    	String message = host.getLang(R.string.msg_price_differs);

	  	  		    	if(totalunit != bazatunit)
	  	  		    		message = TextBuilder.newBuilder2(message, "\n").append(host.getLang(R.string.unit_total)).append(": ").append(AccountUtils.formatAmount(totalunit)).toString();

	  	  			if(discount != 0)
	  	  				message = TextBuilder.newBuilder2(message, "\n").append(host.getLang(R.string.disc)).append(": ").append(AccountUtils.formatAmount(discount)).toString();
	  	  			
	  	  			if(extra != 0)
	  	  				message = TextBuilder.newBuilder2(message, "\n").append(host.getLang(R.string.extra)).append(": ").append(AccountUtils.formatAmount(extra)).toString();
	  	  			
	  	  			message = TextBuilder.newBuilder2(message, "\n").append(host.getLang(R.string.actual_price)).append(": ").append(AccountUtils.formatAmount(bazatunit)).toString();
	  	  			message = TextBuilder.newBuilder2(message, "\n\n").append(host.getLang(R.string.msg_update_price_question)).toString();
	  	  			
	  	  			host.showQuestion(TextBuilder.appendThree(new StringBuilder(), rows[row].name, "\n", message), row);
	  	  			// The callback carries the row and the original figures, so a yes answer can
	  	  			// apply them. The method still returns false, so saving stops until the check
	  	  			// is run again.
	  	  			host.setOnSetDBQuestion(new BalanceRecalcCallback(this, row, totalunit, discount, mafraq, extra));
	  	  			  	  			
	  	  			return false;	  	  			
  	  			}	  	  			
  	  		}
  	  			  		
  	  		return has;
  	  	}
  	  
  	/**
  	 * Recomputes every unlisted, non-null row in place and returns document totals. Each row's
  	 * gross qty × tax goes to weight, and its discount, extra and tax amounts are rederived. The
  	 * final line total goes to volume. In the result, rate is the sum of final totals, balance the
  	 * sum of opposite-sign tax, debit the sum of same-sign tax, count the number of rows, and
  	 * isActive true if any row was counted.
  	 */
  	public final NumericSnapshot calculateTotals() {
  		
  		NumericSnapshot result = new NumericSnapshot(); 
  		
  		result.isActive = false;
  		result.total = 0;
  		result.count = 0;
  		result.balance = 0;
  		result.debit = 0;
  		result.credit = 0;
  		result.rate = 0;
  		
  		
  		for (int i = 0; i < this.rowCount; i++) {
  			if ((rows[i] == null) || (findRowIndex(rows[i].guid) != -1)) continue;
  			
  			double qty = rows[i].qty;
  			double Disc = rows[i].discount;
  			double price = rows[i].tax;  
  			double total = qty * price;
  			
  			double extra = rows[i].extra;
  			
  			// The bonus is derived from extra as a percent of quantity and truncated by the int
  			// cast. For example, extra 10 with qty 25 gives 2.5, stored as 2.
  			if (extra != 0)
  			{
  				rows[i].discount = (int) ((extra * qty) / 100);
  			}
  			
  			rows[i].weight = total;
  			
  			// An inactive row with a due value gets its discount amount as due × qty × rate,
  			// before any percent below can replace it.
  			if (!rows[i].active && rows[i].due != 0)
				rows[i].total = rows[i].due * qty * rows[i].rate; 				
  			
  			double cusExtraV = rows[i].tolerance;
  			double cusExtraR = rows[i].adjust;
  			
  			double cusDiscV = rows[i].total;
  			double cusDiscR = rows[i].cost;
  			
  			double cusExtra = rows[i].stock;
  			double cusDisc = rows[i].paid;
  			
  			
  			// A discount percent overrides the stored amount. For example, 10 on a total of 200
  			// sets total to 20.
  			if (cusDiscR != 0)
  				cusDiscV = rows[i].total = cusDiscR * total / 100 ;
  			
  			if (cusDisc != 0)
  				cusExtra = rows[i].stock = cusDisc * total / 100 ;
  			
  			// The subclass hook runs after the percent extra, so its stock value wins when it
  			// returns true.
  			if (applyRowDiscount(i, qty, total, cusDiscV))
  				cusExtra = rows[i].stock;
  					
			// With a tax rate set, the tax amount is recomputed on the net value (gross + extra −
			// discount), and stored back in tolerance.
			if (cusExtraR != 0)
			{
				cusExtraV = MaterialCostCalc.percentAmountSigned((total + cusExtra) - cusDiscV, cusExtraR);
				rows[i].tolerance = cusExtraV;
			}
  			
  			// Tax whose sign is opposite to the quantity's is collected in stackTax with its sign
  			// flipped and kept out of the line total. Rows with price 0 contribute no tax to
  			// either bucket.
  			double stackTax = 0;
  		  
  			if (cusExtraV < 0 && qty > 0 && price != 0)
  				stackTax +=  cusExtraV * -1;
			if (cusExtraV > 0 && qty < 0 && price != 0)
    				stackTax += cusExtraV * -1;
			
			// Tax with the same sign as the quantity is added to the line total.
			double addedTax = 0;
			if (cusExtraV > 0 && qty > 0 && price != 0)
				addedTax +=  cusExtraV ;
			if (cusExtraV < 0 && qty < 0 && price != 0)
				addedTax +=  cusExtraV ;

			result.balance += stackTax;
			result.debit += addedTax;
			
			// For example, qty 2 × price 50 = 100, with a 10 percent discount (10) and a 5 percent
			// extra (5). If the tax comes to 9.5, the final total is 100 + 5 − 10 + 9.5 = 104.5.
			double finalTotal = total + cusExtra - cusDiscV + addedTax;
			rows[i].volume = finalTotal;
			result.rate += finalTotal;

			result.credit += MaterialCostCalc.calcSalePriceFromMargin(stackTax, cusExtraR, total, finalTotal);

			// The bonus is counted in with the quantity in this total.
			result.total += qty + Disc;
			qty = rows[i].rate;
			result.isActive = true;
			result.count++;
			
  		}
  		
  		return result;
  		
  	}
  	
  	/**
  	 * Reports the document discount for display. If any row has a discount percent, it reports
  	 * that percent with visible true; later rows overwrite earlier ones, so percents 5 then 10
  	 * give 10. Otherwise it reports the sum of discount amounts with visible false. When neither
  	 * is positive, a default DisplayState is returned and enabled is left unset.
  	 */
  	public final DisplayState getDiscountSummary() {

	    double rowDiscCurrency = 0;
	    double rowDiscPct = 0;
	    DisplayState result = new DisplayState();

	    
	    for (int i = 0; i < rowCount; i++)
	    {
	        if (rows[i] == null || findRowIndex(rows[i].guid) != -1) continue;
	        if (rows[i].cost > 0)
	        	rowDiscPct = rows[i].cost;
	    }
	    if (rowDiscPct > 0)
	    {
	        result.amount = rowDiscPct;
	        result.visible = true;
	    }
	    else
	    {
	        for (int i = 0; i < rowCount; i++)
	        {
	            if (rows[i] == null || findRowIndex(rows[i].guid) != -1) continue;
	            rowDiscCurrency += rows[i].total;
	        }
	        if (rowDiscCurrency > 0)
	        {
	            result.amount = rowDiscCurrency;
	            result.visible = false;
	        }
	        else
	        {
	            return result;
	        }
	    }
	    result.enabled = true;
	    return result;
	}
  	
  	/**
  	 * Works like getDiscountSummary for the extra: it reports the last positive paid percent, or
  	 * else the sum of stock amounts, and sets enabled only when one of them is positive.
  	 */
  	public final DisplayState getExtraSummary()
		{
		    DisplayState result = new DisplayState();

	  	  	double rowExtraPct = 0;
		  	double rowExtraCurrency = 0;
		    
		    for (int i = 0; i < rowCount; i++)
		    {
		        if (rows[i] == null || findRowIndex(rows[i].guid) != -1) continue;
		        if (rows[i].paid > 0)
		        	rowExtraPct = rows[i].paid;
		    }
		    if (rowExtraPct > 0)
		    {
		        result.amount = rowExtraPct;
		        result.visible = true;
		    }
		    else
		    {
		        for (int i = 0; i < rowCount; i++)
		        {
		            if (rows[i] == null || findRowIndex(rows[i].guid) != -1) continue;
		            rowExtraCurrency += rows[i].stock;
		        }
		        if (rowExtraCurrency > 0)
		        {
		            result.amount = rowExtraCurrency;
		            result.visible = false;
		        }
		        else
		        {
		            return result;
		        }
		    }
		    result.enabled = true;
		    return result;
		}

  	// Hook for subclasses; does nothing here.
  	public void onRefresh() {}

  	// Shows or hides the expanded panel; turning it on resets every row's scan count.
  	public final void setExpandedView(BaseActivity2 activity, boolean expanded) {
  		// Returns early when nothing changes, so scan counts are reset only when the panel goes
  		// from hidden to shown.
  		if (this.showExpandedView == expanded) return;
  		View panel = activity.findViewById(R.id.row_layout1);
  		if (expanded) {
  			panel.setVisibility(View.VISIBLE);
  		} else {
  			panel.setVisibility(View.GONE);
  		}
  		this.showExpandedView = expanded;
  		if (expanded) {
  			for (int i = 0; i < rowCount; i++) {
  				// Every slot below rowCount must hold a row here, since there is no null test.
  				rows[i].mode = 0;
  			}
  			notifyTotalsChanged();
  		}
  	}

  }
