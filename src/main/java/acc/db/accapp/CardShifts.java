/*
 * Plain record screen for the Shifts table: photo, color and the ordering column are turned off
 * before the base layout runs.
 */
package acc.db.accapp;

public class CardShifts extends EditableRecordActivity
{
    @Override
    public final void initLayout()
    {
        this.hasPhoto = false;
        this.hasColor = false;
        this.hasOrdColumn = false;
        super.initLayout();
    }

    @Override
    public final void startSetting()
    {
        this.titleText = AppContext.getLang(R.string.card_work_shift_Title);
        this.tableName = "Shifts";
        this.loadPermissions("card_work_shift", false, false);
        super.startSetting();
    }

}
