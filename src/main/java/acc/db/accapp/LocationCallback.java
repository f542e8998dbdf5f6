/*
 * Passes each received location to AppMenuBase.sendLocation along with the owner, code and tag
 * captured at construction. Any exception is logged instead of escaping the callback.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationCallback implements LocationCallback2 {
    public final AppMenuBase owner;
    public final int code;
    public final String tag;

    public LocationCallback(int code, AppMenuBase owner, String tag) {
        this.owner = owner;
        this.code = code;
        this.tag = tag;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation location) {
        try {
            AppMenuBase.sendLocation(owner, location, code, tag);
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
