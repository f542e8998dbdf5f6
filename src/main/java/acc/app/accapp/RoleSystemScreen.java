/*
 * Full-screen display of queued bill numbers. It reads up to 21 RoleSystem entries with State 0
 * whose bills have StateBill 2 and are neither recycled nor exported, newest first, and shows them
 * in 21 text slots: slot 0 has its own top row and the rest fill ten two-slot rows. onCreate binds
 * the slot views, sizes the fonts and starts scheduleRefresh, which runs loadSlots on the main
 * thread after each interval and then schedules itself again until onDestroy clears running.
 * loadSlots hides empty or over-limit slots, plays a tone when the top number changes and toggles
 * the top slot's colors on each pass. When AppConfig enables it, a ConsumerScreen session is
 * opened with the activity and closed in onDestroy.
 */
package acc.app.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.BaseDisplayActivity;
import common.ConsumerScreen;
import core.AppContext;
import core.AppSettings;
import core.FontSize;

import java.util.Timer;
import java.util.TimerTask;

public class RoleSystemScreen extends BaseDisplayActivity {

    /**
     * Views for one slot. Slot 0 has its own row, while slots 1 and 2, 3 and 4, up to 19 and 20
     * share a row layout; loadSlots compares these layouts to decide whether a row may be hidden.
     */
    public final class RoleItemViews {
        public TextView numberView;
        public LinearLayout rowLayout;
    }

    /**
     * Created only when the consumer screen is enabled, otherwise null, which onDestroy checks
     * before closing it.
     */
    public ConsumerScreen consumerSession;
    public boolean running = true;
    public TextView titleView;
    /**
     * Background of the top slot on its highlighted passes, parsed from AppConfig.roleColor in
     * onCreate.
     */
    public int highlightColor;
    /**
     * Top number seen on the last pass. It starts at 0, so the first non-empty load plays the
     * tone.
     */
    public int lastFirstNumber = 0;
    /**
     * Starts true and is flipped before each use. The first pass therefore paints white on blue,
     * matching onCreate, and the second paints black on highlightColor.
     */
    public boolean highlighted = true;
    public RoleItemViews[] slots;

    /**
     * Runs on the main thread from the refresh chain and changes views directly. Any failure is
     * logged, and a database connection check then decides whether to show a message.
     */
    public static void loadSlots(RoleSystemScreen objectInstance) {
        try {
            int i;
            String sql = " select ";
            // The 21-row cap is written as top 21 for MSSQL and as LIMIT 21 at the end for other
            // engines, so the cursor never yields more rows than the numbers array holds.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                sql += " top 21";
            sql += " Pos.NumberDay, RoleSystem.DateTime from RoleSystem ";
            sql += " inner join Pos on Pos.GUID = RoleSystem.GUID ";
            sql += " where (RoleSystem.State = 0) and (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = 2) ";
            // roleBillType 0 shows every bill type. A positive value is one above the TypeBill it
            // selects, so 1 selects TypeBill 0 and 3 selects TypeBill 2.
            if (AppConfig.roleBillType > 0) {
                sql += " and (Pos.TypeBill = " + Integer.toString(AppConfig.roleBillType - 1) + ") ";
            }
            sql += " order by RoleSystem.DateTime DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT 21";
            // Unused slots stay 0, which later marks them as empty; a bill whose NumberDay is
            // itself 0 is shown as empty too.
            final int[] numbers = new int[21];
            for (i = 0; i < 21; i++)
                numbers[i] = 0;
            // i starts at -1 so that, after the increment, the first row lands in index 0.
            i = -1;
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    numbers[i] = cursor.getInt("NumberDay");
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The newest non-zero number, or 0 when nothing is queued.
            int firstNumber = 0;
            for (i = 0; i < 21; i++)
                if (numbers[i] != 0) {
                    firstNumber = numbers[i];
                    break;
                }
            for (i = 0; i < 21; i++) {
                objectInstance.slots[i].numberView.setText(Integer.toString(numbers[i]));
                // INVISIBLE keeps the slot's space, and the row keeps the visibility the previous
                // pass set. A row therefore stays in place when only one of its two numbers
                // empties.
                if (numbers[i] == 0) {
                    objectInstance.slots[i].numberView.setVisibility(View.INVISIBLE);
                } else {
                    // Slots at or past roleCount are hidden, even when they hold a number, and so is
                    // their row unless an allowed slot shares it; with roleCount 5, slots 5 to 20 are hidden.
                    if (AppConfig.roleCount <= i) {
                        objectInstance.slots[i].numberView.setVisibility(View.INVISIBLE);
                        if (i == 0 || AppConfig.roleCount < i || objectInstance.slots[i - 1].rowLayout != objectInstance.slots[i].rowLayout)
                            objectInstance.slots[i].rowLayout.setVisibility(View.GONE);
                    } else {
                        objectInstance.slots[i].numberView.setVisibility(View.VISIBLE);
                        objectInstance.slots[i].rowLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // a new number at the top plays the tone
            if (firstNumber != objectInstance.lastFirstNumber) {
                // The check compares against any earlier value, so the tone also plays when the
                // queue empties, for example when the top goes from 17 to 0.
                objectInstance.lastFirstNumber = firstNumber;
                // A new player is created on every change and released once it finishes playing.
                final MediaPlayer player = MediaPlayer.create(objectInstance, R.raw.tone);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
            // the top number blinks on every refresh
            objectInstance.highlighted = !objectInstance.highlighted;
            if (objectInstance.highlighted) {
                objectInstance.slots[0].numberView.setTextColor(Color.BLACK);
                objectInstance.slots[0].numberView.setBackgroundColor(objectInstance.highlightColor);
            } else {
                objectInstance.slots[0].numberView.setTextColor(Color.WHITE);
                objectInstance.slots[0].numberView.setBackgroundColor(Color.BLUE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc262", e);
            try {
                // Only a failed connection check leads to a message; other errors are just logged.
                if (!AppContext.checkConnection(objectInstance)) {
                    objectInstance.showMes(R.string.meg_error_connecting_database);
                }
            } catch (Exception e2) {
                ArbGlobal.addError("Acc262", e2);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            highlightColor = ArbConvert.getColorHexTrans(AppConfig.roleColor);
            setContentView(R.layout.pos_display);
            setLayoutColorAndLang();
            findViewById(R.id.layoutRoleSystem).setVisibility(View.VISIBLE);
            // Without the consumer screen its layout is removed and consumerSession stays null.
            if (AppConfig.consumerScreenEnabled) {
                consumerSession = new ConsumerScreen(RoleSystemScreen.this, null, "Consumer");
            } else {
                findViewById(R.id.layoutPosScreen).setVisibility(View.GONE);
            }
            // All 21 holders exist before the lookups assign their views. The number ids end in 00
            // to 20 and the row ids in 00 to 10.
            slots = new RoleItemViews[21];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new RoleItemViews();
            }
            slots[20].numberView = (TextView) findViewById(R.id.textRoleSystem20);
            slots[19].numberView = (TextView) findViewById(R.id.textRoleSystem19);
            slots[18].numberView = (TextView) findViewById(R.id.textRoleSystem18);
            slots[17].numberView = (TextView) findViewById(R.id.textRoleSystem17);
            slots[16].numberView = (TextView) findViewById(R.id.textRoleSystem16);
            slots[15].numberView = (TextView) findViewById(R.id.textRoleSystem15);
            slots[14].numberView = (TextView) findViewById(R.id.textRoleSystem14);
            slots[13].numberView = (TextView) findViewById(R.id.textRoleSystem13);
            slots[12].numberView = (TextView) findViewById(R.id.textRoleSystem12);
            slots[11].numberView = (TextView) findViewById(R.id.textRoleSystem11);
            slots[10].numberView = (TextView) findViewById(R.id.textRoleSystem10);
            slots[9].numberView = (TextView) findViewById(R.id.textRoleSystem09);
            slots[8].numberView = (TextView) findViewById(R.id.textRoleSystem08);
            slots[7].numberView = (TextView) findViewById(R.id.textRoleSystem07);
            slots[6].numberView = (TextView) findViewById(R.id.textRoleSystem06);
            slots[5].numberView = (TextView) findViewById(R.id.textRoleSystem05);
            slots[4].numberView = (TextView) findViewById(R.id.textRoleSystem04);
            slots[3].numberView = (TextView) findViewById(R.id.textRoleSystem03);
            slots[2].numberView = (TextView) findViewById(R.id.textRoleSystem02);
            slots[1].numberView = (TextView) findViewById(R.id.textRoleSystem01);
            slots[0].numberView = (TextView) findViewById(R.id.textRoleSystem00);
            slots[20].rowLayout = (LinearLayout) findViewById(R.id.layoutRole10);
            slots[19].rowLayout = (LinearLayout) findViewById(R.id.layoutRole10);
            slots[18].rowLayout = (LinearLayout) findViewById(R.id.layoutRole09);
            slots[17].rowLayout = (LinearLayout) findViewById(R.id.layoutRole09);
            slots[16].rowLayout = (LinearLayout) findViewById(R.id.layoutRole08);
            slots[15].rowLayout = (LinearLayout) findViewById(R.id.layoutRole08);
            slots[14].rowLayout = (LinearLayout) findViewById(R.id.layoutRole07);
            slots[13].rowLayout = (LinearLayout) findViewById(R.id.layoutRole07);
            slots[12].rowLayout = (LinearLayout) findViewById(R.id.layoutRole06);
            slots[11].rowLayout = (LinearLayout) findViewById(R.id.layoutRole06);
            slots[10].rowLayout = (LinearLayout) findViewById(R.id.layoutRole05);
            slots[9].rowLayout = (LinearLayout) findViewById(R.id.layoutRole05);
            slots[8].rowLayout = (LinearLayout) findViewById(R.id.layoutRole04);
            slots[7].rowLayout = (LinearLayout) findViewById(R.id.layoutRole04);
            slots[6].rowLayout = (LinearLayout) findViewById(R.id.layoutRole03);
            slots[5].rowLayout = (LinearLayout) findViewById(R.id.layoutRole03);
            slots[4].rowLayout = (LinearLayout) findViewById(R.id.layoutRole02);
            slots[3].rowLayout = (LinearLayout) findViewById(R.id.layoutRole02);
            slots[2].rowLayout = (LinearLayout) findViewById(R.id.layoutRole01);
            slots[1].rowLayout = (LinearLayout) findViewById(R.id.layoutRole01);
            slots[0].rowLayout = (LinearLayout) findViewById(R.id.layoutRole00);
            // Every row but the top one starts hidden. loadSlots reveals a row once one of its
            // slots holds a non-zero number at an index below roleCount.
            for (int i = 1; i < slots.length; i++) {
                slots[i].rowLayout.setVisibility(View.GONE);
            }
            titleView = (TextView) findViewById(R.id.textRoleSystemTitle);
            AppSettings.setActiveScreen(1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc690", e);
        }
        // A separate try block, so font sizing still runs after a failure above, and a missing
        // title or slot view is only logged here.
        try {
            Typeface typeface = titleView.getTypeface();
            // Base size in scaled pixels for each font setting: 25 for Small, 33 for Medium and 41
            // otherwise.
            int fontSize = (AppSettings.fontSize == FontSize.Small) ? 25 : ((AppSettings.fontSize == FontSize.Medium) ? 33 : 41);
            // fewer visible numbers get a larger font
            int x = 10 - AppConfig.roleCount;
            // Each count below 10 adds 5, so Medium with roleCount 4 gives 33 + 6 × 5 = 63; a
            // roleCount of 10 or more adds nothing.
            if (x > 0) {
                fontSize = fontSize + (x * 5);
            }
            for (int i = 0; i < slots.length; i++) {
                slots[i].numberView.setTextSize(fontSize);
            }
            titleView.setTextSize(fontSize);
            titleView.setTypeface(typeface, Typeface.BOLD);
            slots[0].numberView.setTextColor(Color.WHITE);
            slots[0].numberView.setBackgroundColor(Color.BLUE);
            // The top slot is 10 larger again, 73 in the example above, and starts in the
            // white-on-blue style that the first refresh keeps.
            slots[0].numberView.setTextSize(fontSize + 10);
            for (int i = 0; i < slots.length; i++) {
                slots[i].numberView.setTypeface(typeface, Typeface.BOLD);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc690", e);
        }
        // The first load comes only after one full interval, so until then the slots stay as
        // onCreate left them.
        scheduleRefresh();
        startDisplay();
    }

    /**
     * Each run schedules the next only after loadSlots finishes, so refreshes never overlap. The
     * chain stops once running is false. A new Timer thread is created for every tick and cancelled
     * once its task runs.
     */
    public final void scheduleRefresh() {
        // Bound to the calling thread's looper. The first call comes from onCreate and later ones
        // from the posted runnable, so every loadSlots runs on the main thread, where it may touch
        // the views.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        // the refresh interval is set in tenths of a second
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // loadSlots catches its own exceptions, so rescheduling still happens
                        // after a failed pass. Only an error from scheduleRefresh itself reaches
                        // this catch, and then the chain ends.
                        try {
                            if (running) {
                                loadSlots(RoleSystemScreen.this);
                                scheduleRefresh();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc262", e);
                        }
                    }
                });
            }
        }, AppConfig.roleRefreshInterval * 100);
    }

    @Override
    public final void onDestroy() {
        try {
            // Cleared first, so that a tick already queued on the main thread finds it false and
            // neither loads nor reschedules.
            running = false;
            if (consumerSession != null) {
                consumerSession.close();
            }
            super.onDestroy();
        } catch (Exception e) {
            ArbGlobal.addError("Acc691", e);
        }
    }
}
