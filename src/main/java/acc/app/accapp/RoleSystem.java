/*
 * Lists point-of-sale bills that have StateBill 2, IsRecycleBin 0 and IsExport 0 and are not yet
 * in the RoleSystem table, ordered by their daily number. refreshBills shows a wait dialog and
 * runs loadBills on a worker thread. loadBills builds a fresh TableListLoader from the query,
 * posts a RoleSystemListUpdate to the UI thread and attaches a RoleSystemItemListener. onCreate
 * wires the toolbar icons and starts the first load, and every onResume loads again. The volatile
 * loading flag, shared by the UI thread and the worker, keeps a second load from starting while
 * one runs.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.ProgramInfo;
import common.RoleSystemItemListener;
import common.RoleSystemListUpdate;
import core.AppContext;
import core.AppSettings;
import core.FontSize;
import core.PriceTypes;
import tables.TableListLoader;

public class RoleSystem extends AccBaseActivity {
    public TextView titleView;
    public TableListLoader grid;
    public ListView listView;
    public static final int defaultTag = 0;
    /**
     * Set on the UI thread just before the worker starts and cleared by the worker when it ends;
     * volatile so the UI thread sees the worker's reset.
     */
    private volatile boolean loading;

    /**
     * Runs on the worker thread started by refreshBills. Each call replaces grid with a new
     * loader, so the posted list update and the item listener both belong to the latest load. If
     * the load throws, the error is logged and no list update is posted.
     */
    public static void loadBills(RoleSystem objectInstance) {
        try {
            objectInstance.grid = new TableListLoader();
            // open bills that are not yet queued, colored by state and bill type
            String sql = " select     '' as Code,    Pos.NumberDay as Number , Pos.GUID,      Pos.NumberDay as Name,    Pos.NumberDay as LatinName,     coalesce(Pos.DateTime, '') as Time,     0 as Price,     ";
            sql += "Case coalesce(Pos.StateBill, -1)          ";
            sql += "When 0 then       ";
            sql += "Case coalesce(Pos.TypeBill, -1)           ";
            sql += "When 3 then 13346421         ";
            sql += "else 16358569      ";
            sql += "end       ";
            sql += "When 1 then 12046695       ";
            sql += "else 16777215      ";
            sql += "end as Color      ";
            sql += "from Pos    ";
            sql += "left join Customers on Pos.CustomerGUID = Customers.GUID   ";
            sql += "where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and Pos.GUID not in (select GUID from RoleSystem)  ";
            sql += "order by Pos.NumberDay ";
            objectInstance.grid.load(objectInstance, null, AppContext.getDb(), sql, false, PriceTypes.getDefault(), "Name", -1, AppSettings.listStyle);
            // Posted rather than run here, because this method runs off the UI thread.
            objectInstance.runOnUiThread(new RoleSystemListUpdate(objectInstance));
            objectInstance.grid.listener = new RoleSystemItemListener(objectInstance);
        } catch (Exception e) {
            ArbGlobal.addError("Acc464", e);
        }
    }

    /**
     * setTextAppearance also applies the style's text color, so the color read first is put back
     * afterwards. Small font gets the medium appearance and any other size the large one.
     */
    public final void setupTitle() {
        try {
            titleView = (TextView) findViewById(R.id.textTitle);
            ColorStateList defaultColor = titleView.getTextColors();
            if (AppSettings.fontSize == FontSize.Small) {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            titleView.setTextColor(defaultColor);
            titleView.setText(AppContext.getLang(R.string.role_system));
        } catch (Exception e) {
            ArbGlobal.addError("Acc968", e);
        }
    }

    /**
     * Shows a wait dialog and loads on a new thread, unless a load is already running. The
     * finally block closes the dialog even when loading fails.
     */
    public final void refreshBills() {
        final ProgressDialog dialog;
        // onCreate and the onResume that follows both call this; while the first load is still
        // running, the second call returns here without loading.
        if (loading) {
            return;
        }
        try {
            dialog = ProgressDialog.show(RoleSystem.this, "", AppContext.getLang(R.string.loading_please_wait), true);
            Thread thread = new Thread() {
                @Override
                public final void run() {
                    try {
                        loadBills(RoleSystem.this);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc526", e);
                    } finally {
                        dialog.cancel();
                        loading = false;
                    }
                }
            };
            // The flag is raised only after the dialog and thread exist, so if ProgressDialog.show
            // throws, loading stays false and the next call can try again.
            loading = true;
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc621", e);
        }
    }

    /**
     * Reloads the list when the refresh icon is tapped; a tap during a running load does nothing.
     */
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            refreshBills();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_system);
        try {
            setLayoutColorAndLang();
            ImageView iconMenu = (ImageView) findViewById(R.id.imageMenu);
            iconMenu.setOnClickListener(new MenuClickListener());
            ImageView iconRefresh = (ImageView) findViewById(R.id.imageRefresh);
            iconRefresh.setOnClickListener(new RefreshClickListener());
            TextView txtTitle = (TextView) findViewById(R.id.textTitle);
            txtTitle.setOnClickListener(new TitleClickListener());
            txtTitle.setOnLongClickListener(new TitleLongClickListener());
            ImageView iconFavorite = (ImageView) findViewById(R.id.imageFavorites);
            iconFavorite.setOnClickListener(new FavoritesClickListener());
            iconFavorite.setOnLongClickListener(new FavoritesLongClickListener());
            int businessType = ProgramInfo.businessType;
            // The favorites bar is made visible only for business types 1 and 12; for any other
            // type it keeps the visibility the layout gives it.
            if (businessType == 1 || businessType == 12) {
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            }
            // listView and the title are set up before the first refresh hands this activity to
            // the loader thread.
            listView = (ListView) findViewById(R.id.listTable);
            setupTitle();
            refreshBills();
            AppSettings.setActiveScreen(2);
        } catch (Exception e) {
            ArbGlobal.addError("Acc967", e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshBills();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
