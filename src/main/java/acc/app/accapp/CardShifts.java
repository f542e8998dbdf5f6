/*
 * Edits Shifts rows using only the base card fields, with the title taken from a string resource.
 */
package acc.app.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardShifts extends BaseEditActivity {

    @Override
    public final void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(AppContext.
            getString(R.string.work_shift_card));
            tableName = "Shifts";
            setupCard("card_work_shift", false, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc011", e);
        }
        super.startSetting();
    }

    @Override
    public final void initContent() {
        // Hides the code and latin name and turns off relation checks before handing over to the
        // base initContent.
        isCodeVisible = false;
        isLatinNameVisible = false;
        checkRelations = false;
        super.initContent();
    }
}
