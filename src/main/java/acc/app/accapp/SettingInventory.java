/*
 * Edits inventory-settlement settings: a checkbox for showing manual inventory and two
 * bill-pattern pickers for store-in and store-out. onCreate fills each pattern picker's list, then
 * selects the stored GUIDs from inherited setting fields. saveSettings copies the checkbox state
 * and the selected GUIDs back. When SqlUtils.businessType is 7 the two pattern rows are hidden,
 * but their values are still loaded and saved.
 */
package acc.app.accapp;

import a.SqlUtils;

import acc.app.acclib.BillsPatternsEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class SettingInventory extends BaseSettingActivity {

    public CheckBox showManualInventory;
    public BillsPatternsEdit patternsStoreIn;
    public BillsPatternsEdit patternsStoreOut;

    @Override
    public final void onCreate(Bundle savedInstanzeState){
        super.onCreate(savedInstanzeState);
        setContentView(R.layout.setting_inventory);

        try {

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.inventory_settlement);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            showManualInventory = findViewById(R.id.checkShowManualInventory);
            patternsStoreIn = findViewById(R.id.editPatternsStoreIn);
            // Each picker loads its pattern list here, before setGUID selects the stored pattern
            // below.
            patternsStoreIn.loadBillsPatterns(this);
            patternsStoreOut = findViewById(R.id.editPatternsStoreOut);
            patternsStoreOut.loadBillsPatterns(this);

            if (SqlUtils.businessType == 7) {
                findViewById(R.id.layoutPatternsStoreIn).setVisibility(View.GONE);
                findViewById(R.id.layoutPatternsStoreOut).setVisibility(View.GONE);
            }

            showManualInventory.setChecked(showManualInventoryValue);
            patternsStoreIn.setGUID(patternsStoreInGuid);
            patternsStoreOut.setGUID(patternsStoreOutGuid);

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void saveSettings(){
        try {
            showManualInventoryValue = showManualInventory.isChecked();
            patternsStoreInGuid = patternsStoreIn.getGUID();
            patternsStoreOutGuid = patternsStoreOut.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

}
