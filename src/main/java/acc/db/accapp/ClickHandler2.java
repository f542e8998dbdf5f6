package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Click on the header row of an item list (InvoiceItemAdapter.bindRowClick): asks for a text and
 * selects the first row whose code, name or notes match it (ButtonClickHandler type 5 searches
 * context's rows).
 */
public final class ClickHandler2 implements View.OnClickListener {
    // The list searched: an InvoiceItemAdapter here (ButtonClickHandler 5), a JournalEntryAdapter for 3.
    public final Object context;
    public final BaseActivity2 activity;
    public final int mode;

    /**
     * Only an InvoiceItemAdapter can be passed here, so context is always one even though the
     * field is typed Object.
     */
    public ClickHandler2(InvoiceItemAdapter context, BaseActivity2 activity, int mode) {
        this.context = context;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getLang(R.string.label_itemsearch));
        builder.setMessage(activity.getLang(R.string.mes_write_to_search));
        // The text typed here is handed to the positive-button handler.
        EditText input = new EditText(activity);
        builder.setView(input);
        // Type 5 makes ButtonClickHandler search context's rows for the text in input.
        builder.setPositiveButton(activity.getLang(R.string.ok), new ButtonClickHandler(this, input, 5));
        builder.setNegativeButton(activity.getLang(R.string.cancel), new DialogButtonListener(2));
        builder.show();
    }
}
