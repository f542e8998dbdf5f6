package acc.app.accapp;

import android.content.DialogInterface;

/**
 * Cancel button of the tax report dialog.
 */
public final class TaxPrintCancelListener implements DialogInterface.OnClickListener {
	
	 /**
	  * Does nothing; the dialog closes itself when the button is pressed.
	  */
	 @Override
     public final void onClick(DialogInterface dialog, int whatButton) {
		}
}
