package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class EmployeePermanenceClickListener implements View.OnClickListener {
   public final int kind;
   public final EmployeePermanence permanence;

   public EmployeePermanenceClickListener(EmployeePermanence permanence, int kind) {
      this.kind = kind;
      this.permanence = permanence;
   }

   @Override
   public final void onClick(View view) {
      EmployeePermanence permanence = this.permanence;
      switch(this.kind) {
      case 0:
         try {
            // Only this action is guarded; a scan failure is logged and the screen stays open.
            AppContext.startBarcodeScan(permanence, 6);
         } catch (Exception e) {
            ArbGlobal.addError("Acc986", e);
         }
         return;
      case 1:
         AppContext.openFileChooser(permanence, "file/*", 7, false);
         return;
      default:
         permanence.finish();
      }
   }
}
