/*
 * Edit card for a tree of Addy rows. Each row stores a parent row's GUID and a branch GUID, picked
 * through two lookup editors. The base activity drives the card: setCardLayout inflates the layout
 * and runs startSetting, and addFields and bindFields list the two columns in the same order.
 * loadFields fills the editors from a cursor row and clearFields empties them. checkBeforeSave
 * blocks a save whose parent is the record itself before deferring to the base check.
 */
package acc.app.accapp;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.BranchsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.BaseEditActivity;

public class CardAddy extends BaseEditActivity {

    public AddyEdit addyEdit;
    public BranchsEdit branchEdit;

    @Override
    public final void setCardLayout() {
        // The layout is set first because startSetting looks up its views.
        setContentView(R.layout.card_addy);
        startSetting();
    }

    @Override
    public final void addFields() {
        try {
            addField("ParentGUID", 7);
            addField("BranchGUID", 7);
        } catch (Exception e) {
            ArbGlobal.addError("Acc540", e);
        }
    }

    @Override
    public final void startSetting() {
        try {

            TextView title = findViewById(R.id.textTitle);
            title.setText(getLang(R.string.card_regions));

            TABLE_NAME = "Addy";

            initCard("card_address", false, false);
            isCodeVisible = false;
            isNameVisible = false;
            isTree = true;

            addyEdit = findViewById(R.id.editParent);
            addyEdit.loadRegions(this);

            branchEdit = findViewById(R.id.editBranchDef);
            branchEdit.nameText = (TextView) findViewById(R.id.textBranchDef);
            branchEdit.loadBranches(this);

            // Set only when every step above succeeded; the base setup below still runs after a
            // logged failure.
            isSettingDone = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1061", e);
        }

        super.startSetting();
    }

    @Override
    public final int bindFields(ArbDbStatement statement, int index) {
        try {
            // index is the last position already bound and each column takes the next one, so an
            // index of 3 binds positions 4 and 5 and returns 5.
            index++;
            statement.bindGuid(index, addyEdit.getGUID());
            index++;
            statement.bindGuid(index, branchEdit.getGUID());
        } catch (Exception e) {
            ArbGlobal.addError("Acc578", e);
        }
        return index;
    }

    @Override
    public final void loadFields(ArbDbCursor c) {
        try {
            addyEdit.setGUID(c.getGuid("ParentGUID"));
            branchEdit.setGUID(c.getGuid("BranchGUID"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1041", e);
        }
    }

    @Override
    public final void clearFields(boolean exceptionDefaultGUID) {
        super.clearFields(true);
        try {
            addyEdit.clearValue();
            branchEdit.clearValue();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final boolean checkBeforeSave() {
        try {
            // a region cannot be its own parent
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    addyEdit.getGUID().equals(currentGuid)) {
                showMes(R.string.meg_check_group);
                return false;
            } else
                return super.checkBeforeSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc847", e);
        }
        // Reached only after an exception, so a failing check also blocks the save.
        return false;
    }
}
