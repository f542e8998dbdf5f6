/*
 * Spinner of unit names loaded from AppConstants.unityResId that turns the chosen position into a
 * unit value.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.ArbBaseView;

public class UnitySpinner extends ArbBaseView  {
    public UnitySpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void loadUnits(AccBaseActivity source) {
        try {
            fillItems(source, null, AppConstants.unityResId);
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }
    }

    public String getUnity() {
        // Positions after the first map to their index minus one, e.g. position 3 gives "2", while
        // position 0 gives the column expression text.
        int currentIndex = getIndex();

      // The first entry stands for the material's default unit
      return currentIndex == 0 ? "Materials.DefUnit" : Integer.toString(currentIndex - 1);
    }
}
