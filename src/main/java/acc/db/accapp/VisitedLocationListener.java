package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * When a location arrives, it starts a background thread that saves it with the note on the visit
 * row.
 */
public final class VisitedLocationListener implements LocationCallback2
{
	public final VisitedList owner;
	public final String rowGuid;
	public final String note;
	
	public VisitedLocationListener(VisitedList parent, String rowGuid, String note)
	{
		owner = parent;
		this.rowGuid = rowGuid;
		this.note = note;
	}

	@Override
	public final void onLocation(ArbClass.ArbTLocation loc)
	{
		try
		{
			// The save runs off the callback thread, so a slow write does not block the location
			// callback.
			new VisitLocationSaver(loc, note, rowGuid).start();
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc753", ex);
		}
	}
}
