/*
 * Parts card screen on the Parts table. Each part carries a parent part, a printer, a branch and
 * three flags, and the screen has a button wired to a click action. nextBindIndex binds the extra
 * columns from beforeLayout in the same order, and readExtraFields reads them back. Saving refuses
 * a part chosen as its own parent.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PrintersEdit;

import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardParts extends EditableRecordActivity {
    @Override
    public final void startSetting() {
        titleText = getLang(R.string.parts);
        tableName = "Parts";
        loadPermissions("card_parts",false,false);
        addLinkedTable("Materials");
        printersEdit = findViewById(R.id.printersEdit);
        printersEdit.labelView = findViewById(R.id.printerLabel);
        // The three lookups are prepared differently, each after its label view is attached:
        // printers through configure, branches through loadBranches, and the parent part through
        // applyFilter.
        printersEdit.configure(this);
        branchsEdit = findViewById(R.id.branchsEdit);
        branchsEdit.labelView = findViewById(R.id.branchLabel);
        branchsEdit.loadBranches(this);
        partsEdit = findViewById(R.id.parentEdit);
        partsEdit.applyFilter(this);
        // أعمدة الفروع
        isMasterCheck = findViewById(R.id.isMasterCheck);
        isWithoutPrintCheck = findViewById(R.id.isWithoutPrintCheck);
        isOrderScreenCheck = findViewById(R.id.isOrderScreenCheck);
        ArbDbButton btnViewMaterials = findViewById(R.id.btnMaterials);
        // The button opens the chart of parts (action 14).
        btnViewMaterials.setOnClickListener(new ViewClickHandler(this, 14));

        // تفعيل حقول إضافية
        pendingLoad = true;


        // تنفيذ تعيين عناصر الشاشة الأب
        super.startSetting();
    }

    @Override
    public final void beforeLayout(){
        addExtraField("ParentGUID");
        addExtraField("PrinterGUID");
        addExtraField("BranchGUID");
        addExtraField("IsMaster");
        addExtraField("IsWithoutPrint");
        addExtraField("IsOrderScreen");
    }
    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_card_parts);
        startSetting();
    }
    public PartsEdit partsEdit;
    public CheckBox isMasterCheck,isWithoutPrintCheck,isOrderScreenCheck;
    public PrintersEdit printersEdit;
    public BranchsEdit branchsEdit;

    @Override
    public final boolean validateForSave(){
        try {
            // رفض حفظ فرع Parent == Current
            boolean isRecursive = !currentGuid.equals("00000000-0000-0000-0000-000000000000");
            isRecursive = isRecursive && partsEdit.getGUID().equals(currentGuid);
            if (isRecursive) {
                AppContext.showMessage(R.string.updateRecursive);
                return false;
            }
            return super.validateForSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc853",e);
            return false;
        }
    }


    @Override
    public final int nextBindIndex(ArbDbStatement stmt,int varCounter){
        // the bind helpers return baseIndex plus the given offset
        int baseIndex = varCounter;
        // With varCounter entering as 10, ParentGUID, PrinterGUID and BranchGUID go to 11, 12 and
        // 13. IsMaster is written at 14 and the helper returns 15 (baseIndex plus 5), and
        // IsWithoutPrint returns 16. IsOrderScreen is bound at 16, which is returned as the last
        // index used.
        varCounter++;
        // ParentGUID
        stmt.bindGuid(varCounter,partsEdit.getGUID());
        varCounter++;
        // PrinterGUID
        stmt.bindGuid(varCounter,printersEdit.getGUID());
        varCounter++;
        // BranchGUID
        stmt.bindGuid(varCounter,branchsEdit.getGUID());
        varCounter++;
        // IsMaster
        varCounter= TextBuilder.bindBool(isMasterCheck,stmt,varCounter,baseIndex,5);
        // IsWithoutPrint
        varCounter= TextBuilder.bindBool(isWithoutPrintCheck,stmt,varCounter,baseIndex,6);
        // IsOrderScreen
        stmt.bindBool(varCounter,isOrderScreenCheck.isChecked());
        return varCounter;
    }
    @Override
    public final void resetFields(boolean refreshRecCount) {
        // The parent reset always receives true, whatever refreshRecCount the caller passed.
        super.resetFields(true);
        try {
            partsEdit.clear();
            printersEdit.clear();
            branchsEdit.clear();
            // تفقدات
            isMasterCheck.setChecked(true);
            isWithoutPrintCheck.setChecked(false);
            isOrderScreenCheck.setChecked(false);
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final void readExtraFields(ArbDbCursor dsQuery){
        // قراءة مجموعة الأب
        partsEdit.setGUID(dsQuery.getGuid("ParentGUID"));
        // قراءة الطابعة
        printersEdit.setGUID(dsQuery.getGuid("PrinterGUID"));
        // قراءة الفرع
        branchsEdit.setGUID(dsQuery.getGuid("BranchGUID"));
        // حقول التفقد الأخرى
        isMasterCheck.setChecked(dsQuery.getBool("IsMaster"));
        isWithoutPrintCheck.setChecked(dsQuery.getBool("IsWithoutPrint"));
        isOrderScreenCheck.setChecked(dsQuery.getBool("IsOrderScreen"));
    }
}
