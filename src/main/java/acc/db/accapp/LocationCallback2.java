/*
 * Callback that receives one location result as an ArbTLocation.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public interface LocationCallback2 {
    void onLocation(ArbClass.ArbTLocation result);
}
