/*
 * Settings screen for the single AssemblePatterns row of the type passed in the intent, together
 * with the two BillsPatterns rows it links as its in and out patterns. onCreate reads that row
 * joined to its out pattern and fills the name, price, cost and check fields. It also stores the
 * row's GUID plus the in and out pattern GUIDs in fields. The In and Out buttons open
 * CardBillsPatterns on those stored GUIDs. The save button writes the edited values back to the
 * assemble row and to both bill pattern rows, naming each with buildDisplayName.
 */
package acc.app.accapp;

import common.AppConstants;

import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PriceSpinner;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;

public class CardAssemblePatterns extends AccBaseActivity {

    public ArbDBEditText nameEdit;
    public ArbDBEditText latinNameEdit;
    public PriceSpinner priceSpinner;
    public PriceCostSpinner costPriceSpinner;
    public CheckBox unityCheck;
    public CheckBox priceCheck;
    public CheckBox isViewCheck;
    /**
     * These three GUIDs keep their initial values when the query below finds no row of the
     * requested type.
     */
    public String patternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read from the intent's Type extra and used both for the title and to pick the row in the
     * query.
     */
    public int patternType = 0;
    public String inGuid = "00000000-0000-0000-0000-000000000000";
    public String outGuid = "00000000-0000-0000-0000-000000000000";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assemble_patterns);
        try {

            setLayoutColorAndLang();

            // Without extras getExtras() returns null, and the exception skips the rest of the
            // setup and is logged under Acc960.
            patternType = getIntent().getExtras().getInt("Type");

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());

            ImageView imageNew = (ImageView) findViewById(R.id.imageNew);
            imageNew.setOnClickListener(new SaveClickListener());
            imageNew.setImageResource(R.drawable.but_save);
            (findViewById(R.id.layoutNew)).setVisibility(View.VISIBLE);

            nameEdit = findViewById(R.id.editName);
            latinNameEdit = findViewById(R.id.editLatinName);

            priceSpinner = findViewById(R.id.spinnerDefPrice);
            priceSpinner.setupPrices(this, false);

            costPriceSpinner = findViewById(R.id.spinnerDefCostPrice);
            // A failure here is logged on its own so the remaining setup still runs.
            try {
                costPriceSpinner.setupCostPrices(this, null, AppConstants.costPriceNames);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            unityCheck = findViewById(R.id.checkUnity);
            priceCheck = findViewById(R.id.checkPrice);
            isViewCheck = findViewById(R.id.checkIsView);

            Button buttonIn = (Button) findViewById(R.id.buttontIn);
            buttonIn.setOnClickListener(new InClickListener());

            Button buttonOut = (Button) findViewById(R.id.buttontOut);
            buttonOut.setOnClickListener(new OutClickListener());

            // type 2 is the disassembly pattern
            int titleId = patternType == 2 ?
                    R.string.disassembly :
                    R.string.assembly;
            textTitle.setText(getLang(titleId));

            ArbDbCursor c = null;
            // The inner join takes the default price, cost price and the unity and price flags
            // from the out pattern only; a row without a matching out pattern is not found.
            String sqlQuery = "" +
                    " select AssemblePatterns.GUID, PatternsInGUID, PatternsOutGUID, " +
                    "AssemblePatterns.Name, AssemblePatterns.LatinName, AssemblePatterns.IsView, " +
                    "BillsPatterns.IsUnity, BillsPatterns.IsPrice, BillsPatterns.DefPrice, " +
                    "BillsPatterns.DefCostPrice " +
                    "from AssemblePatterns " +
                    "  inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
                    " where AssemblePatterns.Type = " + patternType;

            try {
                // patternType is an int, so concatenating it into the SQL only ever adds a number.
                c = AppContext.getDatabase().rawQuery(sqlQuery);
                // Only the first row is read; any further rows of the same type are ignored.
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    patternGuid = c.getGuid("GUID");
                    nameEdit.setStr(c.getStr("Name"));
                    latinNameEdit.setStr(c.getStr("LatinName"));

                    // Spinner positions come straight from the stored DefPrice and DefCostPrice
                    // numbers.
                    priceSpinner.setSelection(c.getInt("DefPrice"));
                    costPriceSpinner.setSelection(c.getInt("DefCostPrice"));

                    unityCheck.setChecked(c.getBool("IsUnity"));
                    priceCheck.setChecked(c.getBool("IsPrice"));
                    isViewCheck.setChecked(c.getBool("IsView"));

                    inGuid = c.getGuid("PatternsInGUID");
                    outGuid = c.getGuid("PatternsOutGUID");

                    // Button captions join the stored name with the localized In or Out text, not
                    // the Latin name.
                    String inText = c.getStr("Name") +
                            ":" +
                            getLang("In");
                    buttonIn.setText(inText);

                    String outText = c.getStr("Name") +
                            ":" +
                            getLang("Out");
                    buttonOut.setText(outText);
                }
            }
            finally {
                // Closing in finally releases the cursor even when reading a column throws.
                if (c != null) {
                    c.close();
                }
            }

            gravityTextView(R.id.layoutCards);

            ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) {
            ArbGlobal.addError("Acc960", e);
        }

    }


    /**
     * Opens the in pattern's own card; before a row is loaded this passes the initial inGuid.
     */
    public final class InClickListener implements View.OnClickListener {

        public void onClick(View view) {
            try {
                Intent intent = new Intent(CardAssemblePatterns.this, CardBillsPatterns.class);
                intent.putExtra("GUID", inGuid);
                startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }

    /**
     * Mirror of InClickListener using the stored out pattern GUID.
     */
    public final class OutClickListener implements View.OnClickListener {

        public void onClick(View view) {
            try {
                Intent intent = new Intent(CardAssemblePatterns.this, CardBillsPatterns.class);
                intent.putExtra("GUID", outGuid);
                startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }

    /**
     * Builds the name written to a linked bill pattern: the localized In or Out word, a colon and
     * the name, and for the Latin form a literal In: or Out: prefix on the Latin name. A Latin
     * name equal to the name is dropped, and with no Latin name left the localized form is used
     * for both. For example, name Kit and Latin name Set give In:Set when isIn and isLatin, while
     * a Latin name of Kit gives the localized In text followed by :Kit.
     */
    public static String buildDisplayName(CardAssemblePatterns screen,
                                          boolean isIn,
                                          boolean isLatin) {
        String name = screen.nameEdit.getStr();
        String latinName = screen.latinNameEdit.getStr();

        if (name.equals(latinName)) {
            latinName = "";
        }

        String displayName;
        if (isIn) {
            displayName = screen.getLang("In") + ":" + name;

            if (!latinName.equals("")) {
                latinName = "In:" + latinName;
            }
        }
        else {
            displayName = screen.getLang("Out") + ":" + name;

            if (!latinName.equals("")) {
                latinName = "Out:" + latinName;
            }
        }
        if (latinName.equals("")) {
            latinName = displayName;
        }
        return isLatin ? latinName : displayName;
    }

    public final class SaveClickListener implements View.OnClickListener {

        public void onClick(View view) {
            try {
                // Spinner indexes are read once and shared by both bill pattern updates.
                int defPriceType = priceSpinner.getIndex();
                int defCostPriceType = costPriceSpinner.getIndex();

                // The assemble row is updated by its own GUID loaded in onCreate; IsView is copied
                // to it and to both bill patterns.
                ArbDbStatement updateAssemblePatternsStatement = AppContext.getDatabase().compileStatement(
                        " update AssemblePatterns set " +
                                " Name = ?" +
                                ", LatinName = ?" +
                                ", IsView = ?" +
                                ", ModifiedDate = ?" +
                                ", UserGUID = ? " +
                                " where GUID = ? "
                );
                updateAssemblePatternsStatement.bindStr(1, nameEdit.getStr());
                updateAssemblePatternsStatement.bindStr(2, latinNameEdit.getStr());
                updateAssemblePatternsStatement.bindBool(3, isViewCheck.isChecked());
                // Each statement takes its own timestamp from getDateTimeNow, so the three rows
                // may differ slightly.
                updateAssemblePatternsStatement.bindDateTime(4, AppContext.getDateTimeNow());
                updateAssemblePatternsStatement.bindGuid(5, AppContext.userGuid);
                updateAssemblePatternsStatement.bindGuid(6, patternGuid);
                updateAssemblePatternsStatement.executeUpdate();

                // Targets the bill pattern whose GUID appears as PatternsInGUID of the
                // AssemblePatterns row matching parameter 10.
                ArbDbStatement updateInPatternsStatement = AppContext.getDatabase().compileStatement(
                        " update BillsPatterns set " +
                                " Name = ?" +
                                ", LatinName = ?" +
                                ", DefPrice = ?" +
                                ", DefCostPrice = ?" +
                                ", IsUnity = ?" +
                                ", IsPrice = ?" +
                                ", IsView = ?" +
                                ", ModifiedDate = ?" +
                                ", UserGUID = ? " +
                                " where GUID in (select PatternsInGUID from AssemblePatterns where GUID = ?) "
                );
                // Name and Latin name get the In forms from buildDisplayName, so renaming the
                // assemble pattern renames the bill pattern too.
                updateInPatternsStatement.bindStr(1,
                        buildDisplayName(CardAssemblePatterns.this, true, false));
                updateInPatternsStatement.bindStr(2,
                        buildDisplayName(CardAssemblePatterns.this, true, true));
                updateInPatternsStatement.bindInt(3, defPriceType);
                updateInPatternsStatement.bindInt(4, defCostPriceType);
                updateInPatternsStatement.bindBool(5, unityCheck.isChecked());
                updateInPatternsStatement.bindBool(6, priceCheck.isChecked());
                updateInPatternsStatement.bindBool(7, isViewCheck.isChecked());
                updateInPatternsStatement.bindDateTime(8, AppContext.getDateTimeNow());
                updateInPatternsStatement.bindGuid(9, AppContext.userGuid);
                updateInPatternsStatement.bindGuid(10, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
                updateInPatternsStatement.executeUpdate();

                // Same update as above for the out pattern, reached through PatternsOutGUID and
                // named with the Out forms.
                ArbDbStatement updateOutPatternsStatement = AppContext.getDatabase().compileStatement(
                        " update BillsPatterns set " +
                                " Name = ?" +
                                ", LatinName = ?" +
                                ", DefPrice = ?" +
                                ", DefCostPrice = ?" +
                                ", IsUnity = ?" +
                                ", IsPrice = ?" +
                                ", IsView = ?" +
                                ", ModifiedDate = ?" +
                                ", UserGUID = ? " +
                                " where GUID in (select PatternsOutGUID from AssemblePatterns where GUID = ?) "
                );
                updateOutPatternsStatement.bindStr(1,
                        buildDisplayName(CardAssemblePatterns.this, false, false));
                updateOutPatternsStatement.bindStr(2,
                        buildDisplayName(CardAssemblePatterns.this, false, true));
                updateOutPatternsStatement.bindInt(3, defPriceType);
                updateOutPatternsStatement.bindInt(4, defCostPriceType);
                updateOutPatternsStatement.bindBool(5, unityCheck.isChecked());
                updateOutPatternsStatement.bindBool(6, priceCheck.isChecked());
                updateOutPatternsStatement.bindBool(7, isViewCheck.isChecked());
                updateOutPatternsStatement.bindDateTime(8, AppContext.getDateTimeNow());
                updateOutPatternsStatement.bindGuid(9, AppContext.userGuid);
                updateOutPatternsStatement.bindGuid(10, "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
                updateOutPatternsStatement.executeUpdate();

                // Shown only when all three updates finish; an exception in any of them skips it
                // and is logged instead.
                showMes(R.string.meg_save_successfully);
            } catch (Exception e) {
                ArbGlobal.addError("DB239", e);
            }

        }
    }

}
