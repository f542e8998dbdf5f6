/*
 * Plain record screen for the SalarySystems table: photo, color and the ordering column are turned
 * off before the base layout is built.
 */
package acc.db.accapp;

public class CardSalarySystem extends EditableRecordActivity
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
        this.titleText = AppContext.getLang(R.string.card_salary_system_Tittle);
        this.tableName = "SalarySystems";
        this.loadPermissions("card_salary_system", false, false);
        super.startSetting();
    }

}
