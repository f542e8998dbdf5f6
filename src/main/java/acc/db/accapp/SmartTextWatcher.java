/*
 * Reacts to text edits in BondsSmart fields after each change, with kind choosing the reaction;
 * every before-change and on-change hook is empty. Kind 0 always reloads data. Kind 1 clears the
 * VAT rate field first and then reloads, and other kinds only reload. Kinds other than 0 act only
 * while suppressRecalc is true.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class SmartTextWatcher implements TextWatcher {
   public final int kind;
   public final BondsSmart smart;

   public SmartTextWatcher(BondsSmart smart, int kind) {
      this.kind = kind;
      this.smart = smart;
   }

   private final void beforeReload(CharSequence sequence, int start, int count, int after) {
   }

   private final void onReload(CharSequence sequence, int start, int before, int count) {
   }

   private final void beforeVatChange(CharSequence sequence, int start, int count, int after) {
   }

   private final void onVatChange(CharSequence sequence, int start, int before, int count) {
   }

   private final void beforeRecalc(CharSequence sequence, int start, int count, int after) {
   }

   private final void onRecalc(CharSequence sequence, int start, int before, int count) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      switch(this.kind) {
      case 0:
         this.smart.reloadData();
         break;
      case 1: {
         BondsSmart smart = this.smart;
         // The flag is false while reloading, so any text change this causes in a field with such
         // a watcher returns at once instead of looping. It is set back to true afterwards.
         if(smart.suppressRecalc) {
            smart.suppressRecalc = false;
            smart.vatRateEdit.setText("");
            smart.reloadData();
            smart.suppressRecalc = true;
         }
         break;
      }
      default: {
         BondsSmart smart = this.smart;
         if(smart.suppressRecalc) {
            smart.suppressRecalc = false;
            smart.reloadData();
            smart.suppressRecalc = true;
         }
      }
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      switch(this.kind) {
      case 0:
      case 1:
      case 2:
      default:
      }
   }

   @Override
   public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      switch(this.kind) {
      case 0:
      case 1:
      case 2:
      default:
      }
   }
}
