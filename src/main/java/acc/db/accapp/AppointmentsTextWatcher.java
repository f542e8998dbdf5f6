/*
 * Reloads the appointment list after each edit of a watched text field. Only afterTextChanged does
 * any work, and it calls loadAppointments on the shared Appointments instance.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class AppointmentsTextWatcher implements TextWatcher {
    public final int mode;
    public final Appointments appointments;

    public AppointmentsTextWatcher(Appointments appointments, int mode) {
        this.mode = mode;
        this.appointments = appointments;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Every mode value, including values other than 0 and 1, leads to the same reload, so mode
        // does not change behaviour here.
        switch (mode) {
        case 0:
            appointments.loadAppointments();
            break;
        case 1:
            appointments.loadAppointments();
            break;
        default:
            appointments.loadAppointments();
            break;
        }
    }

}
