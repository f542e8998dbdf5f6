/*
 * Spinner selection listener for a PosTouchBase owner. In mode 0 selections are ignored; in any
 * other mode the group adapter's selected GUID is passed to the owner's onNameEntered. A cleared
 * selection does nothing in either mode.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSpinnerListener implements AdapterView.OnItemSelectedListener
{
	public final PosTouchBase owner;
	public final int mode;

	public PosSpinnerListener(PosTouchBase obj, int mode)
	{
		this.mode = mode;
		owner = obj;
	}
	
	private void clearSelectionA(final AdapterView<?> parent)
	{
		
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch(mode)
		{
			case 0:
				clearSelectionA(parent);
				break;
			default:
				clearSelectionB(parent);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		switch(mode)
		{
			case 0:
				return;
			default:
		}
	}
	
	private void clearSelectionB(final AdapterView<?> parent)
	{
		PosTouchBase owner = this.owner;
		try
		{
			// While the owner has no group adapter the selection is dropped; any error is logged
			// as Acc520.
			if(owner.groupAdapter != null)
			{
				String selectedGroupGuid = owner.groupAdapter
						.getSelectedGuid();
				owner.onNameEntered(selectedGroupGuid);
			}
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc520", ex);
		}
	}
}
