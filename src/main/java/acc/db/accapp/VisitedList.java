package acc.db.accapp;

import acc.db.tasks.BackgroundTaskRunner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Screen listing today's visits of the current user (VisitsList); rows are loaded off the UI
 * thread by BackgroundTaskRunner 25 and new visits are added through the customer dialog.
 */
public class VisitedList extends BaseActivity2
{
    public ListView listView;
    public DataListAdapter adapter;
    /**
     * Set by the loader thread while it runs so a second refresh returns early instead of starting
     * another load.
     */
    public boolean busy = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visited_list);

        try
        {
            setLayoutColorAndLang();

            ImageView menuIcon = findViewById(R.id.imageMenu);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ScreenMenu(1).showForActivity(VisitedList.this, v);
                }
            });

            ImageView imageRefresh = findViewById(R.id.imageRefresh);
            // The refresh icon uses the customer dialog listener with mode 1; the add button below
            // uses mode 0.
            imageRefresh.setOnClickListener(new CustomerDialogClickListener(this, 1));

            ImageView imageAdd = findViewById(R.id.imagePrintTitle);
            // The print-title slot is reused as the add button: its icon is replaced and its
            // layout made visible.
            imageAdd.setImageResource(R.drawable.add);
            findViewById(R.id.layoutPrintTitle).setVisibility(View.VISIBLE);
            imageAdd.setOnClickListener(new CustomerDialogClickListener(this, 0));

            ImageView imageFavorites = findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new BackOrRunClickListener(this, 1));
            imageFavorites.setOnLongClickListener(new LongClickHandler2(this, 0));

            // Favorites are shown only for billing modes 1 and 12; every other mode keeps the
            // layout hidden.
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12)
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);

            // Assigned before performAction starts the loader, which attaches its adapter to this
            // list.
            listView = findViewById(R.id.listTree);

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new NavClickListener(5));
            textTitle.setOnLongClickListener(new LongClickHandler2(this, 1));
            textTitle.setText(getLang(R.string.last_visit));

            // The add button is hidden without the add permission of the visits list.
            if (!AccountUtils.hasAddId("visited_list"))
                imageAdd.setVisibility(View.GONE);

            // The first load starts only after all views are set up, so the runner finds listView
            // assigned.
            performAction();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc800", e);
        }
    }

    /**
     * Builds a new adapter on a background thread (BackgroundTaskRunner 25), which attaches it on
     * the UI thread and cancels the wait dialog.
     */
    public final void performAction()
    {
        // A tap while a load runs is dropped silently, with no wait dialog shown.
        if (busy)
            return;
        try
        {
            ProgressDialog pd = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            // The runner gets the dialog and cancels it itself once the adapter is attached on the
            // UI thread.
            new BackgroundTaskRunner(this, pd, 25).start();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc346", e);
        }
    }

    /** Drops the rows on screen until the next load attaches a new adapter. */
    public final void clear()
    {
        // adapter stays null until the next load attaches a new one, so code reading it must allow
        // for null.
        listView.setAdapter(null);
        adapter = null;
    }

    /** Called on the UI thread once a visit has been inserted: reloads today's visits. */
    public final void add(String visitGuid, String customerGuid)
    {
        ArbGlobal.addMes("visitAdded: " + visitGuid + " customer: " + customerGuid);
        // Both GUIDs are only logged; the whole list is reloaded rather than the one row inserted.
        performAction();
    }

    /**
     * Asks for the current location and stores it with the note on the visit (VisitLocationSaver),
     * which marks the visit as confirmed.
     */
    public final void saveNote(String visitGuid, String note)
    {
        try
        {
            LocationRequester requester = new LocationRequester();
            // The callback keeps the visit GUID and note until a location is delivered.
            requester.callback = new VisitedLocationListener(this, visitGuid, note);
            requester.request(this);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
