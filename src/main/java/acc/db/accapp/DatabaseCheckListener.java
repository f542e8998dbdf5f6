/*
 * Re-applies the enabled state of the recycling screen's fields whenever a linked check box
 * toggles. Every value of kind, the default branch included, makes the same updateFieldsEnabled
 * call, so the kind passed in does not change the outcome.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class DatabaseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final RecyclingDatabase database;

    public DatabaseCheckListener(RecyclingDatabase database, int kind) {
        this.kind = kind;
        this.database = database;
    }

    /**
     * isChecked is not passed on; the toggle only triggers the refresh.
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.kind) {

            case 0: {
                int index = RecyclingDatabase.ZERO;
                this.database.updateFieldsEnabled();
                return;
            }

            case 1: {
                int index = RecyclingDatabase.ZERO;
                this.database.updateFieldsEnabled();
                return;
            }

            default: {
                int index = RecyclingDatabase.ZERO;
                this.database.updateFieldsEnabled();
                return;
            }

        }
    }
}
