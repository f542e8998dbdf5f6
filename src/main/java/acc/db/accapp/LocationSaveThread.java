/*
 * Writes one LocationUser row on a background thread. The row records the given coordinates with
 * the user type, bill GUID, current user and current time. Nothing is written when the location is
 * null or a coordinate is exactly 0.0. Failures are logged under Acc753.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationSaveThread extends Thread {
    public final int userType;
    public final ArbClass.ArbTLocation location;
    public final String billGuid;

    public LocationSaveThread(ArbClass.ArbTLocation location, int type, String id) {
        userType = type;
        billGuid = id;
        this.location = location;
    }

    @Override
    public void run() {
        try {
            final double lat;
            final double lng;

            if (location != null) {
                lat = location.lat;
                lng = location.lon;
            } else {
                lat = 0.0;
                lng = 0.0;
            }

            // Both coordinates must be non-zero, so a point with latitude 0 and a non-zero
            // longitude is also skipped.
            if (lat != 0.0 && lng != 0.0) {
                String sql = " insert into LocationUser ";
                sql += " (GUID, Type, Latitude, Longitude, BillGUID, UserGUID, ModifiedDate) ";
                sql += " values ";
                sql += " (?, ?, ?, ?, ?, ?, ?)";

                ArbDbStatement stmt = AppContext.getDb().compileStatement(sql);
                // Each insert gets a newly generated GUID as its key.
                stmt.bindGuid(1, ArbSQLGlobal.newGuid());
                stmt.bindInt(2, userType);
                // The coordinates are bound as text through Double.toString; for example, 24.5
                // becomes "24.5".
                stmt.bindStr(3, Double.toString(lat));
                stmt.bindStr(4, Double.toString(lng));
                stmt.bindGuid(5, billGuid);
                stmt.bindGuid(6, AppContext.userGuid);
                stmt.bindDateTime(7, AppContext.getDateTimeNow());
                stmt.executeInsert();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
