/*
 * Base screen for the report set-up pages: a subclass supplies the title, the layout and
 * loadReportData, which fills reportItems through the addItem helpers. onCreate builds the shared
 * frame and calls startReport, which wires the date pickers and the user box, then turns
 * reportItems into a field list and checkboxes whose states are restored from saved options.
 * saveCheckStates writes the checkbox states back into reportItems and into settings. The
 * apply*Filter helpers fill the search, filter, currency and cost strings that putReportExtras
 * sends to the report screen, and openPatternPicker builds the pattern queries for the pattern
 * checkboxes.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class ReportBaseActivity  extends CheckListPart {
   public abstract int getTitleResId();
   public abstract int getLayoutId();
   public abstract void loadReportData();

   /**
    * Each of these four GUIDs keeps the all-zero default unless setupHeaderButtons finds a
    * different value among the intent extras.
    */
   public String guid = "00000000-0000-0000-0000-000000000000";
   public String billGuid = "00000000-0000-0000-0000-000000000000";
   public String accountGuid = "00000000-0000-0000-0000-000000000000";
   public String materialGuid = "00000000-0000-0000-0000-000000000000";

   /**
    * Filled by the apply*Filter helpers and sent as intent extras by putReportExtras; an empty
    * string means no value was set.
    */
   public String reportType = "";
   public String searchText = "";
   public String filterName = "";
   public String currencyName = "";
   public String costName = "";
   public String dateFrom = "", dateTo = "";

   /**
    * Both flags are set in onCreate before startReport runs, so a subclass's loadReportData can
    * already read them; previewPrices decides the ratio used by addSwitchItemWithState.
    */
   public boolean isSimpleReport = false;
   public boolean previewPrices = true;

   /**
    * One entry per report field. An entry with ratio 0 gets no checkbox and shows as a blank row
    * in the field list.
    */
   public final ArrayList<DisplayOptions> reportItems = new ArrayList<>();
   public UsersEdit usersEdit;
   /**
    * Passed to SettingsStore.getSelectedIndex when an imported report returns (request code 15).
    */
   public boolean selectionMode = false;

   /**
    * Both are assigned in startReport; onCreate calls toDate.setToNow afterwards, so a subclass
    * that overrides startReport must still set them.
    */
   public CalendarEdit fromDate, toDate;

   @Override
   public void finish() {
      // Finishing always goes through quitFinish, the same path that quit uses.
      quitFinish();
   }

   @Override
   public final String getTitleHelp() {
      // The superclass result is discarded; the help title is always this report's localized
      // title.
      super.getTitleHelp();
      return getLang(getTitleResId());
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // The order matters: beforeLayout runs before any view exists, the two flags are read before
      // startReport so loadReportData sees them, and the custom layout is added to mainBody only
      // after startReport has filled it.
      super.onCreate(savedInstanceState);
      try {
         beforeLayout();

         if (isScreenLandscape())
            setContentView(R.layout.main_accounts_landscape);
         else
            setContentView(R.layout.main_accounts);

         previewPrices = AccountUtils.hasViewId("preview_prices_report");
         isSimpleReport = SettingsStore.usesProcedures();

         LinearLayout parent = findViewById(R.id.mainBody);
         View child = getLayoutInflater().inflate(getLayoutId(), null);
         LinearLayout customLayout = child.findViewById(R.id.customLayout);

         String title = getString(getTitleResId());
         TextView titleTexteview = findViewById(R.id.customTextViewTitle);
         titleTexteview.setText(title);

         titleTexteview.setOnClickListener(new NavClickListener(5));
         titleTexteview.setOnLongClickListener(new LongClickHandler2(this, 1));

         ImageView backImageView = findViewById(R.id.customImageViewBack);
         backImageView.setOnClickListener(new BackOrRunClickListener(this, 0));
         backImageView.setOnLongClickListener(new LongClickHandler2(this, 0));

         // The title buttons are shown only for billing modes 1, 11 and 12; in all other modes
         // they keep the visibility set by the layout.
         if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 11)
            findViewById(R.id.layoutTitleButtons).setVisibility(View.VISIBLE);

         ArbDbButton startButton = child.findViewById(R.id.customStartButton);
         startButton.loadIcon(R.drawable.ic_start_panel);
         // A click runs the report; a long click runs it with the Latin names.
         startButton.setOnClickListener(new ActionClickListener4(this, 1));
         // A long press on the start button is also handled, with mode 1 like the click.
         startButton.setOnLongClickListener(new LongClickHandler3(this, 1));

         ArbDbButton opsButton = child.findViewById(R.id.customAdditionalButton);
         opsButton.setOnClickListener(new ActionClickListener4(this, 0));
         opsButton.setOnLongClickListener(new LongClickHandler3(this, 0));
         opsButton.loadIcon(R.drawable.ic_more_vert);

         startReport(child);

         parent.addView(customLayout);
         // Starts the clock job that updates clockLayout, using this screen's prefix.
         AccountSelection.startBackgroundJob(this, R.id.clockLayout, prefix, false, false);

         // This runs after startReport, so the to-date always opens at the current time, even when
         // split mode has already set it.
         toDate.setToNow();

         // gravity text view clock
         gravityTextView(R.id.clockLayout);

         // buttons on header
         setupHeaderButtons();
      } catch (Exception ex) {
         // Any failure while building the screen is logged and the screen is closed through
         // errorSettingClose, not left half built.
         ArbGlobal.addError("Acc969", ex);
         errorSettingClose();
      }
   }

   /**
    * Sets up the two date pickers and the user box, asks the subclass for its fields, then builds
    * the field list and restores each checkbox from the saved options.
    */
   public void startReport(View child) {
      fromDate = child.findViewById(R.id.customPartCalenderFrom);
      fromDate.setDataAndRefresh(this);
      fromDate.setDate(SettingsStore.serverAddress);

      toDate = child.findViewById(R.id.customPartCalenderTo);
      toDate.setDataAndRefresh(this);

      // In split mode the range runs from midnight today to now; for example, opening at 14:30
      // gives a from-date of today 00:00 and a to-date of today 14:30. Clearing the tags first
      // drops whatever the pickers stored there.
      if (SettingsStore.isSplitEnabled) {
         fromDate.setTag(null);
         toDate.setTag(null);

         // start of today
         try {
            Calendar now = Calendar.getInstance();
            fromDate.setDateParts(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            fromDate.hour = 0;
            fromDate.minute = 0;
         } catch (Exception ex) {
            ArbGlobal.addError("DB105", ex);
         }

         toDate.setToNow();
      }

      loadUsers(child);
      // Must run before the loop below, because the field list and checkboxes are built only from
      // the reportItems it adds.
      loadReportData();

      try {
         restartButtonMain();
         LinearLayout fieldsLayout = findViewById(R.id.linearLayoutCheckView);

         // values and names are parallel to reportItems: an entry with ratio 0 still takes its
         // slot with empty strings, so index i always matches reportItems[i].
         int size = reportItems.size();
         String[] values = new String[size];
         String[] names = new String[size];

         for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).ratio == 0) {
               values[i] = "";
               names[i] = "";
            } else {
               values[i] = reportItems.get(i).text;
               names[i] = getLang(reportItems.get(i).index);
            }
         }
         fieldsLayout.addView(getPartMain(AppContext.getLang(R.string.report_fields), values, names, false, false));

         for (int i = 0; i < reportItems.size(); i++) {
            // Only entries with a non-zero ratio have a checkbox. Its saved state is read under
            // prefix + "_" + text; for example, prefix "Sales" and text "Date" give the key
            // "Sales_Date", and when nothing is saved the item's visible flag is the default.
            if (reportItems.get(i).ratio != 0.0) {
               CompoundButton compoundButton = getCheckBoxPart(getLang(reportItems.get(i).index), getLang(reportItems.get(i).index));
               if (compoundButton != null) {
                  compoundButton.setChecked(SettingsStore.readBoolOption(prefix + "_" + reportItems.get(i).text, reportItems.get(i).visible));
               }
            }
         }
      } catch (Exception ex) {
         ArbGlobal.addError("Acc295", ex);
      }
   }

   /**
    * Sets the colors and language, wires the three header buttons, right-aligns the report text
    * when gravityTextView returns true, and then reads the GUID extras.
    */
   public final void setupHeaderButtons() {
      setLayoutColorAndLang();

      ImageView settingButton = findViewById(R.id.customImageButtonFilter);
      settingButton.setImageResource(R.drawable.ic_gear);
      // The gear keeps the current filter values as this report's defaults; the lock, after a
      // confirmation, drops them; the third button opens the reset menu.
      settingButton.setOnClickListener(new ActionClickListener4(this, 3));

      ImageView lockButton = findViewById(R.id.customImageButtonLock);
      lockButton.setOnClickListener(new ActionClickListener4(this, 2));

      ImageView showButton = findViewById(R.id.customImageButtonShow);
      showButton.setOnClickListener(view -> new ContextMenuAction(3).runSettings(this, view));

      if (gravityTextView(R.id.customViewButtonsLayout)) {
         TextView textView = findViewById(R.id.report_custom_text);
         textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      }

      // A missing or failing extra leaves every GUID not yet replaced at its default, because the
      // exception is swallowed.
      try {
         String tmpguid = getExtrasGUID("GUID");
         if (!tmpguid.equals("00000000-0000-0000-0000-000000000000"))
            guid = tmpguid;
         tmpguid = getExtrasGUID("AccountGUID");
         if (!tmpguid.equals("00000000-0000-0000-0000-000000000000"))
            this.accountGuid = tmpguid;
         tmpguid = getExtrasGUID("BillGUID");
         if (!tmpguid.equals("00000000-0000-0000-0000-000000000000"))
            this.billGuid = tmpguid;
         tmpguid = getExtrasGUID("MaterialGUID");
         if (!tmpguid.equals("00000000-0000-0000-0000-000000000000"))
            this.materialGuid = tmpguid;
      } catch (Exception ex) {
      }
   }

   /**
    * Hook called in onCreate before the content view is set; empty by default.
    */
   public void beforeLayout() {
   }

   /**
    * Saves the checkbox states, then passes an EntityKey built from 0 to onCodeScanned, so a
    * subclass override receives the refresh through the same path as a scan.
    */
   public void refreshCodes(boolean mustFind) {
      saveCheckStates();
      EntityKey guidCode = new EntityKey(0);
      onCodeScanned(mustFind, guidCode);

   }

   public void onCodeScanned(boolean mustFind, EntityKey guidCode) {
      // The states are saved again only when the key's string form is non-empty.
      if (!guidCode.toKeyString().equals(""))
         saveCheckStates();
   }



   /**
    * If the user box is missing or fails to configure, the error is swallowed and usersEdit may
    * stay null.
    */
   public void loadUsers(View child) {
      try {
         usersEdit = child.findViewById(R.id.customPartComboboxUser);
         usersEdit.configure(this);
      } catch (Exception ex) {
      }
   }

   /**
    * Appends a field that is visible by default and returns it so the caller can change it
    * further; j is stored as the item's level.
    */
   public final DisplayOptions addItem(double ratio, int j, int lang, String name) {
      DisplayOptions item = new DisplayOptions();
      item.text = name;
      item.index = lang;
      item.ratio = ratio;
      item.level = j;
      item.visible = true;
      reportItems.add(item);

      return item;
   }

   /**
    * Ratio 0, so this note gets no checkbox and only a blank row in the field list.
    */
   public final void addNoteItem(String name) {
      addItem(0, 7, R.string.preview_prices, name);
   }

   public final void addSwitchItem(int lang, String name) {
      addItem(1, 5, lang, name);
   }

   /**
    * The caller chooses the ratio; passing 0 adds the date column without a checkbox.
    */
   public final void addDateItem(double ratio) {
      addItem(ratio, 9, R.string.f_date, "Date");
   }

   /**
    * With previewPrices false the ratio is 0, so the field is added but gets no checkbox.
    */
   public final DisplayOptions addSwitchItemWithState(int lang, String name) {
      double ratio = 0;
      if (previewPrices) {
         ratio = 1;
      }

      return addItem(ratio, 5, lang, name);
   }

   public final void addCheckItem(int labelIndex, String fieldName) {
      addItem(1, 4, labelIndex, fieldName);
   }

   /**
    * Linear search by text that returns the first match, or null when no item has that text.
    */
   public final DisplayOptions findItemByKey(String key) {
      for (int i = 0; i < reportItems.size(); i++) {
         if (reportItems.get(i).text.equals(key))
            return reportItems.get(i);
      }

      return null;
   }

   public void onScanned(EntityKey guidCode) {
   }

   /**
    * The customer takes precedence over the account; when both are empty, searchText and
    * filterName keep their earlier values. Currency and cost are checked on their own, whatever
    * the first branch did.
    */
   public final void applyAccountFilter(CustomersEdit customer, AccountsEdit exTafzili, CurrencySpinner currencySpinner, CostEdit costEdit) {
      int lang;

      if (customer != null && !customer.isEmptyGuid()) {
         searchText = customer.getName();
         lang = customer.getTitle();
         filterName = getLang(lang);
      } else if (exTafzili != null && !exTafzili.isEmptyGuid()) {
         searchText = exTafzili.getName();
         lang = R.string.ta;
         filterName = getLang(lang);
      }
      if (currencySpinner != null && !currencySpinner.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
         currencyName = currencySpinner.getName();
      }
      if (costEdit != null && !costEdit.isEmptyGuid()) {
         costName = costEdit.getName();
      }
   }

   /**
    * The first non-empty editor wins in the order user, client, waiter; when all are empty the
    * method returns without changing searchText or filterName.
    */
   public final void applyUserFilter(UsersEdit username, UsersEdit userEdit, WaitersEdit waiter) {
      int lang = 0;

      if (username != null && !username.isEmptyGuid()) {
         searchText = username.getName();
         lang = R.string.user;
      } else if (userEdit != null && !userEdit.isEmptyGuid()) {
         searchText = userEdit.getName();
         lang = R.string.f_client;
      } else if (waiter != null && !waiter.isEmptyGuid()) {
         searchText = waiter.getName();
         lang = R.string.waiter;
      } else
         return;
      filterName = getLang(lang);
   }

   /**
    * The group is taken before the material, and currency and cost are set on their own, as in
    * applyAccountFilter.
    */
   public final void applyGroupFilter(GroupsEdit group, MaterialsEdit materials, CurrencySpinner currencySpinner, CostEdit costEdit) {
      int lang = 0;

      if (group != null && !group.isEmptyGuid()) {
         searchText = group.getName();
         lang = R.string.group;
         filterName = getLang(lang);
      } else if (materials != null && !materials.isEmptyGuid()) {
         searchText = materials.getName();
         lang = R.string.material;
         filterName = getLang(lang);
      }
      if (currencySpinner != null && !currencySpinner.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
         currencyName = currencySpinner.getName();
      }
      if (costEdit != null && !costEdit.isEmptyGuid()) {
         costName = costEdit.getName();
      }
   }

   /**
    * Checked in the order group, material, waiter, table; only the first non-empty one sets
    * searchText and filterName.
    */
   public final void applyGroupMaterialFilter(GroupsEdit group, MaterialsEdit materials, WaitersEdit waitersEdit, TablesEdit tablesEdit) {
      int lang = 0;

      if (group != null && !group.isEmptyGuid()) {
         searchText = group.getName();
         lang = R.string.group;
      } else if (materials != null && !materials.isEmptyGuid()) {
         searchText = materials.getName();
         lang = R.string.material;
      } else if (waitersEdit != null && !waitersEdit.isEmptyGuid()) {
         searchText = waitersEdit.getName();
         lang = R.string.waiter;
      } else if (tablesEdit != null && !tablesEdit.isEmptyGuid()) {
         searchText = tablesEdit.getName();
         lang = R.string.tables;
      } else {
         return;
      }
      filterName = getLang(lang);
   }

   /**
    * Checked in the order customer, waiter, table. The customer's label comes from
    * customer.getTitle rather than a fixed string.
    */
   public final void applyWaiterFilter(CustomersEdit customer, WaitersEdit waiter, TablesEdit table) {
      int lang = 0;

      if (customer != null && !customer.isEmptyGuid()) {
         searchText = customer.getName();
         lang = customer.getTitle();
      } else if (waiter != null && !waiter.isEmptyGuid()) {
         searchText = waiter.getName();
         lang = R.string.waiter;
      } else if (table != null && !table.isEmptyGuid()) {
         searchText = table.getName();
         lang = R.string.tables;
      } else {
         return;
      }
      filterName = getLang(lang);
   }

   @Override
   public final boolean quit() {
      quitFinish();

      return true;
   }

   /**
    * Returns false only when at least one checkbox built from guids and names is checked. It
    * returns true after showing the login error for a non-selectable GUID, after showing the
    * invalid-selection message, and after any exception.
    */
   public final boolean checkSelectionValid(String guid) {
      try {

         boolean isOk = true;

         if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            if (LicenseHelper.isTrialExpired()) {
               boolean selectable = AppContext.isBaseCurrency(guid);
               if (!selectable) {
                  showMesDialog(R.string.error_login);
                  isOk = false;
               }
            }
         }
         if (!isOk)
            return true;

         // guids and names come from the superclass and are read by the same index.
         for (int i = 0; i < guids.length; i++) {

            CompoundButton compoundButton = getCheckBoxPart(guids[i], names[i]);
            if (compoundButton != null) {
               boolean isChecked = compoundButton.isChecked();
               if (isChecked) {
                  // at least one item is selected
                  return false;
               }
            }
         }

         // selection is not valid
         showMesDialog(R.string.error_guid_query_invalid);
         return true;

      } catch (Exception ex) {
         ArbGlobal.addError("DB214", ex);
      }

      return true;
   }

   public final boolean isItemChecked(String key) {
      try {
         DisplayOptions option = findItemByKey(key);
         if (option == null)
            return false;

         return option.visible;
      } catch (Exception ex) {
         ArbGlobal.addError("Acc295", ex);
      }

      return false;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      try {
         if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
               // The scanned text is trimmed before parsing. onScanned runs before onCodeScanned,
               // which may then save the checkbox states.
               String scanData = data.getStringExtra("SCAN_RESULT").trim();

               EntityKey scannedKey = AppContext.parseKey(scanData);

               onScanned(scannedKey);
               onCodeScanned(false, scannedKey);

            } else if (resultCode == RESULT_CANCELED) {
               AppContext.showMessage(R.string.camera_scanner_qr_message);

            }
         }
         if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
               // The table name is built from "ReportGeneral" with the suffix for the selected
               // index, passing whether prints are on A4.
               int number = SettingsStore.getSelectedIndex(selectionMode);
               String loginGuid = SettingsStore.cachedLoginGUID;
               // The imported layout is the A4 one when the prints are on A4.
               String tableName = AccountUtils.appendReportSuffix(number, "ReportGeneral", AppContext.isA4Print());
               loginGuid = SettingsStore.cachedLoginGUID;
               AccountUtils.importReport(this, data, tableName, AppContext.isA4Print());
            }
         }

      } catch (Exception ex) {
         ArbGlobal.addError("Acc347", ex);
      }
   }

   /**
    * Copies each checkbox state into its item's visible flag and saves it under prefix + "_" +
    * text. Items with ratio 0, or with no checkbox found, keep their current flag; the whole list
    * is then passed to ReportPreview and the superclass checks are saved.
    */
   public final void saveCheckStates() {
      try {
         for (int i = 0; i < reportItems.size(); i++) {
            DisplayOptions reportItem = reportItems.get(i);

            if (reportItem.ratio != 0) {
               CompoundButton chb = getCheckBoxPart(getLang(reportItems.get(i).index), getLang(reportItems.get(i).index));
               if (chb != null) {
                  reportItems.get(i).visible = chb.isChecked();
                  SettingsStore.saveBooleanOption(prefix + "_" + reportItems.get(i).text, chb.isChecked());
               }
            }
         }

         ReportPreview.setRowsFrom(reportItems);
         saveChecks();
      } catch (Exception ex) {
         ArbGlobal.addError("Acc400", ex);
      }
   }

   /**
    * Also starts the activity, so the caller must only build the intent and not start it again.
    */
   public final void putReportExtras(Intent i, boolean isPerRowReportPanel) {
      i.putExtra("typeReport", reportType);
      i.putExtra("dateFrom", dateFrom);
      i.putExtra("dateTo", dateTo);
      i.putExtra("currencyReport", currencyName);
      i.putExtra("costReport", costName);
      i.putExtra("searchReport", searchText);
      i.putExtra("filterNameReport", filterName);
      i.putExtra("isLatinName", isPerRowReportPanel);

      startActivity(i);
   }

   /**
    * Builds up to four pattern queries; each disabled kind stays an empty string. The GUID
    * restriction is added only when not all branches are allowed, patterns are restricted and the
    * GUID list is non-empty.
    */
   public final void openPatternPicker(String FilterType, boolean PatternSale, boolean PatternBond, boolean PatternPos, boolean PatternPosBond, boolean PatternPr) {

      String sqlBillPattern = "";
      String sqlPosPattern = "";
      String sqlBondPattern = "";
      String sqlPosBondPattern = "";

      if (PatternPr) {
         // PatternPr is kept only when all branches are allowed, patterns are not restricted or
         // the entry_bonds view is granted.
         PatternPr = AccountUtils.allBranches || !AccountUtils.helper.restrictPatterns || AccountUtils.hasViewId("entry_bonds");
      }

      if (PatternBond) {
         sqlBondPattern = " select GUID, " + AppContext.getNameField() + " as Name from BondsPatterns " + " where IsView = 1 ";

         if (!AccountUtils.allBranches && AccountUtils.helper.restrictPatterns && !AccountUtils.billsPatternGuids.equals(""))
            sqlBondPattern = TextBuilder.newBuilder2(sqlBondPattern, " and GUID in ").append(AccountUtils.billsPatternGuids).toString();

         // Outside single-user mode, bond patterns of types 3 and 5 are left out.
         if (!SettingsStore.isSingleUserMode())
            sqlBondPattern = TextBuilder.concat2(sqlBondPattern,
                    " and (Type <> 3 and Type <> 5) ");

         sqlBondPattern = TextBuilder.concat2(sqlBondPattern, " order by Type, Ord, Number ");
      }

      if (PatternSale) {
         sqlBillPattern = " select GUID, " + AppContext.getNameField() + " as Name from BillsPatterns " + " where IsView = 1 and IsNotPostWarehouses = 0 ";
         if (!AccountUtils.allBranches && AccountUtils.helper.restrictPatterns && !AccountUtils.billsPatternGuids.equals(""))
            sqlBillPattern = TextBuilder.newBuilder2(sqlBillPattern, " and GUID in ").append(AccountUtils.billsPatternGuids).toString();
         // FilterType is added as an extra condition to the bill and POS queries only.
         if (!FilterType.equals(""))
            sqlBillPattern = TextBuilder.concat3(sqlBillPattern, " and ", FilterType);

         // The CASE maps type 0 to 100, so type-0 patterns sort last; for example types 0, 1, 2
         // come out in the order 1, 2, 0, then by Ord and Number.
         sqlBillPattern = TextBuilder.concat2(sqlBillPattern, " order by  case Type \t" + "When 0 then 100 \t" + "else Type  end, Ord, Number ");
      }
      if (PatternPos) {
         sqlPosPattern = " select GUID, " + AppContext.getNameField() + " as Name from PosPatterns " + " where IsView = 1 ";

         // The POS query takes its GUID list from AccountUtils.basePath rather than
         // billsPatternGuids.
         if (!AccountUtils.allBranches && AccountUtils.helper.restrictPatterns && !AccountUtils.basePath.equals(""))
            sqlPosPattern = TextBuilder.newBuilder2(sqlPosPattern, " and GUID in ").append(AccountUtils.basePath).toString();

         if (!FilterType.equals(""))
            sqlPosPattern = TextBuilder.concat3(sqlPosPattern, " and ", FilterType);

         sqlPosPattern = TextBuilder.concat2(sqlPosPattern, " order by  case Type \t" + "When 0 then 100 \t" + "else Type  end, Ord, Number ");
      }
      if (PatternPosBond) {
         sqlPosBondPattern = " select GUID, " + AppContext.getNameField() + " as Name from PosBondsPatterns " + " where IsView = 1 ";

         if (!AccountUtils.allBranches && AccountUtils.helper.restrictPatterns && !AccountUtils.billsPatternGuids.equals(""))
            sqlPosBondPattern = TextBuilder.newBuilder2(sqlPosBondPattern, " and GUID in ").append(AccountUtils.billsPatternGuids).toString();

         sqlPosBondPattern = TextBuilder.concat2(sqlPosBondPattern, " order by Type, Ord, Number ");
      }

      // Empty queries are passed as empty strings together with PatternPr, the target layout and
      // the label for other types.
      loadCheckBoxes(AppContext.getDb(), sqlBondPattern, sqlBillPattern,
              sqlPosPattern, sqlPosBondPattern, PatternPr, R.id.report_patterns_layout, R.string.other_types);
   }
}
