package acc.db.accapp;

/**
 * Card screen for appointment types. It only sets the table and permissions, lets the name stay
 * empty, and has no fields of its own.
 */
public class CardTypeAppointments extends EditableRecordActivity
{

    @Override
    public final void startSetting()
    {        
        this.titleText = this.getLang(R.string.appointments_types);
        tableName = "TypeApp";
        loadPermissions("card_type_appointments", false, false);
        nameRequired = false;
        hasOrdColumn = true;
        super.startSetting();
    }    
}
