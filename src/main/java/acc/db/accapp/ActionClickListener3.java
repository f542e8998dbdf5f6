/*
 * Routes a click to one of four activity handlers, picked by the fixed action code.
 */
package acc.db.accapp;

import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {
  public final int action;
  public final BasePatternActivity handler;

  public ActionClickListener3(BasePatternActivity handler, int action) {
    this.action = action;
    this.handler = handler;
  }

  @Override
  public final void onClick(View v) {
    // Codes 0 to 2 pick add, origin and print; every other value, including negatives, falls
    // through to save.
    switch (action) {
      case 0:
        handler.clickAddItems(v);
        return;
      case 1:
        handler.clickOrigin(v);
        return;
      case 2:
        handler.clickPrint(v);
        return;
      default:
        handler.clickSave(v);
    }
  }
}
