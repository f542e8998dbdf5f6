/*
 * Edits POS bond patterns in the PosBondsPatterns table: two default accounts, a VAT account, a
 * merge pattern taken from BondsPatterns, a default currency, print info, a set of field flags and
 * a type. startSetting wires and loads the pickers and hides controls this card does not use;
 * beforeLayout registers seventeen columns, readExtraFields fills the widgets from a row and
 * nextBindIndex binds them back in the same order. validateForSave checks the pattern and VAT
 * account before the base validation, and loadRecordById derives a flag for the type spinner from
 * how many PosBonds rows refer to the record.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BondPosTypeSpinner;
import acc.db.acclib.BondsPatternsEdit;
import acc.db.acclib.CurrencySpinner;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPosBondsPatterns extends EditableRecordActivity {
  public AccountsEdit defAccountEdit, defFaceAccountEdit1, vatAccountEdit;
  public BondsPatternsEdit patternsEdit;
  public CurrencySpinner currencySpinner;
  public ArbDBEditText printInfoEdit;
  public BondPosTypeSpinner typeSpinner;
  public CheckBox debitCheck, creditCheck, notesCheck, calVatCheck, vatRateCheck, vatValueCheck, accountCheck,
      readOnlyVatCheck, deleteFinalCheck, showRegisterCheck;

  @Override
  public final boolean validateForSave() {
    try {
      // When the merge-pattern picker reports an empty GUID the save stops before anything else is
      // checked.
      if (patternsEdit.isEmptyGuid()) {
        showMes(R.string.err_patterns_exist);
        return false;
      }

      // Debit and credit are not saved together: when both are ticked, credit is unticked and
      // validation carries on rather than failing.
      if (debitCheck.isChecked() && creditCheck.isChecked()) {
        creditCheck.setChecked(false);
      }

      // Any of the three VAT options requires a VAT account to be chosen.
      if ((calVatCheck.isChecked() || vatRateCheck.isChecked() || vatValueCheck.isChecked()) && vatAccountEdit.isEmptyGuid()) {
        showMes(R.string.err_vat_account_exist);
        return false;
      }

      // The base validation runs only after these checks pass.
      return super.validateForSave();
    } catch (Exception e) {
      ArbGlobal.addError("Acc1113", e);
      return false;
    }
  }

  @Override
  public final void resetFields(boolean askToSave) {
    super.resetFields(true);
    try {
      printInfoEdit.clear();
    } catch (Exception e) {
      ArbGlobal.addError("Acc172", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insert, int idx) throws SQLException {
    // The type index is read first and bound last, after the sixteen other values.
    int type = typeSpinner.getIndex();
    // Seventeen values are bound in the order beforeLayout registers them, starting at idx + 1:
    // the helper chain covers the three accounts, the merge-pattern GUID takes the index the VAT
    // helper returns, currency and print info sit at the fixed idx + 5 and idx + 6, and the flags
    // continue from there.
    int next = TextBuilder.bindGuid(defAccountEdit, insert, idx + 1, idx, 2);
    next = TextBuilder.bindGuid(defFaceAccountEdit1, insert, next, idx, 3);
    insert.bindGuid(TextBuilder.bindGuid(vatAccountEdit, insert, next, idx, 4), patternsEdit.getGUID());
    insert.bindGuid(idx + 5, currencySpinner.getGUID());
    next = TextBuilder.bindString(printInfoEdit, insert, idx + 6, idx, 7);
    next = TextBuilder.bindBool(accountCheck, insert, next, idx, 8);
    next = TextBuilder.bindBool(debitCheck, insert, next, idx, 9);
    next = TextBuilder.bindBool(creditCheck, insert, next, idx, 10);
    next = TextBuilder.bindBool(vatValueCheck, insert, next, idx, 11);
    next = TextBuilder.bindBool(vatRateCheck, insert, next, idx, 12);
    next = TextBuilder.bindBool(notesCheck, insert, next, idx, 13);
    next = TextBuilder.bindBool(calVatCheck, insert, next, idx, 14);
    next = TextBuilder.bindBool(showRegisterCheck, insert, next, idx, 15);
    next = TextBuilder.bindBool(readOnlyVatCheck, insert, next, idx, 16);
    next = TextBuilder.bindBool(deleteFinalCheck, insert, next, idx, 17);
    insert.bindInt(next, type);
    // The returned index is the one the type went into, the last one bound.
    return next;
  }

  @Override
  public final void readExtraFields(ArbDbCursor cursor) throws Exception {
    String guid;
    defAccountEdit.setGUID(cursor.getGuid("DefAccGUID"));
    defFaceAccountEdit1.setGUID(cursor.getGuid("DefAccFaceGUID"));
    vatAccountEdit.setGUID(cursor.getGuid("DefVatAccGUID"));
    patternsEdit.setGUID(cursor.getGuid("MergePatternsGUID"));
    patternsEdit.setGUID(cursor.getGuid("MergePatternsGUID"));
    // A stored all-zero currency GUID is shown as the app's default currency instead.
    guid = cursor.getGuid("DefCurrencyGUID");
    if (guid.equals("00000000-0000-0000-0000-000000000000")) {
      guid = AppContext.defaultCurrency.guid;
    }
    currencySpinner.setGUID(guid);
    printInfoEdit.setStr(cursor.getStr("PrintInfo"));
    accountCheck.setChecked(cursor.getBool("IsFieldAccount"));
    debitCheck.setChecked(cursor.getBool("IsFieldDebit"));
    creditCheck.setChecked(cursor.getBool("IsFieldCredit"));
    vatValueCheck.setChecked(cursor.getBool("IsFieldVATValue"));
    vatRateCheck.setChecked(cursor.getBool("IsFieldVATRate"));
    notesCheck.setChecked(cursor.getBool("IsFieldNotes"));
    calVatCheck.setChecked(cursor.getBool("IsCalVAT"));
    showRegisterCheck.setChecked(cursor.getBool("IsShowNumberRegester"));
    readOnlyVatCheck.setChecked(cursor.getBool("IsReadOnlyVAT"));
    deleteFinalCheck.setChecked(cursor.getBool("IsDeleteFinal"));
    int index = cursor.getInt("Type");
    // The stored Type value is used directly as the spinner position, so it depends on the order
    // of bondPosTypeLabels.
    typeSpinner.setSelection(index);
  }

  @Override
  public final void initLayout() {
    setContentView(R.layout.v_card_pos_bonds_patterns);
    startSetting();
  }

  @Override
  public final void beforeLayout() {
    // Kept in the same order as the values nextBindIndex binds and the columns readExtraFields
    // reads, so a new column goes at the matching place in each.
    addExtraField("DefAccGUID");
    addExtraField("DefAccFaceGUID");
    addExtraField("DefVatAccGUID");
    addExtraField("MergePatternsGUID");
    addExtraField("DefCurrencyGUID");
    addExtraField("PrintInfo");
    addExtraField("IsFieldAccount");
    addExtraField("IsFieldDebit");
    addExtraField("IsFieldCredit");
    addExtraField("IsFieldVATValue");
    addExtraField("IsFieldVATRate");
    addExtraField("IsFieldNotes");
    addExtraField("IsCalVAT");
    addExtraField("IsShowNumberRegester");
    addExtraField("IsReadOnlyVAT");
    addExtraField("IsDeleteFinal");
    addExtraField("Type");
  }

  @Override
  public final void startSetting() {
    String title = AppContext.getLang(R.string.notes_dlg_title);
    // The title goes straight into this layout's title view rather than through titleText.
    TextView titleView = (TextView) findViewById(R.id.respatbnd_title_txt);
    titleView.setText(title);
    tableName = "PosBondsPatterns";
    // PosBonds rows point at a pattern through BondsPatternsGUID; loadRecordById counts rows by
    // the same link.
    addLinkedTable("PosBonds", "BondsPatternsGUID");
    findViewById(R.id.res_tab_master).setVisibility(View.VISIBLE);
    this.loadPermissions("bills_patterns", false, false);

    hasOrdColumn = true;

    defAccountEdit = findViewById(R.id.respatbnd_account_grid_out);
    defAccountEdit.labelView = findViewById(R.id.respatbnd_def_account_txt);
    defAccountEdit.loadLeafAccounts(this);
    defFaceAccountEdit1 = findViewById(R.id.respatbnd_counter_account_grid);
    defFaceAccountEdit1.labelView = findViewById(R.id.respatbnd_counter_account_txt);
    defFaceAccountEdit1.loadTypeOneAccounts(this);
    typeSpinner = (BondPosTypeSpinner) findViewById(R.id.respatbnd_type_spin);
    try {
      // A failure filling the type spinner is logged and setup continues.
      typeSpinner.setSimpleItems(this, null, LabelIdTables.bondPosTypeLabels);
    } catch (Exception e) {
      ArbGlobal.addError("Acc229", e);
    }

    vatAccountEdit = findViewById(R.id.respatbnd_vat_account_grid);
    vatAccountEdit.labelView = findViewById(R.id.respat_vat_account_txt);
    vatAccountEdit.loadLeafAccounts(this);

    currencySpinner = (CurrencySpinner) findViewById(R.id.respatbnd_currency_spin);
    currencySpinner.loadCurrencies(this, false, false);
    patternsEdit = (BondsPatternsEdit) findViewById(R.id.respatbnd_merge_patterns);
    // The merge-pattern picker lists BondsPatterns rows with IsView = 1, by name with a fallback
    // name field and no code; all these settings are made before initialize is called.
    patternsEdit.tableName = "BondsPatterns";
    patternsEdit.nameField = AppContext.getNameField();
    patternsEdit.nameFallbackField = AppContext.getAltNameField();
    patternsEdit.showCode = false;
    patternsEdit.extraWhere = "(IsView = 1)";
    patternsEdit.applyOrder(true);
    patternsEdit.initialize(this, AppContext.getDb());
    printInfoEdit = (ArbDBEditText) findViewById(R.id.respat_print_info_edit);

    accountCheck = (CheckBox) findViewById(R.id.respat_account_check);
    debitCheck = (CheckBox) findViewById(R.id.respatbnd_debit_check);
    creditCheck = (CheckBox) findViewById(R.id.respatbnd_credit_check);
    vatValueCheck = (CheckBox) findViewById(R.id.respatbnd_vat_value_check);
    vatRateCheck = (CheckBox) findViewById(R.id.respatbnd_vat_rate_check);
    notesCheck = (CheckBox) findViewById(R.id.respatbnd_note_check);
    calVatCheck = (CheckBox) findViewById(R.id.respat_cal_vat_check);
    readOnlyVatCheck = (CheckBox) findViewById(R.id.respat_read_only_vat_check);
    deleteFinalCheck = (CheckBox) findViewById(R.id.respatbnd_delete_final_chk);
    showRegisterCheck = (CheckBox) findViewById(R.id.respatbnd_show_register_number_chk);
    pendingLoad = true;
    // Buttons and options of the layout that this card does not use are hidden.
    findViewById(R.id.respatbnd_timer_btn).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_edit_discount_btn).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_edit_target_btn).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_edit_merge_btn).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_send_mail_btn).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_barcode_lbl).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_sendto_chk).setVisibility(View.GONE);
    findViewById(R.id.respatbnd_print_card).setVisibility(View.GONE);

    // The delete-final option can be changed only when SettingsStore.isPrintDemoAllowed() is true;
    // otherwise it stays disabled while its stored value is still shown and bound on save.
    if (!SettingsStore.isPrintDemoAllowed()) {
      deleteFinalCheck.setEnabled(false);
    }
    // The three header texts are centred after the base setup has run.
    super.startSetting();
    ((TextView) findViewById(R.id.respatbnd_right_titles)).setGravity(Gravity.CENTER);
    ((TextView) findViewById(R.id.respatbnd_title_modify)).setGravity(Gravity.CENTER);
    ((TextView) findViewById(R.id.respatbnd_title_pattern)).setGravity(Gravity.CENTER);
  }

  @Override
  public final void loadRecordById(int position, String guid) {
    // The base load runs first; the spinner flag is then worked out from the GUID it was given.
    super.loadRecordById(position, guid);
    try {
      // The flag is true for the all-zero GUID and for a pattern no PosBonds row references; with
      // even one referencing bond the count is 1 and the flag is false, and the flag is posted to
      // the UI thread with the activity.
      boolean enableTypeSpin = guid.equals("00000000-0000-0000-0000-000000000000")
          || AppContext.getDb().
          getCount("PosBonds",
              "BondsPatternsGUID = " + SqlLiterals.quoteGuid(guid)
          ) == 0;
      runOnUiThread(new ActionRunnable(enableTypeSpin,
          6, this));
    } catch (Exception e) {
      // ignored: the type spinner keeps its current state
    }
  }
}
