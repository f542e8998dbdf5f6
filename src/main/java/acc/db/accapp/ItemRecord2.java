/*
 * A mutable item or bill-row record whose fields start at the defaults below, with two rules on
 * them. adjustIfNeeded derives adjust from margin, and isSaleAllowed checks a quantity against
 * creditLimit under the current settings.
 */
package acc.db.accapp;

public final class ItemRecord2 {
   public String guid = "00000000-0000-0000-0000-000000000000";
   public int kind = 0;
   public int status = 1;
   public String code = "";
   public String name = "";
   public String note = "";
   public double rate = 1.0D;
   public double qty = 0.0D;
   public double price = 0.0D;
   public double discount = 0.0D;
   public double min_stock = 0.0D;
   public double tax = 0.0D;
   public double total = 0.0D;
   public double cost = 0.0D;
   public double stock = 0.0D;
   public double paid = 0.0D;
   public double due = 0.0D;
   public double balance = 0.0D;
   public double extra = 0.0D;
   public boolean active = true;
   public double weight = 0.0D;
   public double volume = 0.0D;
   public String barcode = "";
   public String label2 = "";
   public String unitName = "";
   public String category = "";
   public String brand = "";
   public String groupId = "00000000-0000-0000-0000-000000000000";
   public double margin = 0.0D;
   public int level = 0;
   public int type = 0;
   public int mode = 0;
   public double min = 0.0D;
   public double max = 0.0D;
   public double adjust = 0.0D;
   public double tolerance = 0.0D;
   // -9999999 marks an unknown limit
   public double creditLimit = -9.999999E06D;
   public String customerId = "00000000-0000-0000-0000-000000000000";
   public String supplierId = "00000000-0000-0000-0000-000000000000";
   public String remark = "";
   public String reference = "";
   public int sequence = 0;
   public int version = 0;
   public int priority = 0;
   // Printer count of a stored bill row (BillItems.Printer).
   public int printer = 0;
   public boolean deleted = false;
   public boolean enabled = true;
   public boolean locked = false;
   public int index = -1;

   /**
    * Acts only when both flags are true and adjust is still zero, so an adjust already set is
    * never overwritten. Example: margin 5 with level 0 gives adjust -5, and with level 2 gives 5;
    * margin 0 leaves adjust at 0.
    */
   public final void adjustIfNeeded(boolean applyMargin, boolean canAdjust) {
      if(applyMargin && canAdjust) {
         if(this.adjust != 0.0D) {
            return;
         }
         double value = this.margin;
         if(value != 0.0D) {
            this.adjust = this.level == 0 ? value * -1.0D : value;
         }
      }
   }

   public final boolean isSaleAllowed() {
      if(SettingsStore.usesProcedures()) {
         return true;
      }
      if(this.type == 1) {
         return true;
      }
      // Reached only when procedures are not used and type is not 1. Example: creditLimit 10, qty
      // 3 and rate 4 leave -2, so the sale is refused. A creditLimit still at the -9999999 default
      // never refuses.
      if(SettingsStore.isProcedureSupported() && (SettingsStore.isMultiBranch || !AccountUtils.hasViewId("allow_sale_none_material"))) {
         double qty = this.qty * this.rate;
         double remaining = this.creditLimit - qty;
         if(remaining < 0.0D && !AppContext.isZero(remaining) && this.creditLimit != -9.999999E06D) {
            return false;
         }
      }
      return true;
   }
}
