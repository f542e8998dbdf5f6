/*
 * Edits the Prices table, where each record carries fifteen price values Price0 to Price14 on top
 * of the base columns. beforeLayout registers the fifteen columns, readExtraFields fills each edit
 * from its column, nextBindIndex binds the edits as doubles into the base class's statement in the
 * same order, and resetFields blanks them. initLayout sets the content view before startSetting
 * looks up the edits, which the lookups need.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPrices extends EditableRecordActivity {

  /**
   * price0Edit through price14Edit map one to one onto columns Price0 to Price14.
   */
  public ArbDBEditText price0Edit;
  public ArbDBEditText price1Edit;
  public ArbDBEditText price2Edit;
  public ArbDBEditText price3Edit;
  public ArbDBEditText price4Edit;
  public ArbDBEditText price5Edit;
  public ArbDBEditText price6Edit;
  public ArbDBEditText price7Edit;
  public ArbDBEditText price8Edit;
  public ArbDBEditText price9Edit;
  public ArbDBEditText price10Edit;
  public ArbDBEditText price11Edit;
  public ArbDBEditText price12Edit;
  public ArbDBEditText price13Edit;
  public ArbDBEditText price14Edit;

  @Override
  public final void resetFields(boolean askToSave) {
    // The base fields are reset first; a failure clearing the price edits is logged and leaves the
    // edits after the failing one untouched.
    super.resetFields(true);
    try {
      price0Edit.setText("");
      price1Edit.setText("");
      price2Edit.setText("");
      price3Edit.setText("");
      price4Edit.setText("");
      price5Edit.setText("");
      price6Edit.setText("");
      price7Edit.setText("");
      price8Edit.setText("");
      price9Edit.setText("");
      price10Edit.setText("");
      price11Edit.setText("");
      price12Edit.setText("");
      price13Edit.setText("");
      price14Edit.setText("");
    } catch (Exception e) {
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insert, int idx) throws SQLException {
    // Price0 is bound at idx + 1 and each helper's result gives the position for the next price.
    int next = TextBuilder.bindDouble(price0Edit, insert, idx + 1, idx, 2);
    next = TextBuilder.bindDouble(price1Edit, insert, next, idx, 3);
    next = TextBuilder.bindDouble(price2Edit, insert, next, idx, 4);
    next = TextBuilder.bindDouble(price3Edit, insert, next, idx, 5);
    next = TextBuilder.bindDouble(price4Edit, insert, next, idx, 6);
    next = TextBuilder.bindDouble(price5Edit, insert, next, idx, 7);
    next = TextBuilder.bindDouble(price6Edit, insert, next, idx, 8);
    next = TextBuilder.bindDouble(price7Edit, insert, next, idx, 9);
    next = TextBuilder.bindDouble(price8Edit, insert, next, idx, 10);
    next = TextBuilder.bindDouble(price9Edit, insert, next, idx, 11);
    next = TextBuilder.bindDouble(price10Edit, insert, next, idx, 12);
    next = TextBuilder.bindDouble(price11Edit, insert, next, idx, 13);
    next = TextBuilder.bindDouble(price12Edit, insert, next, idx, 14);
    next = TextBuilder.bindDouble(price13Edit, insert, next, idx, 15);
    // Price14 is bound directly at the position the Price13 helper returned, and that position is
    // returned as the last one used.
    insert.bindDouble(next, price14Edit.getDouble());
    return next;
  }

  @Override
  public final void readExtraFields(ArbDbCursor cursor) {
    // Stored prices are read as doubles and shown through setPrice rather than setText.
    price0Edit.setPrice(cursor.getDouble("Price0"));
    price1Edit.setPrice(cursor.getDouble("Price1"));
    price2Edit.setPrice(cursor.getDouble("Price2"));
    price3Edit.setPrice(cursor.getDouble("Price3"));
    price4Edit.setPrice(cursor.getDouble("Price4"));
    price5Edit.setPrice(cursor.getDouble("Price5"));
    price6Edit.setPrice(cursor.getDouble("Price6"));
    price7Edit.setPrice(cursor.getDouble("Price7"));
    price8Edit.setPrice(cursor.getDouble("Price8"));
    price9Edit.setPrice(cursor.getDouble("Price9"));
    price10Edit.setPrice(cursor.getDouble("Price10"));
    price11Edit.setPrice(cursor.getDouble("Price11"));
    price12Edit.setPrice(cursor.getDouble("Price12"));
    price13Edit.setPrice(cursor.getDouble("Price13"));
    price14Edit.setPrice(cursor.getDouble("Price14"));
  }

  @Override
  public final void initLayout() {
    setContentView(R.layout.v_card_prices);
    startSetting();
  }

  @Override
  public final void beforeLayout() {
    // Registration order matches the binding order in nextBindIndex and the read order in
    // readExtraFields.
    addExtraField("Price0");
    addExtraField("Price1");
    addExtraField("Price2");
    addExtraField("Price3");
    addExtraField("Price4");
    addExtraField("Price5");
    addExtraField("Price6");
    addExtraField("Price7");
    addExtraField("Price8");
    addExtraField("Price9");
    addExtraField("Price10");
    addExtraField("Price11");
    addExtraField("Price12");
    addExtraField("Price13");
    addExtraField("Price14");
  }

  @Override
  public final void startSetting() {
    // The title, table name and permissions are set before any widget lookup.
    titleText = getLang(R.string.prices);
    tableName = "Prices";
    this.loadPermissions("card_prices", false, false);
    price0Edit = (ArbDBEditText) findViewById(R.id.prcs_price0_edit);
    price1Edit = (ArbDBEditText) findViewById(R.id.prcs_price1_edit);
    price2Edit = (ArbDBEditText) findViewById(R.id.prcs_price2_edit);
    price3Edit = (ArbDBEditText) findViewById(R.id.prcs_price3_edit);
    price4Edit = (ArbDBEditText) findViewById(R.id.prcs_price4_edit);
    price5Edit = (ArbDBEditText) findViewById(R.id.prcs_price5_edit);
    price6Edit = (ArbDBEditText) findViewById(R.id.prcs_price6_edit);
    price7Edit = (ArbDBEditText) findViewById(R.id.prcs_price7_edit);
    price8Edit = (ArbDBEditText) findViewById(R.id.prcs_price8_edit);
    price9Edit = (ArbDBEditText) findViewById(R.id.prcs_price9_edit);
    price10Edit = (ArbDBEditText) findViewById(R.id.prcs_price10_edit);
    price11Edit = (ArbDBEditText) findViewById(R.id.prcs_price11_edit);
    price12Edit = (ArbDBEditText) findViewById(R.id.prcs_price12_edit);
    price13Edit = (ArbDBEditText) findViewById(R.id.prcs_price13_edit);
    price14Edit = (ArbDBEditText) findViewById(R.id.prcs_price14_edit);
    // pendingLoad is set before super.startSetting() so the base setup sees it.
    pendingLoad = true;
    super.startSetting();
  }
}
