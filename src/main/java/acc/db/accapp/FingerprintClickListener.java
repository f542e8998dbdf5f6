/*
 * Handles the two buttons of ChangeFingerprint. Mode 0 clears the owner's macAddress and refreshes
 * its view. Any other mode saves macAddress into the current user's Users row, first checking that
 * no other user already holds the same non-empty Mac.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintClickListener implements
		View.OnClickListener {

	public final int mode;
	public final ChangeFingerprint owner;

	public FingerprintClickListener(ChangeFingerprint owner, int mode){
        this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(View p1) {
		switch (mode) {
			case 0: {
				ChangeFingerprint activeActivity = this.owner;
				activeActivity.macAddress = "";
				activeActivity.refreshView();
				return;
			}
            default: {
                ChangeFingerprint activeActivity = this.owner;
                String sql;
		        try {
		            // An empty macAddress skips the duplicate check, so clearing the value is
		            // always saved.
		            if (!activeActivity.macAddress.equals("")) {
		                sql = " GUID <> '" + String.valueOf(AppContext.userGuid).replace("'", "''") + "' and Mac = '" + activeActivity.macAddress.replace("'", "''") + "' ";
		                int number = AppContext.getDb().getCount("Users", sql);
		                // A count of one means another user already has this Mac, so the message
		                // is shown and nothing is written.
		                if (number == 1) {
		                    AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
		                    AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
		                    AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
		                    return;
		                }
		            }
		    	    sql = " update Users set  Mac = '" + activeActivity.macAddress.replace("'", "''") + "'  where GUID = '" + String.valueOf(AppContext.userGuid).replace("'", "''") + "' ";
		            AppContext.getDb().execSQL(sql);
		            AppContext.showMessage(R.string.meg_save_successfully);
		        } catch (Exception e) { ArbGlobal.addError("Acc643", e); }
            }
        }
	}
}
