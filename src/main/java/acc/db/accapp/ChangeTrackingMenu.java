/*
 * Reports whether the selected index, or the default index when none is selected (-1), differs
 * from the last index.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbMenu;

public abstract class ChangeTrackingMenu extends ArbMenu {
   public static boolean isValueChanged() {
      int index = SettingsStore.selectedIndex;
      if (index == -1) {
         index = SettingsStore.defaultIndex;
      }

      return index != SettingsStore.lastIndex;
   }
}
