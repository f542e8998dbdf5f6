/*
 * Background thread that writes a visit's notes and coordinates to the VisitsList row with GUID
 * itemGuid, setting IsConform to true and stamping ModifiedDate with the current time. It returns
 * without writing when the database is not connected. It also skips the write, after showing a
 * message, when there is no location or either coordinate is exactly 0. Work happens off the
 * caller's thread only when started with start().
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class VisitLocationSaver extends Thread
{
    public final ArbClass.ArbTLocation location;
    public final String notes;
    public final String itemGuid;


    public VisitLocationSaver(ArbClass.ArbTLocation location, String notes, String itemGuid)
    {
        this.location = location;
        this.notes = notes;
        this.itemGuid = itemGuid;
    }


    @Override
    public void run() 
    {
        final String itemGuid = this.itemGuid;

        try
            {
                if ( !AppContext.getDb().checkConnect() ) return;

                ArbClass.ArbTLocation mylocation = location;
                double lon = 0, lat = 0;

                if ( mylocation != null )
                    {
                        lat = mylocation.lat;
                        lon = mylocation.lon;
                    }

                // A fix exactly on the equator or prime meridian, with lat or lon equal to 0, is
                // rejected the same way as a missing location.
                if ( ( lat == 0 ) || ( lon == 0 ) )
                    {
                        AppContext.showMessage(R.string.information_will_not_saved);

                        return;
                    }
                
                String sql = " update VisitsList" +
                                    " set  Notes = ?," +
                                    " Latitude = ?," +
                                    " Longitude = ?," +
                                    " IsConform = ?," +
                                    " ModifiedDate = ? ";
                            sql += " where GUID = ?";

                // Parameters are bound by 1-based index in the order of the placeholders, and the
                // coordinates are bound as decimal strings.
                ArbDbStatement stmt = AppContext.getDb().compileStatement(sql);

                stmt.bindStr(1, this.notes);
                stmt.bindStr(2, Double.toString(lat));
                stmt.bindStr(3, Double.toString(lon));
                stmt.bindBool(4, true);
                stmt.bindDateTime(5, AppContext.getDateTimeNow());
                stmt.bindGuid(6, itemGuid);

                stmt.executeInsert();

                ArbGlobal.addMes("itemGUID:"  + itemGuid);
            }
        catch ( Exception ee )
            {
                ArbGlobal.addError("Acc753", ee);
            }
    }
}
