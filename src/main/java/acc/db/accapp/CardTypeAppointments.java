package acc.db.accapp;

/**
 * Card screen for appointment types. It only sets the table and layout, with allowEmpty on and no
 * fields of its own.
 */
public class CardTypeAppointments extends EditableRecordActivity
{

    @Override
    public final void startSetting()
    {        
        this.titleText = this.getLang(R.string.appointments_types);
        tableName = "TypeApp";
        loadLayout("card_type_appointments", false, false);
        allowEmpty = true;
        hasLayout = true;
        super.startSetting();
    }    
}
