/*
 * Routes a compound button's checked-state change to one of two actions, chosen by the mode given
 * at construction: modes 0 to 2 refresh the parent account on a customer card, and any other mode
 * confirms that settings were saved. The new checked state itself is never read.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

/** Compound-button listeners; mode selects the action */
    public final class CheckChangeHandler implements android.widget.CompoundButton.OnCheckedChangeListener {
        public final int mode;
        public final BaseActivity2 owner;

        public CheckChangeHandler(BaseActivity2 owner, int mode) {
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (mode) {
                case 0:
                    CardCustomers.updateParentAccount((CardCustomers) owner);
                    break;
                case 1:
                    CardCustomers.updateParentAccount((CardCustomers) owner);
                    break;
                case 2:
                    CardCustomers.updateParentAccount((CardCustomers) owner);
                    break;
                default:
                    // Throws ClassCastException unless the owner is an AccountSelection; the
                    // settings-saved message then shows on every toggle, checked or not.
                    AccountSelection save = (AccountSelection) owner;
                    save.getClass();
                    AppContext.showMessage(R.string.settings_saved);
                    break;
            }
        }
    }
