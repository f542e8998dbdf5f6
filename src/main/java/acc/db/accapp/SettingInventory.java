/*
 * Inventory options screen. Four checkboxes and two bill-pattern pickers map one to one onto
 * inherited settings fields. loadSettings pushes those fields into the controls, and
 * onSettingsReady reads them back. Both pattern pickers load their lists before loadSettings
 * selects a GUID in them. When AccountUtils.billingMode is 7, the hasNextOut and hasNextIn views
 * are hidden.
 */
package acc.db.accapp;

import acc.db.acclib.BillsPatternsEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingInventory extends AccountSelection {

    public CheckBox firstCheck;
    public CheckBox secondCheck;
    public CheckBox thirdCheck;
    public CheckBox fourthCheck;

    /**
     * firstPatternEdit holds patternsStoreIn and secondPatternEdit holds patternsStoreOut.
     */
    public BillsPatternsEdit firstPatternEdit;
    public BillsPatternsEdit secondPatternEdit;

    /**
     * activity methods
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_inventory);

        try {
            ImageView imgBack = (ImageView) findViewById(R.id.imageHeaderButton);
            imgBack.setOnClickListener(new ActionClickListener(this, 2));

            TextView txtHeader = (TextView) findViewById(R.id.textHeader);
            txtHeader.setText(R.string.Item_Inventory);
            txtHeader.setOnClickListener(new NavClickListener(5));
            txtHeader.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();

            firstCheck = (CheckBox) findViewById(R.id.firstCheck);
            secondCheck = (CheckBox) findViewById(R.id.secondCheck);
            thirdCheck = (CheckBox) findViewById(R.id.thirdCheck);
            fourthCheck = (CheckBox) findViewById(R.id.fourthCheck);

            firstPatternEdit = (BillsPatternsEdit) findViewById(R.id.billPatternEdit);
            // The pattern list must be loaded before setGUID in loadSettings selects an entry from
            // it.
            firstPatternEdit.loadBillPatterns(this);

            secondPatternEdit = (BillsPatternsEdit) findViewById(R.id.billPatternEdit2);
            secondPatternEdit.loadBillPatterns(this);

            // Only billingMode 7 hides these two views. Every other mode leaves them as the layout
            // declares.
            if (AccountUtils.billingMode == 7) {

                View next1 = findViewById(R.id.hasNextOut);
                next1.setVisibility(View.GONE);

                View next2 = findViewById(R.id.hasNextIn);
                next2.setVisibility(View.GONE);
            }

            // Called last, after every checkbox and pattern picker has been found and loaded.
            loadSettings();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }



    @Override
    public final void onSettingsReady() {
        try {
            // The checkboxes map in order to isShowManualInventory, isIncludePosInventory,
            // isInvisibleInventory and isEmptyMaterialsInventory.
            isShowManualInventory = firstCheck.isChecked();
            isIncludePosInventory = secondCheck.isChecked();
            isInvisibleInventory = thirdCheck.isChecked();
            isEmptyMaterialsInventory = fourthCheck.isChecked();
            patternsStoreIn = firstPatternEdit.getGUID();
            patternsStoreOut = secondPatternEdit.getGUID();

        } catch (Exception ex) {
            // Fields assigned before a failing read keep their new values, so a failure can leave
            // the settings partly updated.
            ArbGlobal.addError("Acc330", ex);
        }
    }


    public final void loadSettings() {
        // This is the exact mirror of onSettingsReady: the same fields paired with the same
        // controls.
        firstCheck.setChecked(isShowManualInventory);
        secondCheck.setChecked(isIncludePosInventory);
        thirdCheck.setChecked(isInvisibleInventory);
        fourthCheck.setChecked(isEmptyMaterialsInventory);

        firstPatternEdit.setGUID(patternsStoreIn);
        secondPatternEdit.setGUID(patternsStoreOut);
    }
}
