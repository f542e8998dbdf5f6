/*
 * Handles a click in one of two modes. Mode 0 opens a customer-list dialog with a balance label, a
 * filter field, an add button and an exit button. Any other mode hands the click to the owning
 * activity's performAction.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.DialogDismissListener;

public final class CustomerDialogClickListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick. Only 0 opens the dialog, and every other value runs the
     * activity action.
     */
    public final int mode;
    public final VisitedList activity;
    public CustomerDialogClickListener(VisitedList activity,int mode)
    {
        this.mode=mode;
        this.activity=activity;
    }
    @Override
    public final void onClick(View view)
    {
        switch(mode)
        {
            case 0:
                final VisitedList ks=this.activity;
                try
                {
                    final AlignedDialog dialogItems=new AlignedDialog(ks,R.layout.customerlist, R.string.customer);
                    final CustomersEdit lvItems=dialogItems.findViewById(R.id.lvCustomer);
                    // The balance text view is attached to the list before its customers are
                    // loaded from the activity.
                    lvItems.labelView=dialogItems.findViewById(R.id.tvBalance);
                    lvItems.loadCustomers(ks);

                    final ArbDBEditText etFilter=dialogItems.findViewById(R.id.etFilter);
                    etFilter.setHint(ks.getLang(R.string.notes));
                    ((Button)dialogItems.findViewById(R.id.bAdd)).setOnClickListener(
                            new ActionClickListener2(ks,lvItems,etFilter,dialogItems));
                    ((Button)dialogItems.findViewById(R.id.bExit)
                    ).setOnClickListener(new DialogDismissListener(dialogItems, 13));
                    // Touches outside the dialog do not close it.
                    dialogItems.setCanceledOnTouchOutside(false);
                    dialogItems.show();
                }
                catch(Exception ex)
                {
                    // If building the dialog throws, the error is logged under this code and the
                    // dialog is not shown.
                    ArbGlobal.addError("Acc757", ex);
                }
                break;
            default:
                this.activity.performAction();
                break;

        }
    }

}
