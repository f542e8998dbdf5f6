/*
 * Copies the latitude and longitude of each location it receives into the two edit fields of the
 * customer card it was built with.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public final class CardCustomersLocationListener implements LocationCallback2 {
   public final CardCustomers cardCustomers;

   @Override
   public final void onLocation(ArbClass.ArbTLocation location) {
      CardCustomers cardCustomers = this.cardCustomers;
      cardCustomers.latitudeEdit.setDouble2(location.lat);
      cardCustomers.longitudeEdit.setDouble2(location.lon);
   }

   public CardCustomersLocationListener(CardCustomers cardCustomers) {
      this.cardCustomers = cardCustomers;
   }
}
