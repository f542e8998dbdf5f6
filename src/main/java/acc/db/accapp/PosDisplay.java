/*
 * Full-screen display that shows a PosScreen using the price level picked by
 * SettingsStore.decimalDigits, resets indexRunActivity to 0 and saves settings only when it
 * changed, then hides the system UI; onDestroy dismisses the screen.
 */
package acc.db.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

public class PosDisplay extends FullscreenActivity {

	public PosScreen displayHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.pos_display);

			setLayoutColorAndLang();
			
			displayHelper = new PosScreen();
			// decimalDigits is used directly as an index into priceLevels, so it must lie within
			// that array's bounds or the display is not shown.
			displayHelper.show(this, null, AppConstants.priceLevels[SettingsStore.decimalDigits]);
			
			if (SettingsStore.indexRunActivity != 0)
			{
				SettingsStore.indexRunActivity = 0;
				SettingsStore.saveSettings();
			}
			
			hideSystemUi();

		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc690", ex);
		}

		
	}
	
	@Override
 	public void onDestroy() {
 		try
 		{
 			// If onCreate failed before displayHelper was set, there is nothing to
 			// dismiss.
 			if (displayHelper != null)
 				displayHelper.dismiss();
 			
 		    super.onDestroy();
 		}
 		catch (Exception ex)
 		{
			ArbGlobal.addError("Acc691", ex);
 		}
 	}
 	
}
