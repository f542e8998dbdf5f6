/*
 * Prints a bond, or saves it and then prints it, on a background thread for a BondsSmart screen,
 * and then closes the screen's wait dialog. The constructor used fixes the mode. Options before
 * the view gives print only (mode 0); the view before the options gives save-and-print (mode 1).
 * In mode 1 the save runs inside a database transaction, and printing, reloading and refreshing
 * follow only when the bond ended up saved.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsSmartSaveThread extends Thread {
   public final int mode;
   public final BondsSmart smart;
   public final View view;
   public final boolean firstOption;
   public final boolean secondOption;
   public final boolean thirdOption;

   /**
    * Print-only constructor; it differs from the other constructor only in that the view comes
    * last.
    */
   public BondsSmartSaveThread(BondsSmart smart, boolean firstOption, boolean secondOption, boolean thirdOption, View view) {
      this.mode = 0;
      this.smart = smart;
      this.firstOption = firstOption;
      this.secondOption = secondOption;
      this.thirdOption = thirdOption;
      this.view = view;
   }

   /**
    * Save-and-print constructor: the view comes second.
    */
   public BondsSmartSaveThread(BondsSmart smart, View view, boolean firstOption, boolean secondOption, boolean thirdOption) {
      this.mode = 1;
      this.smart = smart;
      this.view = view;
      this.firstOption = firstOption;
      this.secondOption = secondOption;
      this.thirdOption = thirdOption;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         View view = this.view;
         BondsSmart smart = this.smart;
         try {
            // buildAccountInfo runs before printBond is entered, so a failure in either one is
            // caught and logged the same way.
            smart.printBond(this.firstOption, "00000000-0000-0000-0000-000000000000", this.secondOption, this.thirdOption, BondsSmart.buildAccountInfo(smart));
         } catch (Exception e) {
            ArbGlobal.addError("Acc1130", e);
         } finally {
            // In finally so the wait dialog closes even when printing throws.
            smart.closeDialogWait(view);
         }
         return;
      }
      default: {
         BondsSmart smart = this.smart;
         View view = this.view;
         if(smart.checkPreconditions(view)) {
            // Both saved branches read these again after their work, so any record change made by
            // trySave is picked up.
            String guid = smart.currentGuid;
            int number = smart.currentPosition;
            // saved: the bond is stored; added: this call wrote it
            boolean saved = false;
            boolean added = false;
            try {
               AppContext.getDb().transactionBegin();
               // Browse-only counts as saved without writing; otherwise the bond is saved, new or
               // changed.
               if(smart.isBrowseOnly()) {
                  guid = smart.currentGuid;
                  number = smart.currentPosition;
                  saved = true;
               } else if(smart.trySave(false, false)) {
                  guid = smart.currentGuid;
                  number = smart.currentPosition;
                  saved = true;
                  added = true;
               }
               // True only on the trySave path, so savedGuid is set only when this call wrote the
               // bond and never for browse-only.
               if(saved && added) {
                  smart.savedGuid = guid;
               }
               AppContext.getDb().transactionSuccess();
            } catch (Exception e) {
               ArbGlobal.addError("Acc685", e);
               // A rolled-back bond is neither printed nor reloaded.
               saved = false;
               AppContext.getDb().transactionRollback();
               AppContext.checkConnection(smart);
            } finally {
               // Runs after the commit or rollback, so the transaction is finished before printing
               // and reloading start.
               if(saved) {
                  try {
                     smart.printBond(this.firstOption, "00000000-0000-0000-0000-000000000000", this.secondOption, this.thirdOption, BondsSmart.buildAccountInfo(smart));
                  } catch (Exception e) {
                     // A print failure is logged, but the record is still reloaded and the view
                     // refreshed.
                     ArbGlobal.addError("Acc1130", e);
                  }
                  // With isShowCustomerName on, the screen moves to a new record instead of
                  // reloading the saved one by its position and guid.
                  if(SettingsStore.isShowCustomerName) {
                     smart.createNewRecord();
                  } else {
                     smart.loadByPosition(number, guid);
                  }
                  smart.refreshView();
               }
               smart.closeDialogWait(view);
            }
         } else {
            smart.closeDialogWait(view);
         }
         return;
      }
      }
   }
}
