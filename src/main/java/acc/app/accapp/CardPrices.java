/*
 * Edits one Prices row that holds fifteen numeric columns, Price0 to Price14, each tied to a text
 * field named priceN. startSetting finds the fields after setupCard. loadFields fills them from
 * the cursor by column name with setPrice, bindFields writes them as doubles by position, and
 * clearFields empties them. addFields and bindFields list the columns in the same order, and the
 * positional binding depends on that, so a new price must be added at the same place in both.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbDBEditText;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.BaseEditActivity;

public class CardPrices extends BaseEditActivity {

    /**
     * Field priceN holds column PriceN; the number in the name is the column's place in the row.
     */
    public ArbDBEditText price0;
    public ArbDBEditText price1;
    public ArbDBEditText price2;
    public ArbDBEditText price3;
    public ArbDBEditText price4;
    public ArbDBEditText price5;
    public ArbDBEditText price6;
    public ArbDBEditText price7;
    public ArbDBEditText price8;
    public ArbDBEditText price9;
    public ArbDBEditText price10;
    public ArbDBEditText price11;
    public ArbDBEditText price12;
    public ArbDBEditText price13;
    public ArbDBEditText price14;

    @Override
    public final void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.card_prices));
            tableName = "Prices";
            setupCard("card_prices", false, false);

            price0 = findViewById(R.id.editPrice0);
            price1 = findViewById(R.id.editPrice1);
            price2 = findViewById(R.id.editPrice2);
            price3 = findViewById(R.id.editPrice3);
            price4 = findViewById(R.id.editPrice4);
            price5 = findViewById(R.id.editPrice5);
            price6 = findViewById(R.id.editPrice6);
            price7 = findViewById(R.id.editPrice7);
            price8 = findViewById(R.id.editPrice8);
            price9 = findViewById(R.id.editPrice9);
            price10 = findViewById(R.id.editPrice10);
            price11 = findViewById(R.id.editPrice11);
            price12 = findViewById(R.id.editPrice12);
            price13 = findViewById(R.id.editPrice13);
            price14 = findViewById(R.id.editPrice14);
            // Set only after every field lookup succeeds; a failure before this line leaves it
            // unset.
            hasExtraFields = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc189", e);
        }
        // Runs even when the lookups above failed, after the error is logged.
        super.startSetting();
    }

    @Override
    public final int bindFields(ArbDbStatement sqlite3_stmt, int pos) {
        try {
            sqlite3_stmt.bindDouble(++pos, price0.getDouble());
            sqlite3_stmt.bindDouble(++pos, price1.getDouble());
            sqlite3_stmt.bindDouble(++pos, price2.getDouble());
            sqlite3_stmt.bindDouble(++pos, price3.getDouble());
            sqlite3_stmt.bindDouble(++pos, price4.getDouble());
            sqlite3_stmt.bindDouble(++pos, price5.getDouble());
            sqlite3_stmt.bindDouble(++pos, price6.getDouble());
            sqlite3_stmt.bindDouble(++pos, price7.getDouble());
            sqlite3_stmt.bindDouble(++pos, price8.getDouble());
            sqlite3_stmt.bindDouble(++pos, price9.getDouble());
            sqlite3_stmt.bindDouble(++pos, price10.getDouble());
            sqlite3_stmt.bindDouble(++pos, price11.getDouble());
            sqlite3_stmt.bindDouble(++pos, price12.getDouble());
            sqlite3_stmt.bindDouble(++pos, price13.getDouble());
            sqlite3_stmt.bindDouble(++pos, price14.getDouble());

        } catch (Exception e) {
            ArbGlobal.addError("Acc582", e);
        }
        return pos;
    }

    @Override
    public final void clearFields(boolean cleanLast) {
        // The base clear always receives true, whatever cleanLast holds.
        super.clearFields(true);
        try {
            // Fields are emptied rather than set to zero.
            price0.setText("");
            price1.setText("");
            price2.setText("");
            price3.setText("");
            price4.setText("");
            price5.setText("");
            price6.setText("");
            price7.setText("");
            price8.setText("");
            price9.setText("");
            price10.setText("");
            price11.setText("");
            price12.setText("");
            price13.setText("");
            price14.setText("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) {
        try {
            // Loading goes through setPrice, while bindFields reads the values back with
            // getDouble.
            price0.setPrice(cursor.getDouble("Price0"));
            price1.setPrice(cursor.getDouble("Price1"));
            price2.setPrice(cursor.getDouble("Price2"));
            price3.setPrice(cursor.getDouble("Price3"));
            price4.setPrice(cursor.getDouble("Price4"));
            price5.setPrice(cursor.getDouble("Price5"));
            price6.setPrice(cursor.getDouble("Price6"));
            price7.setPrice(cursor.getDouble("Price7"));
            price8.setPrice(cursor.getDouble("Price8"));
            price9.setPrice(cursor.getDouble("Price9"));
            price10.setPrice(cursor.getDouble("Price10"));
            price11.setPrice(cursor.getDouble("Price11"));
            price12.setPrice(cursor.getDouble("Price12"));
            price13.setPrice(cursor.getDouble("Price13"));
            price14.setPrice(cursor.getDouble("Price14"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1056",e);
        }
    }

    @Override
    public final void initContent() {
        setContentView(R.layout.card_prices);
        startSetting();
    }

    @Override
    public final void addFields() {
        addField("Price0", 5);
        addField("Price1", 5);
        addField("Price2", 5);
        addField("Price3", 5);
        addField("Price4", 5);
        addField("Price5", 5);
        addField("Price6", 5);
        addField("Price7", 5);
        addField("Price8", 5);
        addField("Price9", 5);
        addField("Price10", 5);
        addField("Price11", 5);
        addField("Price12", 5);
        addField("Price13", 5);
        addField("Price14", 5);
    }
}
