/*
 * HR part card screen on the HrParts table, using only the parent's standard fields with its own
 * title and permission key.
 */
package acc.db.accapp;

public class CardHrParts extends EditableRecordActivity {
    @Override
    public final void startSetting() {
        titleText = AppContext.getLang(R.string.hrPart);
        tableName = "HrParts";
        loadPermissions("card_parts_hr", false, false);

        // تنفيذ تعيين عناصر الشاشة الأب
        super.startSetting();
    }

    @Override
    public final void initLayout() {
        // لاتمكين الصور والألوان والترتيب
        hasPhoto = false;
        hasColor = false;
        hasOrdColumn = false;

        super.initLayout();
    }
}
