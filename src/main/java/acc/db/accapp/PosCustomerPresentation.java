/*
 * Shows a customer-facing screen on a secondary Display, built around a PosScreen controller and
 * an ItemEditor list. onCreate inflates the layout, publishes itself in
 * AppContext.customerPresentation, reads pattern flags for the list and schedules a one-time
 * delayed task. Incoming selections go through handleSelection, which parses an index and a code.
 * It then either resets to the remaining-total view through restartScreen or shows the item list
 * through loadPage. dismiss turns orders off and dismisses the controller before closing the
 * presentation.
 */
package acc.db.accapp;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public final class PosCustomerPresentation extends Presentation {
    public PosScreen controller;

    /**
     * Cleared only by dismiss; onCreate sets it true again.
     */
    public boolean orderEnabled = true;

    public ListView listView;
    public ItemEditor adapter;
    public String suffix = "";
    public final PosSettings patternFlags = new PosSettings();
    public int pageIndex = 0;
    /**
     * Index of the previous selection, or -1 once an empty selection has arrived. handleSelection
     * compares against it to tell a first -1 from a repeated one; it starts at 0, so the very
     * first -1 counts as a first one.
     */
    public int pendingIndex = 0;

    public PosCustomerPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A negative screen saver delay is replaced by 10; zero and positive values are kept.
            if(AccountSelection.timerScreenSaver<0)
                AccountSelection.timerScreenSaver=10;
            setContentView(R.layout.customer_screen);
            suffix = " "+AppContext.defaultCurrency.symbol;
            controller = new PosScreen();
            controller.show(null, this, "Consumer");
            controller.label = suffix;

            TextView textWelcome = findViewById(R.id.textWelcome);
            textWelcome.setText(AppContext.getLang(R.string.textWelcome));

            AppContext.customerPresentation=this;
            listView = findViewById(R.id.item_list);
            // Flags must be read before the adapter is configured, since configure receives
            // patternFlags.
            loadPatternFlags();
            adapter = new ItemEditor(null, listView);
            adapter.hideActions = true;
            adapter.configure(null, "00000000-0000-0000-0000-000000000000", R.layout.item_line, "Consumer", false, patternFlags, true, false);
            orderEnabled = true;
            ArbGlobal.addMes("PosCustomer: Create");
            ArbGlobal.addMes("isEnableOrder: true");

            final Handler handler = new Handler();
            final Timer timer = new Timer();
            // The Handler is created on the thread running onCreate, and the Timer fires
            // DelayedPostTask action 4 with that handler once, one second later.
            TimerTask doAsynchronousRefresh = new DelayedPostTask(this, handler, 4);
            timer.schedule(doAsynchronousRefresh, 1000);
        } catch (Exception e) {
            ArbGlobal.addError("Acc697", e);
        }
    }

    public void loadPatternFlags() {
        ArbDbCursor c = null;
        try {
            String sql = " select IsUnity, IsNotes from PosPatterns  where PosPatterns.GUID = '" + AccountSelection.posPatternsDef + "' ";
            c = AppContext.getDb().rawQuery(sql);
            c.moveToFirst();
            // With no matching row, every flag keeps its PosSettings default. With a row, price
            // change and discount fields are turned off and the other two come from the IsUnity
            // and IsNotes columns.
            if (!c.isAfterLast()) {
                patternFlags.allowChangePrice = false;
                patternFlags.showUnitSpinner = c.getBool("IsUnity");
                patternFlags.showDiscountFields = false;
                patternFlags.showStoreFields = c.getBool("IsNotes");
                ArbGlobal.addMes("isAfterLast");
            }

            ArbGlobal.addMes("IsUnity: " + ArbConvert.BoolToSql(patternFlags.showUnitSpinner));
        } catch (Exception e) {
            ArbGlobal.addError("Acc939", e);
        } finally {
            try {
                // c stays null when rawQuery throws, so the close is guarded; it runs in finally
                // whether or not reading failed.
                if (c != null)
                    c.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc939", e);
            }
        }
    }

    public void restartScreen() {
        try {
            pageIndex = 0;
            ArbGlobal.addMes("restartScreen");
            controller.active = true;
            findViewById(R.id.layoutWelcome).setVisibility(View.GONE);
            findViewById(R.id.layoutRemain).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutItem).setVisibility(View.GONE);
            controller.refreshTitle();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }
    }

    public void handleSelection(String str) {
        try {
            // Expects "index;code"; for example, "3;A100" gives index 3 and code "A100". Only the
            // first semicolon splits, so a code may itself contain semicolons. Text with no
            // semicolon makes substring(0, -1) throw, and that is only logged.
            int pos = str.indexOf(";");
            int index;
            String code;

            index = ArbConvert.StrToInt(str.substring(0, pos).trim());
            code = str.substring(pos + 1, str.length());

            pageIndex = 0;
            // Marks the controller inactive first; restartScreen sets it back to active.
            controller.active = false;
            // Index -1 is an empty selection, and a second -1 in a row resets the screen. The
            // first -1 after an item shows the welcome layout and hides the remaining-total
            // layout, unless the big number is blank, in which case it resets instead.
            if (index == -1 && pendingIndex == -1) {
                restartScreen();
            } else if (index == -1 && pendingIndex != -1) {
                pendingIndex = index;
                if (controller.bigNumberTextView.getText().toString().equals(""))
                    restartScreen();
                else {
                    findViewById(R.id.layoutWelcome).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutRemain).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.layoutWelcome).setVisibility(View.GONE);
                findViewById(R.id.layoutRemain).setVisibility(View.VISIBLE);
                pendingIndex = index;
                loadPage(index, code);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc694", e);
        }
    }

    public void loadPage(int index, String code) {
        try {
            findViewById(R.id.layoutItem).setVisibility(View.VISIBLE);
            // parseItems fills the adapter from index and code and returns the item code used
            // below to position the controller.
            String itemCode = adapter.parseItems(index, code);
            listView.setAdapter(adapter);
            listView.setSelection(index);

            String remainStr = AccountUtils.formatDecimalString(adapter.calculateTotals().rate, true);
            try {
                controller.titleTextView.setVisibility(View.VISIBLE);
                // The title gets the total plus controller.label, which onCreate sets to the same
                // currency suffix that is appended for the big number.
                controller.titleTextView.setText(remainStr + controller.label);
            } catch (Exception e) {
                ArbGlobal.addError("Acc052", e);
            }
            remainStr += suffix;
            controller.bigNumberTextView.setText(remainStr);
            // move the screen to the item matching the parsed code
            try {
                for (int i = 0; i < controller.items.length; i++) {
                    if (controller.items[i].code.equals(itemCode)) {
                        // Sets currentIndex one below the match before calling showNextItem; for
                        // example, a match at 4 leaves currentIndex 3. Only the first match
                        // counts, and with no match the controller stays where it was.
                        controller.currentIndex = i - 1;
                        controller.showNextItem();
                        return;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1196", e);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc695", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            ArbGlobal.addMes("PosCustomer: dismiss");
            ArbGlobal.addMes("isEnableOrder: False");
            orderEnabled = false;
            controller.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }
        // Outside the try, so the presentation closes even if dismissing the controller fails.
        super.dismiss();
    }
}
