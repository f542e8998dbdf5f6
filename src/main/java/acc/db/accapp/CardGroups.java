/*
 * Material group card screen on the Groups table. It adds a parent group, three visibility check
 * boxes and a button to the group's materials. It hides the payment, cash-type and contact rows
 * depending on account settings, billing mode and print mode. nextBindIndex writes the four extra
 * columns from beforeLayout in the same order, and saving refuses a group chosen as its own
 * parent.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardGroups extends EditableRecordActivity {

    @Override
    public final void startSetting() {
        titleText = AppContext.getLang(R.string.materialGroups);
        tableName = "Groups";
        boolean accountEnabled = false;
        loadPermissions("card_groups", false, false);
        // منح الشاشة صلاحية إدارة الصور والألوان والترتيب
        hasPhoto = true;
        hasColor = true;
        hasOrdColumn = true;
        // Materials, and Groups through its ParentGUID column, are registered as linked tables of
        // this screen.
        addLinkedTable("Materials");
        addLinkedTable("Groups", "ParentGUID");
        groupsEdit = findViewById(R.id.parentEdit);
        groupsEdit.applyFilter(this, false);
        isWebCheck = findViewById(R.id.isWebCheck);
        isViewPosCheck = findViewById(R.id.isViewPosCheck);
        isViewWaitersCheck = findViewById(R.id.isViewWaitersCheck);
        // إظهار أزرار الإستعراض
        findViewById(R.id.navigationLayout).setVisibility(View.VISIBLE);
        // زر منتجات المجموعة الحالية
        Button button = findViewById(R.id.btnViewMaterials);
        button.setOnClickListener(new ViewClickHandler(this, 12));
        findViewById(R.id.mainGroupLayoutLine).setVisibility(View.GONE);
        // The payment and cash-type rows stay visible only when accounts are enabled and the
        // billing mode is 1, 11 or 7. The cash-type row is also hidden whenever print mode is not
        // single, so it needs both conditions to show.
        if (SettingsStore.isAccountEnabled) {
            if (
                    AccountUtils.billingMode == 1
                    || AccountUtils.billingMode == 11
                    || AccountUtils.billingMode == 7) {
                accountEnabled = true;
            }
        }
        if (!accountEnabled) {
            findViewById(R.id.paymentStatusLine).setVisibility(View.GONE);
            findViewById(R.id.cashTypeLine).setVisibility(View.GONE);
        }
        if (!SettingsStore.isPrintModeSingle()) {
            findViewById(R.id.cashTypeLine).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 14) {
            findViewById(R.id.contactLayoutLine).setVisibility(View.GONE);
        }
        // تفعيل حقول إضافية
        pendingLoad = true;


        // تنفيذ تعيين عناصر الشاشة الأب
        super.startSetting();
    }

    @Override
    public final void beforeLayout() {
        addExtraField("ParentGUID");
        addExtraField("IsWeb");
        addExtraField("IsViewPos");
        addExtraField("IsViewWaiters");
    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_card_groups);
        startSetting();
    }

    public GroupsEdit groupsEdit;

    public CheckBox isWebCheck, isViewPosCheck, isViewWaitersCheck;


    @Override
    public final void readExtraFields(ArbDbCursor dsQuery) {
        // قراءة مجموعة الأب
        groupsEdit.setGUID(dsQuery.getGuid("ParentGUID"));
        // حقول التفقد الأخرى
        isWebCheck.setChecked(dsQuery.getBool("IsWeb"));
        isViewPosCheck.setChecked(dsQuery.getBool("IsViewPos"));
        isViewWaitersCheck.setChecked(dsQuery.getBool("IsViewWaiters"));
    }

    @Override
    public final void resetFields(boolean refreshRecCount) {
        super.resetFields(true);
        try {
            groupsEdit.clear();
            // تفقدات
            isWebCheck.setChecked(true);
            isViewPosCheck.setChecked(true);
            isViewWaitersCheck.setChecked(true);
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int varCounter) {
        // the bind helpers return baseIndex plus the given offset
        int baseIndex = varCounter;
        // With varCounter entering as 10, ParentGUID goes to 11 and IsWeb is written at 12, the
        // helper returning 13 (baseIndex plus 3). IsViewPos returns 14, and IsViewWaiters is bound
        // at 14, which is returned as the last index used.
        varCounter++;
        // ParentGUID
        stmt.bindGuid(varCounter, groupsEdit.getGUID());
        varCounter++;
        // IsWeb أعمدة التفقد
        varCounter = TextBuilder.bindBool(isWebCheck, stmt, varCounter, baseIndex, 3);
        // IsViewPos
        varCounter = TextBuilder.bindBool(isViewPosCheck, stmt, varCounter, baseIndex, 4);
        // IsViewWaiters
        stmt.bindBool(varCounter, isViewWaitersCheck.isChecked());
        return varCounter;
    }

    @Override
    public final boolean validateForSave() {
        try {
            // رفض حفظ مجموعة Parent == Current
            boolean isRecursive = !currentGuid.equals("00000000-0000-0000-0000-000000000000");
            isRecursive = isRecursive && groupsEdit.getGUID().equals(currentGuid);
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
}
