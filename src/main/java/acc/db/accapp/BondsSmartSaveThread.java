package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 only prints a bond; mode 1 validates, saves or adds, then prints. Each constructor fixes
 * the mode by its argument order.
 */
public final class BondsSmartSaveThread extends Thread {
   public final int mode;
   public final BondsSmart smart;
   public final View view;
   public final boolean firstOption;
   public final boolean secondOption;
   public final boolean thirdOption;

   public BondsSmartSaveThread(BondsSmart smart, boolean firstOption, boolean secondOption, boolean thirdOption, View view) {
      this.mode = 0;
      this.smart = smart;
      this.firstOption = firstOption;
      this.secondOption = secondOption;
      this.thirdOption = thirdOption;
      this.view = view;
   }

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
            smart.printBond(this.firstOption, AppContext.printerName, this.secondOption, this.thirdOption, BondsSmart.getPrintOptions(smart));
         } catch (Exception e) {
            ArbGlobal.addError("Acc1130", e);
         } finally {
            // The wait dialog is closed even when printing fails.
            smart.closeDialogWait(view);
         }
         return;
      }
      default: {
         BondsSmart smart = this.smart;
         View view = this.view;
         // On failed validation nothing is saved and the dialog is simply closed.
         if(smart.validate(view)) {
            String guid = smart.bondGuid;
            int number = smart.bondNumber;
            // saved: the bond was stored; added: it was stored as a new bond
            boolean saved = false;
            boolean added = false;
            try {
               AppContext.getDatabase().transactionBegin();
               // An edit is tried first; only if it reports no save is the bond added as new.
               if(smart.saveChanges()) {
                  guid = smart.bondGuid;
                  number = smart.bondNumber;
                  saved = true;
               } else if(smart.addBond(false, false)) {
                  guid = smart.bondGuid;
                  number = smart.bondNumber;
                  saved = true;
                  added = true;
               }
               // The added hook runs inside the transaction, so its failure rolls back the new
               // bond too.
               if(saved && added) {
                  smart.onBondAdded(guid);
               }
               AppContext.getDatabase().transactionSuccess();
            } catch (Exception e) {
               ArbGlobal.addError("Acc685", e);
               // After a rollback saved may still be true, so the finally block can still print
               // and reload.
               AppContext.getDatabase().transactionRollback();
               AppContext.handleError(smart);
            } finally {
               if(saved) {
                  smart.printBond(this.firstOption, AppContext.printerName, this.secondOption, this.thirdOption, BondsSmart.getPrintOptions(smart));
                  // After saving, either a blank bond is started or the saved one is reloaded by
                  // its number and guid.
                  if(SettingsStore.newAfterSave) {
                     smart.newBond();
                  } else {
                     smart.loadBond(number, guid);
                  }
                  smart.refresh();
               }
               // Reached on every path, so the wait dialog never stays open.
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
