/*
 * Carries one inventory line from startSave to the database off the UI thread, with all values
 * fixed at construction. run calls ManualInventory.saveInventoryLine; when it succeeds, run posts
 * back to the UI thread to clear the barcode field and reload the list for the saved material. On
 * failure it just returns, since the save method has already reported the error.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveInventoryThread extends Thread {
      
      public SaveInventoryThread(final ManualInventory inventory,
                              String storeGuid, String materialGuid,
              double qty, int unity, double unityFactor,
          String size, String color) {
          super();
          this.inventory = inventory;
          this.materialGuid = materialGuid;
          this.storeGuid = storeGuid;
          this.qty = qty;
          this.unity = unity;
          this.unityFactor = unityFactor;
          this.size = size;
          this.color = color;
      }
      
      @Override
      public void run() {
          try {
              if (!ManualInventory.saveInventoryLine(inventory, storeGuid, materialGuid,
                      qty, unity, unityFactor, size, color))
                  return;
             
              // Clearing the field and reloading touch views and open a progress dialog, so they
              // are posted to the UI thread.
              inventory.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      try {
                          inventory.barcodeEdit.setText("");
                          inventory.loadInventory(materialGuid, false);                                         
                      } catch (Exception e) {
                          ArbGlobal.addError("Acc346", e);
                      }
                  }
              }); 
          } catch (Exception e) { 
              ArbGlobal.addError("Acc346", e);
          } 
      }  
      
      public final ManualInventory inventory;
      public final String storeGuid;
      public final String materialGuid;
      public final double qty;
      public final int unity;
      public final double unityFactor;
      public final String size;
    public final String color;
  }
