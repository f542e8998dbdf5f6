/*
 * Binds the edit box to an activity and reloads its contents each time an activity is assigned
 * through setSource.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import d.ArbBaseEdit;

public class TimeEdit extends ArbBaseEdit {
    public TimeEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setSource(AccBaseActivity source) {
        this.source = source;
        reload();
    }
}
