/*
 * Handles clicks and pick callbacks for the materials list screen. Depending on action, it opens a
 * menu, starts a background reload after reading the calendar date, or reloads the list directly.
 * onResult ignores its arguments and reuses onClick with a null view.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BackgroundTaskRunner;

/**
 * Click handler for ListMaterials; action chooses between the popup menu (0), the date-based
 * reload (1) and a plain reload. As the group and store fields' callback (3, 4) a pick reloads the
 * list.
 */
public final class ListMaterialsClickListener implements View.OnClickListener, SyncCallback
  {
    public final int action;
    public final ListMaterials materials;

    public ListMaterialsClickListener(ListMaterials materials, int action)
      {
        this.action = action;
        this.materials = materials;
      }

    @Override
    public final void onResult(ListItem item, String text)
      {
        // The view is only read in the action-0 branch, so the null argument matters only there.
        onClick(null);
      }

    @Override
    public final void onClick(View v)
      {
        switch (this.action)
          {
            case 0:
                try
                  {
                    // The five label ids give the menu its entries in this order; replies go to a
                    // CallbackDispatcher built on this listener with code 18.
                    int[] ids = new int[]{R.string.list_reset, R.string.list_weight, R.string.list_inventory, R.string.list_hide, R.string.close};
                    ActionMenu menu = new ActionMenu();
                    menu.iconIds = null;
                    menu.labelIds = ids;
                    menu.execute(materials, v);
                    menu.listener = new CallbackDispatcher(this, 18);
                    break;
                  }
                catch (Exception e)
                  {
                    ArbGlobal.addError("Acc955", e);
                    break;
                  }
            case 1:
                try
                  {
                    // The date from calendarEdit is stored on the screen before the worker starts.
                    // An indeterminate progress dialog with no title and the please-wait text is
                    // handed to the worker with code 11.
                    materials.selectedGuid = materials.calendarEdit.getDate();
                    ProgressDialog dialog = ProgressDialog.show(materials, "", materials.getLang(R.string.report_please_wait), true);
                    BackgroundTaskRunner worker = new BackgroundTaskRunner(this, dialog, 11);
                    worker.start();
                    break;
                  }
                catch (Exception e)
                  {
                    ArbGlobal.addError("Acc454", e);
                    break;
                  }
            default:
                // Every action other than 0 and 1 reloads the list with -1.
                this.materials.reload(-1);
                break;
          }
      }
  }
