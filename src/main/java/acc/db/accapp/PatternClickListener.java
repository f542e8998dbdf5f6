/*
 * Acts on one button of the assemble pattern card, picked by type. Types 0 and 1 open
 * CardBillsPatterns for the card's input or output pattern GUID. Any other type writes the card's
 * fields to the database in three updates. The first updates the AssemblePatterns row itself. The
 * other two update the BillsPatterns rows it points to through PatternsInGUID and PatternsOutGUID,
 * both with the same price choices and flags.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

// Pattern click listener
// Handles navigation and update actions for assemble patterns
public final class PatternClickListener implements View.OnClickListener {

    public final int type;
    public final CardAssemblePatterns card;

    // Constructor
    public PatternClickListener(CardAssemblePatterns card, int type) {
        this.type = type;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        CardAssemblePatterns card;
        ArbDbStatement query;
        int priceType;
        int costPriceType;
        switch (type) {
            case 0:
                card = this.card;
                try {
                    // The card serves as the Intent's context, and the GUID extra carries
                    // patternsInGuid; type 1 sends patternsOutGuid instead.
                    intent = new Intent(card, CardBillsPatterns.class);
                    intent.putExtra("GUID", card.patternsInGuid);
                    card.startActivity(intent);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc643", ex);
                }
                break;
            case 1:

                card = this.card;
                try {
                    intent = new Intent(card, CardBillsPatterns.class);
                    intent.putExtra("GUID", card.patternsOutGuid);
                    card.startActivity(intent);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc643", ex);
                }
                break;
            default:

                card = this.card;
                try {
                    // The integer saved is the spinner position, so reordering the spinner items
                    // changes what gets stored in DefPrice and DefCostPrice.
                    priceType = card.priceSpinner.getIndex();
                    costPriceType = card.costSpinner.getIndex();

                    query = AppContext.getDb().compileStatement(
                            " update AssemblePatterns set  Name = ?, LatinName = ?, IsView = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
                    // Bind indexes start at 1 and follow the order of the ? marks in the SQL
                    // above.
                    query.bindStr(1, card.inNameEdit.getStr());
                    query.bindStr(2, card.outNameEdit.getStr());
                    query.bindBool(3, card.viewCheck.isChecked());
                    query.bindDateTime(4, AppContext.getDateTimeNow());
                    query.bindGuid(5, AppContext.userGuid);
                    query.bindGuid(6, card.patternGuid);
                    query.executeUpdate();

                    // The final bound parameter is matched against AssemblePatterns.GUID in the
                    // subquery: the pattern of this card.
                    query = AppContext.getDb().compileStatement(
                            " update BillsPatterns set  Name = ?, LatinName = ?, DefPrice = ?, DefCostPrice = ?, IsUnity = ?, IsPrice = ?, IsView = ?, ModifiedDate = ?, UserGUID = ?  where GUID in (select PatternsInGUID from AssemblePatterns where GUID = ?) ");
                    // getNewName's second argument is true here for the input pattern and false in
                    // the next update for the output one. Its third argument is false for Name and
                    // true for LatinName.
                    query.bindStr(1, CardAssemblePatterns.getNewName(card, true, false));
                    query.bindStr(2, CardAssemblePatterns.getNewName(card, true, true));
                    query.bindInt(3, priceType);
                    query.bindInt(4, costPriceType);
                    query.bindBool(5, card.unityCheck.isChecked());
                    query.bindBool(6, card.priceCheck.isChecked());
                    query.bindBool(7, card.viewCheck.isChecked());
                    query.bindDateTime(8, AppContext.getDateTimeNow());
                    query.bindGuid(9, AppContext.userGuid);
                    query.bindGuid(10, card.patternGuid);
                    query.executeUpdate();

                    query = AppContext.getDb().compileStatement(
                            " update BillsPatterns set  Name = ?, LatinName = ?, DefPrice = ?, DefCostPrice = ?, IsUnity = ?, IsPrice = ?, IsView = ?, ModifiedDate = ?, UserGUID = ?  where GUID in (select PatternsOutGUID from AssemblePatterns where GUID = ?) ");
                    query.bindStr(1, CardAssemblePatterns.getNewName(card, false, false));
                    query.bindStr(2, CardAssemblePatterns.getNewName(card, false, true));
                    query.bindInt(3, priceType);
                    query.bindInt(4, costPriceType);
                    query.bindBool(5, card.unityCheck.isChecked());
                    query.bindBool(6, card.priceCheck.isChecked());
                    query.bindBool(7, card.viewCheck.isChecked());
                    query.bindDateTime(8, AppContext.getDateTimeNow());
                    query.bindGuid(9, AppContext.userGuid);
                    query.bindGuid(10, card.patternGuid);
                    query.executeUpdate();

                    // The message appears only after all three updates run. An exception from any
                    // of them skips the steps after it and is logged as DB239.
                    card.showMes(R.string.pattern_updated);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB239", ex);
                }
                break;
        }
    }
}
