package acc.db.accapp;

import android.content.DialogInterface;

/** Exit-dialog button click listener; mode 0 quits, any other mode cancels */
    public final class ExitDialogClickListener implements android.content.DialogInterface.OnClickListener {
        /**
         * Zero calls quit on the owner; every other value, including negatives, calls
         * onUiReady (the screen's hook; empty in BaseActivity).
         */
        public final int mode;
        public final BaseActivity owner;

        public ExitDialogClickListener(BaseActivity owner, int mode) {
            this.mode = mode;
            this.owner = owner;
        }

        /**
         * The clicked button index is ignored; the same action runs for positive, negative or
         * neutral buttons.
         */
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (mode) {
                case 0:
                    owner.quit();
                    break;
                default:
                    owner.onUiReady();
                    break;
            }
        }
    
}
