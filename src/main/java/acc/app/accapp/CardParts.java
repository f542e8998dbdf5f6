/*
 * Edits a row of the Parts table: a parent part, a printer, a default branch and three flags, on
 * top of the base edit form. startSetting wires the pickers and checkboxes, registers one relation
 * to Materials and hooks a button that opens ChartParts. The base class calls clearCard,
 * loadFields, addFields and bindFields, which share one column order. validateCard rejects a part
 * chosen as its own parent before deferring to the base checks.
 */
package acc.app.accapp;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.DbRelations;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardParts extends BaseEditActivity
{
    public PartsEdit parentPartsEdit;
    public BranchsEdit branchEdit;
    public PrintersEdit printersEdit;
    public CheckBox isMasterCheck, isWithoutPrintCheck, isOrderScreenCheck;
    @Override
    public final void initLayout() {
        setContentView(R.layout.card_parts);
        startSetting();
    }
    @Override
    public final void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_parts));
            tableName = "Parts";
            showForm("card_parts", false, false);
            // One relation slot is allocated and filled at index 0, so any further setRelation
            // call needs a larger array.
            relations = new DbRelations.TableRelation[1];
            setRelation(0, "Materials");

            printersEdit = (PrintersEdit) findViewById(R.id.editPrinters);
            printersEdit.labelText = (TextView) findViewById(R.id.textPrinters);
            printersEdit.initPrintersEdit(this);

            branchEdit = (BranchsEdit) findViewById(R.id.editBranchDef);
            branchEdit.labelText = (TextView) findViewById(R.id.textBranchDef);
            branchEdit.loadBranches(this);

            parentPartsEdit = (PartsEdit) findViewById(R.id.editParent);
            parentPartsEdit.setupPartList(this);

            isMasterCheck = (CheckBox) findViewById(R.id.checkIsMaster);
            isWithoutPrintCheck = (CheckBox) findViewById(R.id.checkIsWithoutPrint);
            isOrderScreenCheck = (CheckBox) findViewById(R.id.checkIsOrderScreen);

            ArbDbButton chartPartsB = (ArbDbButton) findViewById(R.id.buttonChartParts);
            chartPartsB.setOnClickListener(new OpenChartListener());
            isPrepared = true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc189", ex);
        }
        super.startSetting();
    }
    @Override
    public final void clearCard(boolean dControl) {
        super.clearCard(true);
        try {
            parentPartsEdit.clear();
            printersEdit.clear();
            branchEdit.clear();
            // A new part starts as master, so a save that leaves the box untouched stores IsMaster
            // as true.
            isMasterCheck.setChecked(true);
            isWithoutPrintCheck.setChecked(false);
            isOrderScreenCheck.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }
    @Override
    public final void loadFields(ArbDbCursor rowCursor) {
        try {
            parentPartsEdit.setGUID(rowCursor.getGuid("ParentGUID"));
            printersEdit.setGUID(rowCursor.getGuid("PrinterGUID"));
            branchEdit.setGUID(rowCursor.getGuid("BranchGUID"));
            isMasterCheck.setChecked(rowCursor.getBool("IsMaster"));
            isWithoutPrintCheck.setChecked(rowCursor.getBool("IsWithoutPrint"));
            isOrderScreenCheck.setChecked(rowCursor.getBool("IsOrderScreen"));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1046", ex);
        }
    }
    @Override
    public final void addFields() {
        // Columns are listed in the order bindFields binds them: three GUIDs, then three booleans.
        // A new column has to go at the matching position in both methods.
        addField("ParentGUID", 7);
        addField("PrinterGUID", 7);
        addField("BranchGUID", 7);
        addField("IsMaster", 6);
        addField("IsWithoutPrint", 6);
        addField("IsOrderScreen", 6);
    }
    @Override
    public final int bindFields(ArbDbStatement stat, int StartPos) {
        int pos = StartPos;
        try {
            // With StartPos n, the GUIDs take n+1 to n+3 and the flags n+4 to n+6, and n+6 is
            // returned. If a bind throws part way, the smaller index reached so far is returned
            // instead.
            stat.bindGuid(++pos, parentPartsEdit.getGUID());
            stat.bindGuid(++pos, printersEdit.getGUID());
            stat.bindGuid(++pos, branchEdit.getGUID());
            stat.bindBool(++pos, isMasterCheck.isChecked());
            stat.bindBool(++pos, isWithoutPrintCheck.isChecked());
            stat.bindBool(++pos, isOrderScreenCheck.isChecked());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc587", ex);
        }
        return pos;
    }
    @Override
    public final boolean validateCard() {
        try {
            // A part cannot be its own parent
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentPartsEdit.getGUID().equals(currentGuid)) {
                AppContext.showMessage(R.string.meg_please_check_main_record);
                return false;
            } else {
                return super.validateCard();
            }
        } catch (Exception ex) {
            // Any exception during validation is logged and treated as a failed check by returning
            // false.
            ArbGlobal.addError("Acc853", ex);
            return false;
        }
    }
    /**
     * Opens the ChartParts screen as a new activity, without putting any data in the intent.
     */
    public final class OpenChartListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(CardParts.this, ChartParts.class);
            startActivity(intent);
        }
    }
}
