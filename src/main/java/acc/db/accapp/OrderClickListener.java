/*
 * Handles clicks on a PosOrder screen using the action code fixed at construction. Code 0 shows a
 * message and starts background task 8, code 1 closes the screen, and any other code reloads the
 * orders.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class OrderClickListener
    implements View.OnClickListener {

    @Override
    public final void onClick(View view) {

        switch(action) {
            case 0:
                // The message is shown before the task starts; an exception from either is logged,
                // not rethrown.
                try{
                    order.showMessageById(R.string.rcsDelAddError);

                    new AsyncTaskRunner(order, 8).start();

                }catch(Exception ex){
                    ArbGlobal.addError("Acc298", ex);
                }
                break;

            case 1:
                order.finish();
                break;

            default: {

                // filter is never read; reloadOrders runs with true either way.
                int filter = PosOrder.DEFAULT_FILTER;
                order.reloadOrders(true);
            }

            break;
        }

    }

    public final int action;
    public final PosOrder order;

    public OrderClickListener(PosOrder posOrder, int i) {

        action = i;
        order = posOrder;
    }
}
