/*
 * Runs the orders screen. On creation it wires the header icons and details pane, starts a sync
 * with a progress message, and begins an auto-refresh chain that reloads the orders list once the
 * configured number of seconds has passed. The chain is a one-second timer that reschedules itself
 * from the UI thread and counts ticks in refreshTicks; manual syncs and reloads reset that count.
 * autoRefresh gates every tick, and finish and onDestroy clear it, so the chain stops at its next
 * tick.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccBaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;

import pos.LoadOrdersRunnable;
import pos.OrderListAdapter;
import pos.PosOrderActivity;
import pos.SyncOrdersThread;

import java.util.Timer;
import java.util.TimerTask;

public class PosOrder extends PosOrderActivity {

    public ListView ordersList;
    public OrderListAdapter ordersAdapter;

    /**
     * Read on each tick; once false, no further reload or reschedule happens. refreshTicks counts
     * seconds since the last sync or reload.
     */
    public boolean autoRefresh = true;
    public int refreshTicks = 0;

    public final class SyncClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            refreshTicks = 0;
            showProgress(R.string.sync_please_wait);
            new SyncOrdersThread(PosOrder.this, true).start();
        }
    }

    @Override
    public final void finish() {
        // Cleared in both finish and onDestroy, so leaving through the menu icon stops refreshing
        // before the activity is destroyed.
        autoRefresh = false;
        super.finish();
    }

    @Override
    public final void onDestroy() {
        autoRefresh = false;
        super.onDestroy();
    }

    @Override
    public final void reloadOrders() {
        refreshTicks = 0;
        runOnUiThread(new LoadOrdersRunnable(PosOrder.this, true));
    }

    public final void scheduleRefresh() {
        if (!autoRefresh) return;

        // The Handler binds to the calling thread's looper. The first call comes from onCreate and
        // later calls come from the handler's own runnable, so every tick is processed on the UI
        // thread.
        final Handler handler = new Handler();
        // A new Timer and its thread are made on every tick, and cancelled once its task runs.
        final Timer timer = new Timer();

        // Ticks once a second and reloads the orders when the configured interval has passed
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside its own task ends this Timer's thread after the single run,
                // leaving at most one pending timer in the chain.
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (autoRefresh) {
                                refreshTicks++;
                                // The test is strictly greater, so with ordersRefreshSeconds of 10
                                // the reload fires on the eleventh tick, about eleven seconds
                                // after the last reset.
                                if (refreshTicks > AppConfig.ordersRefreshSeconds) {
                                    refreshTicks = 0;
                                    runOnUiThread(new LoadOrdersRunnable(PosOrder.this, false));
                                }
                                // Rescheduling only inside the autoRefresh check is what ends the
                                // chain when the flag is cleared.
                                scheduleRefresh();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc270", e);
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000);
    }

    public final class FinishClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_order);
            setLayoutColorAndLang();

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new FinishClickListener());

            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new SyncClickListener());

            ordersList = (ListView) findViewById(R.id.listOrders);

            // The details pane is set up in its own try, so a failure there is logged under its
            // own code and the sync, refresh chain and title still start.
            try {
                detailsList = (ListView) findViewById(R.id.listDetails);
                detailsList.setAdapter(detailsAdapter);
                Button butEndOrder = (Button) findViewById(R.id.butEndOrder);
                butEndOrder.setOnClickListener(new PosOrderActivity.EndOrderClickListener());
                findViewById(R.id.layoutTotal).setVisibility(View.GONE);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc298", ex);
            }

            refreshTicks = 0;
            showProgress(R.string.sync_please_wait);
            new SyncOrdersThread(PosOrder.this, true).start();
            scheduleRefresh();

            String strFormat = getLang(R.string.orders_screen);
            // Only when the configured part GUID differs from the all-zero GUID is that part's
            // name, looked up in Parts, appended to the title after a slash.
            if (!AppConfig.partGUID.equals("00000000-0000-0000-0000-000000000000"))
                strFormat += " / " + AppContext.getDatabase().getValueStr("Parts", AppContext.getNameField(), "GUID = '" + AppConfig.partGUID + "'", "");
            textTitle.setText(strFormat);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc271", ex);
        }
    }

}
