/*
 * Handles a click on a PosSearch screen by mode: 0 starts a barcode scan, 1 finishes the screen,
 * and any other value opens a material search dialog.
 */
package acc.db.accapp;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {

  public final int mode;
  public final PosSearch search;

  public SearchClickListener(PosSearch search, int mode) {
    this.mode = mode;
    this.search = search;
  }

  @Override
  public final void onClick(View v) {
    switch (mode) {
      default:
        // The dialog's price updates go to a CallbackDispatcher bound to this listener.
        new MaterialSearchDialog(search, search.priceField, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false).priceUpdateListener = new CallbackDispatcher(this, 0x1a);
        break;
      case 0:
        AppContext.startBarcodeScan(search, 6);
        break;
      case 1:
        search.finish();
        break;
    }
  }
}
