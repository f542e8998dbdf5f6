package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * When a location arrives, it starts a background thread that saves it for the row and the current
 * record.
 */
public final class VisitedLocationListener implements LocationCallback2
{
	public final VisitedList owner;
	public final String rowGuid;
	public final String currentGuid;
	
	public VisitedLocationListener(VisitedList parent, String rowGuid, String currentGuid)
	{
		owner = parent;
		this.rowGuid = rowGuid;
		this.currentGuid = currentGuid;
	}

	@Override
	public final void onLocation(ArbClass.ArbTLocation loc)
	{
		try
		{
			// The save runs off the callback thread, so a slow write does not block the location
			// callback.
			new VisitedSaveThread(loc, currentGuid, rowGuid).start();
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc753", ex);
		}
	}
}
