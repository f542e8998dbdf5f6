/*
 * Runs one of two PrinterManager print jobs on a background thread and logs any exception through
 * ArbGlobal.addError. The constructor picks the mode. The one taking a PosSalesBase prints order
 * parts (mode 0). The one taking a String prints a document titled with the card_print text (mode
 * 1).
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseSaveThread extends Thread {
   public final int mode;
   public final PrinterManager printerManager;
   public final BaseActivity2 activity;
   public final String text;
   /**
    * Holds a PosSalesBase in mode 0 and a String in mode 1; run casts it back according to mode.
    */
   public final Object payload;
   public final boolean firstOption;
   public final boolean secondOption;
   public final boolean thirdOption;

   public DatabaseSaveThread(PrinterManager printerManager, BaseActivity2 activity, String text, PosSalesBase sales, boolean firstOption, boolean secondOption, boolean thirdOption) {
      this.mode = 0;
      this.printerManager = printerManager;
      this.activity = activity;
      this.text = text;
      this.payload = sales;
      this.firstOption = firstOption;
      this.secondOption = secondOption;
      this.thirdOption = thirdOption;
   }

   public DatabaseSaveThread(PrinterManager printerManager, BaseActivity2 activity, String text, String value, boolean firstOption, boolean secondOption) {
      this.mode = 1;
      this.printerManager = printerManager;
      this.activity = activity;
      this.text = text;
      this.payload = value;
      this.firstOption = firstOption;
      this.secondOption = secondOption;
      // Mode 1 takes only two options, so printDocument always gets false for the third.
      this.thirdOption = false;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         try {
            PrinterManager.printOrderParts(this.printerManager, this.activity, this.text, (PosSalesBase)this.payload, this.firstOption, this.secondOption, this.thirdOption);
         } catch (Exception e) {
            ArbGlobal.addError("Acc470", e);
         }
         return;
      default:
         try {
            PrintOptions options = new PrintOptions(0);
            options.title = AppContext.getLang(R.string.card_print);
            // The user guid and the remote-print flag are read from global state when the thread
            // runs, not when it is built.
            PrinterManager.printDocument(this.printerManager, this.activity, this.text, (String)this.payload, 7, this.firstOption, AppContext.userGuid, AccountSelection.isPrintRemoteSystem, this.secondOption, this.thirdOption, options, 1);
         } catch (Exception e) {
            ArbGlobal.addError("Acc492", e);
         }
         return;
      }
   }
}
