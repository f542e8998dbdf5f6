/*
 * Shows an admin list with a total in its title bar and hides the card, gift and PayPal sections
 * that the app settings leave disabled. loadItemsAsync is the shared loading path. It shows a
 * blocking progress dialog, builds the item array and adapter on a worker thread, then hands them
 * to the UI thread to fill the list and write the formatted total into the title. It runs from
 * startSetting, from onCreate right after startSetting, and from the refresh icon, so creating the
 * screen starts two loads.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AccBaseActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AdminItem;
import core.AppContext;
import core.AppSettings;

import pos.AdminAdapter;
import pos.AdminData;

public class PosAdmin extends AccBaseActivity {

    public static final int selectedIndex = 0;

    /**
     * Bound to the refresh icon in startSetting; each tap starts another full load, even if one is
     * still running.
     */
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            loadItemsAsync();
        }
    }

    public final void loadItemsAsync() {
        try {
            // The dialog is shown on the calling thread before the worker starts. The worker's
            // finally block cancels it whether loading succeeded or threw, which can happen before
            // the posted UI update has run.
            final ProgressDialog progress = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1);
                        // Items and adapter are built off the UI thread; only the view updates are
                        // posted back with runOnUiThread.
                        final AdminItem[] listExtra = new AdminData().getItems();
                        final AdminAdapter mArrayAdapter = new AdminAdapter(PosAdmin.this, listExtra);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ListView lst = (ListView) findViewById(R.id.listAdmin);
                                    lst.setAdapter(mArrayAdapter);
                                    AdminData temp = new AdminData();
                                    TextView textTitle = (TextView) findViewById(R.id.textTitle);
                                    // The title, set earlier to the balance label, is replaced
                                    // here by the adapter's total, formatted through a fresh
                                    // AdminData instance.
                                    textTitle.setText(temp.formatValue(mArrayAdapter.getTotal(), false));
                                } catch (Exception e) {
                                    ArbGlobal.addError("Acc526", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc526", e);
                    } finally {
                        progress.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            // Reached only if showing the dialog or starting the thread fails; errors inside the
            // worker are logged under a separate code.
            ArbGlobal.addError("Acc621", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_admin);
            startSetting();
            setLayoutColorAndLang();
            loadItemsAsync();
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    @Override
    public final void startSetting() {
        super.startSetting();
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(AppContext.getLangText(R.string.balance));
            if (!AppSettings.cardPosEnabled) {
                findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
            }
            if (!AppSettings.giftPosEnabled) {
                findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
            }
            if (!AppSettings.paypalPosEnabled) {
                findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
            }
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new RefreshClickListener());
            loadItemsAsync();
        } catch (Exception e) {
            ArbGlobal.addError("Acc052", e);
        }
    }

}
