/*
 * Opens an ItemPreviewDialog for the given print job. For kind 1 with withCopy set, it opens a
 * second one for a PosBitmapLoader job built from name and settings. Both dialogs share the same
 * activity, text, options and option.
 */
package acc.db.accapp;

public final class ReportRunnable implements Runnable {
   public final PrinterManager printerManager;
   public final BaseActivity2 activity;
   public final String text;
   public final BasePrintJob printJob;
   public final PrintOptions options;
   public final boolean option;
   public final int kind;
   public final boolean withCopy;
   public final String name;
   public final SettingsHolder settings;

   public ReportRunnable(PrinterManager printerManager, BaseActivity2 activity, String text, BasePrintJob printJob, PrintOptions options, boolean option, int kind, boolean withCopy, String name, SettingsHolder settings) {
      this.printerManager = printerManager;
      this.activity = activity;
      this.text = text;
      this.printJob = printJob;
      this.options = options;
      this.option = option;
      this.kind = kind;
      this.withCopy = withCopy;
      this.name = name;
      this.settings = settings;
   }

   @Override
   public final void run() {
      try {
         // Only constructed; the dialog reference is not kept.
         new ItemPreviewDialog(this.activity, this.text, this.printJob, this.options, this.option);
         // a second job is printed for kind 1 when a copy is requested
         if(this.kind == 1 && this.withCopy) {
            SettingsHolder settings = this.settings;
            PosBitmapLoader job = new PosBitmapLoader();
            // The copy job takes its docGuid from name, its size from settings.height and its
            // footer from settings.sortOrder.
            job.docGuid = this.name;
            job.size = settings.height;
            job.footer = settings.sortOrder;
            job.config = this.option;
            new ItemPreviewDialog(this.activity, this.text, job, this.options, this.option);
         }
      } catch (Exception e) {
         // Failures are only printed here, not logged through ArbGlobal.addError.
         e.printStackTrace();
      }
   }
}
