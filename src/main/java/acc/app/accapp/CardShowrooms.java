/*
 * Edits one Showrooms row whose only extra column, ParentGUID, points to a parent showroom chosen
 * in parentShowroom. startSetting registers a single relation to Tables and sets up the picker.
 * loadFields and bindFields move ParentGUID between the cursor and the picker. canSave stops a
 * saved record from naming itself as its own parent before running the base check.
 */
package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.db.arbdatabase.RecordCard.TableRelation;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardShowrooms extends BaseEditActivity {

    public ShowroomsEdit parentShowroom;

    @Override
    public final int bindFields(ArbDbStatement sqlite3_stmt, int pos) {
        try {

            // One bind, so the returned position is pos + 1 unless it throws.
            sqlite3_stmt.bindGuid(++pos, parentShowroom.getGUID());

        } catch (Exception e) {
            ArbGlobal.addError("Acc584",e);
        }
        return pos;
    }

    @Override
    public final void clearFields(boolean cleanLast) {
        // The base clear always receives true; the parent picker is reset afterwards.
        super.clearFields(true);
        try {
            parentShowroom.reset();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) {
        try {
            parentShowroom.setGUID(cursor.getGuid("ParentGUID"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1058",e);
        }
    }

    @Override
    public final void initContent() {
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public final boolean canSave() {
        try {
            // A saved showroom cannot be its own parent
            if (!recordGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (parentShowroom.getGUID().equals(recordGuid)) {
                    AppContext.showMessage(R.string.meg_please_check_main_record);
                    return false;
                }
            }
            return super.canSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc853", e);
        }
        return false;
    }


    @Override
    public final void addFields() {
        try {
            addField("ParentGUID", 7);
        } catch (Exception e) {
            ArbGlobal.addError("Acc540", e);
        }
    }

    @Override
    public final void startSetting() {
        try {
            // The title is passed through cardTitle rather than written into a TextView.
            cardTitle = getLang(R.string.card_showrooms);
            tableName = "Showrooms";
            // The array has room for exactly the one relation added at index 0, to Tables.
            relations = new TableRelation[1];
            addTableRelation(0, "Tables");
            setupCard("card_showrooms",false,false);
            checkRelations = true;
            isLatinNameVisible = true;

            parentShowroom = findViewById(R.id.editParent);
            parentShowroom.initShowroomsEdit(this);
            hasExtraFields = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc189", e);
        }
        super.startSetting();
    }
}
