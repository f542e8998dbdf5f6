/*
 * Job card screen on the Jobs table, using only the parent's standard fields with its own title
 * and permission key.
 */
package acc.db.accapp;

public class CardJobs extends EditableRecordActivity {
    @Override
    public final void startSetting() {
        titleText = AppContext.getLang(R.string.job);
        tableName = "Jobs";
        loadPermissions("card_jobs", false, false);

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
