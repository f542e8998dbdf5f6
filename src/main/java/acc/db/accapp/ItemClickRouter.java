/*
 * Routes taps on list rows according to mode. In mode 0, the host and adapter are treated as
 * SearchDialogBase and ListItemAdapter, and the tapped item's number and guid are reported before
 * the dialog closes. In other modes they are treated as MaterialSearchDialog and ItemAdapter, and
 * the item code goes to priceUpdateListener. The host and adapter must match the mode or the casts
 * throw.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemClickRouter implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object host;
    public final ArbBaseAdapter adapter;

    public ItemClickRouter(Object host, ArbBaseAdapter adapter, int mode) {
        this.mode = mode;
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (mode) {
            case 0: {
                SearchDialogBase owner = (SearchDialogBase) host;
                ListItem item = ((ListItemAdapter) adapter).items[position];
                // An empty slot is ignored and the dialog stays open.
                if (item == null) return;
                try {
                    String key = item.guid;
                    owner.onItemSelected(item.number, key);
                    // The dialog closes only if onItemSelected returns normally; if it throws, the
                    // error is logged and the dialog stays open.
                    owner.dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB025", ex);
                }
                break;
            }
            default: {
                PaymentSummary item = ((ItemAdapter) adapter).items[position];
                if (item == null) return;
                String code = item.code;
                MaterialSearchDialog owner = (MaterialSearchDialog) host;
                try {
                    StringCallback2 listener = owner.priceUpdateListener;
                    // A missing listener is allowed: the dialog still closes without reporting a
                    // code.
                    if (listener != null)
                        listener.onResult(code);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc300", ex);
                }
                // The dismiss sits outside the try, so the dialog closes even if the listener
                // throws.
                owner.object.dismiss();
                break;
            }
        }
    }
}
