/*
 * Shows a list backed by VisitedListAdapter, with header icons wired to refresh, add, favorites
 * and title listeners. onCreate sets up the header and then calls loadList, which builds the
 * adapter on a background thread and attaches it to the list view on the UI thread. The refresh
 * icon reruns loadList. The add icon opens a dialog whose OK button passes the picked customer and
 * notes to OkClickListener. chooseLocation shows a location picker and starts a
 * VisitedLocationThread for the picked place. The loading flag is shared by the activity and the
 * loader thread, and loadList returns at once while it is set.
 */
package acc.app.accapp;

import common.CancelClickListener;
import common.OkClickListener;
import common.SqlFormat;
import common.VisitedListAdapter;
import common.VisitedLocationThread;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import base.EditDialog;
import base.LocationDialog;

public class VisitedList extends AccBaseActivity
{
    public static final int DEFAULT_INDEX = 0;
    public ListView listView;
    public VisitedListAdapter adapter;
    /**
     * Set by the loader thread for the whole of a load. While it is true, loadList returns without
     * doing anything.
     */
    public boolean loading = false;


    @Override public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visited_list);

        try
        {
            setLayoutColorAndLang();

            ImageView imageRefresh, imagePrintTitle;

            ImageView menuIcon = findViewById(R.id.imageMenu);
            menuIcon.setOnClickListener(new MenuClickListener());

            imageRefresh = findViewById(R.id.imageRefresh);

            imagePrintTitle = findViewById(R.id.imagePrintTitle);
            // The print-title slot is reused as an add button: its image is swapped for the add
            // drawable and its layout is made visible.
            imagePrintTitle.setImageResource(R.drawable.arb_db_add);
            View layoutPrintTitle = findViewById(R.id.layoutPrintTitle);
            layoutPrintTitle.setVisibility(View.VISIBLE);

            ImageView imageFavorites = findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new FavoritesClickListener());
            imageFavorites.setOnLongClickListener(new FavoritesLongClickListener());

            // The favorites layout is made visible only for business types 1 and 12. Its click and
            // long-click listeners are attached above in every case.
            int businessType = SqlFormat.businessType;
            if(businessType == 1 || businessType == 12)
            {
                View layoutFavorites = findViewById(R.id.layoutFavorites);
                layoutFavorites.setVisibility(View.VISIBLE);
            }

            listView = findViewById(R.id.listTree);

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());
            textTitle.setText(getLang(R.string.visited_list));

            imageRefresh.setOnClickListener(new RefreshClickListener());
            imagePrintTitle.setOnClickListener(new AddClickListener());

            // Hides only the add button when the visited_list screen is not shown for this user.
            // The list is still loaded below.
            if(!SqlFormat.isScreenShown("visited_list"))
            	imagePrintTitle.setVisibility(View.GONE);

            // Runs last, so listView is already assigned when the loader thread hands it to the
            // adapter.
            loadList();
        }
        catch(Exception e)
        {
            // On any setup failure the error is logged and the activity keeps whatever views were
            // already configured.
            ArbGlobal.addError("Acc800", e);
        }
    }


        /**
         * Shows a modal, indeterminate progress dialog and then starts a worker thread. The dialog
         * is cancelled in the finally block, whether the adapter was built or threw.
         */
        public final void loadList()
        {
            if(loading)
                return;

            final ProgressDialog pd = ProgressDialog.show(this, "",
                    getLang(R.string.loading_please_wait), true);

            Thread t = new Thread()
            {
                @Override public void run()
                {
                    try
                    {
                        loading = true;
                        // The adapter is constructed on the worker thread and given the list view.
                        // It is attached only in the posted runnable below.
                        adapter = new VisitedListAdapter(VisitedList.this, listView);
                        // setAdapter touches the view hierarchy, so it is posted to the UI thread
                        // instead of being called here.
                        runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                listView.setAdapter(adapter);
                            }
                        });
                    }
                    catch(Exception e)
                    {
                        ArbGlobal.addError("Acc346", e);
                    }
                    finally
                    {
                        // Cleared in finally so that a failed load does not leave later loadList
                        // calls returning early.
                        loading = false;
                        pd.cancel();
                    }
                }
            };
            t.start();
        }


        /**
         * The listener captures accountGuid and contact as finals. When the user picks a location,
         * it starts a VisitedLocationThread with that location, contact and account GUID. Failures
         * while starting the thread and while showing the dialog are logged under separate codes.
         */
        public final void chooseLocation(final String accountGuid, final String contact)
        {
            try
            {
                LocationDialog dialog = new LocationDialog();
                dialog.listener = new LocationDialog.LocationSelectListener()
                {
                    @Override public void onLocationSelected(ArbClass.ArbTLocation l)
                    {
                        try
                        {
                            new VisitedLocationThread(l, contact, accountGuid).start();
                        }
                        catch(Exception e)
                        {
                            ArbGlobal.addError("Acc753", e);
                        }
                    }
                };
                dialog.show(this);
            }
            catch(Exception e)
            {
                ArbGlobal.addError("Acc346", e);
            }
        }


        /**
         * Refresh goes through loadList, so a tap while the loading flag is set is ignored.
         */
        public final class RefreshClickListener implements
                View.OnClickListener
        {
            @Override public void onClick(View view)
            {
                loadList();
            }
        }


    /**
     * Builds the add dialog. The customer picker is linked to its text view and filled, the notes
     * field gets a hint, OK hands the picker, the notes and the dialog to OkClickListener, and
     * Cancel is handled by CancelClickListener.
     */
    public final class AddClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view)
        {
            try
            {
                EditDialog dialog = new EditDialog(VisitedList.this, R.layout.add_visited_list, R.string.add);
                CustomersEdit editCustomers = dialog.findViewById(R.id.editCustomers);
                // The picker's text view is assigned before setupCustomerList is called on it.
                editCustomers.customersText = dialog.findViewById(R.id.textCustomers);
                editCustomers.setupCustomerList(VisitedList.this);

                ArbDBEditText editNotes = dialog.findViewById(R.id.editNotes);
                editNotes.setHint(getLang(R.string.notes));

                Button buttonOK = dialog.findViewById(R.id.buttonOK);
                buttonOK.setOnClickListener(new OkClickListener(
                        VisitedList.this, editCustomers, editNotes, dialog));
                Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(new CancelClickListener(dialog));

                // An outside tap does not dismiss the dialog, so an entry in progress is not
                // discarded by accident.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            catch(Exception e)
            {
                ArbGlobal.addError("Acc757", e);
            }
        }
    }
}
