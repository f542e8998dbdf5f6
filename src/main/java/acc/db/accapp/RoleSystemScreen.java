/*
 * Shows, full screen, the day numbers of pending entries read from the database. onCreate picks
 * one of two layouts, binds 21 cells (each a text view plus the row layout holding it), hides
 * every row except the first and schedules a one-shot delayed task. refreshNumbers runs one query
 * and fills the cells newest first, capping how many are shown. It plays a sound when the newest
 * number changes and flips the first cell's colours on each call, so repeated calls make it blink.
 * The cells, colours and last-seen newest number are the state the two share.
 */
package acc.db.accapp;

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

import java.util.Timer;

public class RoleSystemScreen extends FullscreenActivity
{
    /**
     * Parsed from the account settings in onCreate. The first two alternate on cell 0 while it
     * blinks, and the third fills the background layout.
     */
    public int primaryColor, secondaryColor, backgroundColor;
    public PosScreen session;
    /**
     * Slot 0 holds the newest number. ownerRef is the cell's TextView, and target is the
     * LinearLayout row holding it, which two cells may share.
     */
    public ActionHandler[] cells;
    public TextView titleView, subtitleView;
    public boolean running=true;
    /**
     * Newest number seen by the last refresh. Because it starts at 0, the first refresh that finds
     * any number plays the sound.
     */
    public int preValue =0;
    public boolean blinkState = true;

    /**
     * Any failure is logged as Acc1202, and when the connection check also fails a connection
     * message is shown instead of updated numbers.
     */
    public static void refreshNumbers(RoleSystemScreen activity)
    {
        try
        {
            String sql;
            // SQL Server takes the 21-row cap as TOP right after select; other engines get a
            // trailing LIMIT added below.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                sql = " select  top 21";
            else
                sql = " select ";
            sql += " Pos.NumberDay, RoleSystem.DateTime from RoleSystem ";
            sql += " inner join Pos on Pos.GUID = RoleSystem.GUID ";
            sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
            sql += " where (RoleSystem.State = 0) and (Pos.IsRecycleBin = 0) and (Pos.StateBill = 2) ";
            // Exported bills are dropped unless the setting to show posted bills is on.
            if (!AccountSelection.isShowPostedBillRole )
                sql += " and (Pos.IsExport = 0) ";

            // A positive typeRoleSystem selects one bill type, offset by one: a setting of 2
            // filters on TypeBill = 1, and 0 keeps all types.
            if (AccountSelection.typeRoleSystem > 0)
                sql += " and (Pos.TypeBill = " + Integer.toString(AccountSelection.typeRoleSystem-1) + ") ";

            // The branch filter is added only for a default branch other than the zero GUID, and
            // that GUID is concatenated straight into the SQL text.
            if (!AccountUtils.helper.defaultBranch.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (PosPatterns.BranchGUID = '" + AccountUtils.helper.defaultBranch + "') ";

            sql += " order by RoleSystem.DateTime DESC ";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT 21";
            // A slot left at 0 counts as empty, so a real NumberDay of 0 is hidden like an empty
            // slot.
            int[] values = new int[21];
            for (int i = 0; i < values.length; i++)
                values[i] = 0;
            ArbDbCursor cursor = null;
            try
            {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                // Rows fill slots from 0 in query order, so slot 0 holds the newest entry.
                int row = -1;
                while (cursor.isAfterLast() == false)
                {
                    row++;
                    values[row] = cursor.getInt("NumberDay");
                    cursor.moveToNext();
                }
            } finally
            {
                if (cursor != null)
                    cursor.close();
            }
            // newest number, used to detect a new arrival
            int firstValue = 0;
            // This is slot 0 unless its NumberDay was 0; with no rows, firstValue stays 0.
            for (int i = 0; i<21; i++)
            {
                if (values[i] != 0)
                {
                    firstValue = values[i];
                    break;
                }
            }

            for (int i = 0; i < 21; i++)
            {
                // The daily number as it is called out, spelled in the screen's language without
                // the currency words an amount speller adds (AppContext.formatDayNumber).
                String strValue = AppContext.formatDayNumber(values[i]);
                ((TextView) activity.cells[i].ownerRef).setText(strValue);
                // An empty slot hides only its text, so a row shown on an earlier refresh stays
                // visible.
                if (values[i]==0)
                    ((TextView) activity.cells[i].ownerRef).setVisibility(View.INVISIBLE);
                else
                {
                    // Cells at or past maximumRoleSystem2 stay hidden even when they hold a
                    // number, so that setting caps how many numbers are shown; their row stays
                    // when the last shown cell shares it.
                    if (AccountSelection.maximumRoleSystem2 <= i)
                    {
                        ((TextView) activity.cells[i].ownerRef).setVisibility(View.INVISIBLE);
                        // On the paired layout, cells 3 and 4 share one row and cells 5 and 6 the
                        // next. With maximumRoleSystem2 = 4, cell 4 is hidden but its row stays
                        // for cell 3, while cell 5 removes its row. With the limit at 5, cell 5
                        // removes its own row because cell 4 sits in another one. The i == 0 test
                        // also keeps the check from reading cells[-1].
                        if (i == 0 || AccountSelection.maximumRoleSystem2 < i || activity.cells[i - 1].target != activity.cells[i].target)
                            ((LinearLayout)activity.cells[i].target).setVisibility(View.GONE);
                    }else
                    {
                        ((TextView) activity.cells[i].ownerRef).setVisibility(View.VISIBLE);
                        ((LinearLayout)activity.cells[i].target).setVisibility(View.VISIBLE);
                    }
                }
            }
            // Any change of the newest number plays a sound, including a drop to 0 when the list
            // empties. soundRoleSystem 1 picks the knock sound, and any other value picks the
            // other one.
            if (firstValue != activity.preValue)
            {
                activity.preValue = firstValue;
                MediaPlayer player;
                if (AccountSelection.soundRoleSystem ==1)
                    player = MediaPlayer.create(activity, R.raw.knock_notification);
                else
                    player = MediaPlayer.create(activity, R.raw.new_notification);
                // No reference to the player is kept, so it releases itself when playback ends.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        mp.release();
                    }
                });
                player.start();
            }
            // Each call swaps cell 0 between black on primaryColor and white on secondaryColor, so
            // it blinks at the refresh rate.
            activity.blinkState = !activity.blinkState;
            if (activity.blinkState)
            {
                ((TextView) activity.cells[0].ownerRef).setTextColor(Color.BLACK);
                ((TextView) activity.cells[0].ownerRef).setBackgroundColor(activity.primaryColor);
            }
            else
            {
                ((TextView) activity.cells[0].ownerRef).setTextColor(Color.WHITE);
                ((TextView) activity.cells[0].ownerRef).setBackgroundColor(activity.secondaryColor);
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc1202", e);
            try
            {
                if (!AppContext.checkConnection(activity))
                    activity.showMes(R.string.Acc1639);
            } catch (Exception ex)
            {
                ArbGlobal.addError("Acc1203", ex);
            }
        }
    }

    /**
     * The base size is 25, 33 or 41 by font setting, plus 5 for each slot the cap leaves below 10.
     * A Medium font with maximumRoleSystem2 = 6 gives 33 + 4 × 5 = 53, and a cap of 10 or more
     * adds nothing.
     */
    public final void applyTextSizes()
    {
        try
        {
            android.graphics.Typeface typeface = titleView.getTypeface();
            int textSize;
            if (SettingsStore.typeSize == FontSize.Small)
                textSize = 25;
            else if (SettingsStore.typeSize == FontSize.Medium)
                textSize = 33;
            else
                textSize = 41;
            int bonus = 10 - AccountSelection.maximumRoleSystem2;
            if (bonus > 0)
                textSize += (bonus * 5);

            for (int i = 0; i < cells.length; i++)
                ((TextView) cells[i].ownerRef).setTextSize(textSize);

            titleView.setTextSize(textSize);
            titleView.setTypeface(typeface, Typeface.BOLD);
            // subtitleView is looked up only for the standard layout, so it is null on the paired
            // one.
            if (subtitleView != null)
            {
                subtitleView.setTextSize(textSize);
                subtitleView.setTypeface(typeface, Typeface.BOLD);
            }

            for (int i = 0; i < cells.length; i++)
                ((TextView) cells[i].ownerRef).setTypeface(typeface, Typeface.BOLD);
            ((TextView) cells[0].ownerRef).setTextColor(Color.WHITE);
            ((TextView) cells[0].ownerRef).setBackgroundColor(Color.BLUE);
            if (AccountSelection.isShowPosScreen)
                ((TextView) cells[0].ownerRef).setTextSize(textSize + 10);
            else
                ((TextView) cells[0].ownerRef).setTextSize(textSize * 6);
            
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc690", ex);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int idx;

        try
        {
            primaryColor = ArbConvert.getColorHexTrans(AccountSelection.colorGreen);
            secondaryColor = ArbConvert.getColorHexTrans(AccountSelection.colorBlue);
            backgroundColor = ArbConvert.getColorHexTrans(AccountSelection.colorLightGray);

            if (AccountSelection.isShowPosScreen)
                setContentView(R.layout.activity_alrole_pos);
            else
                setContentView(R.layout.activity_alrole);
            setLayoutColorAndLang();
            View textViewText;

            View viewTop = this.findViewById(R.id.view_top);
            viewTop.setVisibility(View.VISIBLE);

            // Both branches build the same PosScreen. It is shown with the string Consumer and
            // dismissed in onDestroy.
            if (AccountSelection.isShowPosScreen)
                session = new PosScreen();
            else
                session = new PosScreen();
            session.show(this, null, "Consumer");

            // Cells are bound to their view ids in reverse order, and cell 0 is the only one whose
            // row is left visible below.
            cells = new ActionHandler[21];
            for (idx = 0; idx < cells.length; idx++)
                cells[idx] = new ActionHandler();
            cells[20].ownerRef = (TextView) this.findViewById(R.id.ulextView5_cell);
            cells[19].ownerRef = (TextView) this.findViewById(R.id.showTxtView4_cell);
            cells[18].ownerRef = (TextView) this.findViewById(R.id.TextView5_cell);
            cells[17].ownerRef = (TextView) this.findViewById(R.id.showTxtView2_cell);
            cells[16].ownerRef = (TextView) this.findViewById(R.id.ffffffffffffff_cell);
            cells[15].ownerRef = (TextView) this.findViewById(R.id.TextView1_cell);
            cells[14].ownerRef = (TextView) this.findViewById(R.id.TextView2_cell);
            cells[13].ownerRef = (TextView) this.findViewById(R.id.TextView6_cell);
            cells[12].ownerRef = (TextView) this.findViewById(R.id.TextView7_cell);
            cells[11].ownerRef = (TextView) this.findViewById(R.id.TextView8_cell);
            cells[10].ownerRef = (TextView) this.findViewById(R.id.TextView9_cell);
            cells[9].ownerRef = (TextView) this.findViewById(R.id.TextView10_cell);
            cells[8].ownerRef = (TextView) this.findViewById(R.id.TextView11_cell);
            cells[7].ownerRef = (TextView) this.findViewById(R.id.TextView12_cell);
            cells[6].ownerRef = (TextView) this.findViewById(R.id.TextView13_cell);
            cells[5].ownerRef = (TextView) this.findViewById(R.id.TextView15_cell);
            cells[4].ownerRef = (TextView) this.findViewById(R.id.TextView14_cell);
            cells[3].ownerRef = (TextView) this.findViewById(R.id.TextView16_cell);
            cells[2].ownerRef = (TextView) this.findViewById(R.id.ol_lin_18_cell);
            cells[1].ownerRef = (TextView) this.findViewById(R.id.TextView17_cell);
            cells[0].ownerRef = (TextView) this.findViewById(R.id.ColorTxtView_cell);
            // On the paired layout, each pair of consecutive cells from 1 and 2 up to 19 and 20
            // shares a row, and cell 0 has its own. The standard layout gives every cell its own
            // row. The row test in refreshNumbers relies on this sharing.
            if (AccountSelection.isShowPosScreen)
            {
                cells[20].target = (LinearLayout) this.findViewById(R.id.f_l_11);
                cells[19].target = (LinearLayout) this.findViewById(R.id.f_l_11);
                cells[18].target = (LinearLayout) this.findViewById(R.id.f_l_10);
                cells[17].target = (LinearLayout) this.findViewById(R.id.f_l_10);
                cells[16].target = (LinearLayout) this.findViewById(R.id.f_l_9);
                cells[15].target = (LinearLayout) this.findViewById(R.id.f_l_9);
                cells[14].target = (LinearLayout) this.findViewById(R.id.f_l_8);
                cells[13].target = (LinearLayout) this.findViewById(R.id.f_l_8);
                cells[12].target = (LinearLayout) this.findViewById(R.id.f_l_7);
                cells[11].target = (LinearLayout) this.findViewById(R.id.f_l_7);
                cells[10].target = (LinearLayout) this.findViewById(R.id.f_l_6);
                cells[9].target = (LinearLayout) this.findViewById(R.id.f_l_6);
                cells[8].target = (LinearLayout) this.findViewById(R.id.f_l_5);
                cells[7].target = (LinearLayout) this.findViewById(R.id.f_l_5);
                cells[6].target = (LinearLayout) this.findViewById(R.id.f_l_4);
                cells[5].target = (LinearLayout) this.findViewById(R.id.f_l_4);
                cells[4].target = (LinearLayout) this.findViewById(R.id.f_l_3);
                cells[3].target = (LinearLayout) this.findViewById(R.id.f_l_3);
                cells[2].target = (LinearLayout) this.findViewById(R.id.f_l_2);
                cells[1].target = (LinearLayout) this.findViewById(R.id.f_l_2);
                cells[0].target = (LinearLayout) this.findViewById(R.id.f_l_1);
                titleView = (TextView) this.findViewById(R.id.textView1Title);
            } else
            {
                cells[20].target = (LinearLayout) this.findViewById(R.id.f_l_21);
                cells[19].target = (LinearLayout) this.findViewById(R.id.f_l_20);
                cells[18].target = (LinearLayout) this.findViewById(R.id.f_l_19);
                cells[17].target = (LinearLayout) this.findViewById(R.id.f_l_18);
                cells[16].target = (LinearLayout) this.findViewById(R.id.f_l_17);
                cells[15].target = (LinearLayout) this.findViewById(R.id.f_l_16);
                cells[14].target = (LinearLayout) this.findViewById(R.id.f_l_15);
                cells[13].target = (LinearLayout) this.findViewById(R.id.f_l_14);
                cells[12].target = (LinearLayout) this.findViewById(R.id.f_l_13);
                cells[11].target = (LinearLayout) this.findViewById(R.id.f_l_12);
                cells[10].target = (LinearLayout) this.findViewById(R.id.f_l_11);
                cells[9].target = (LinearLayout) this.findViewById(R.id.f_l_10);
                cells[8].target = (LinearLayout) this.findViewById(R.id.f_l_9);
                cells[7].target = (LinearLayout) this.findViewById(R.id.f_l_8);
                cells[6].target = (LinearLayout) this.findViewById(R.id.f_l_7);
                cells[5].target = (LinearLayout) this.findViewById(R.id.f_l_6);
                cells[4].target = (LinearLayout) this.findViewById(R.id.f_l_5);
                cells[3].target = (LinearLayout) this.findViewById(R.id.f_l_4);
                cells[2].target = (LinearLayout) this.findViewById(R.id.f_l_3);
                cells[1].target = (LinearLayout) this.findViewById(R.id.f_l_2);
                cells[0].target = (LinearLayout) this.findViewById(R.id.f_l_1);


                titleView = (TextView) this.findViewById(R.id.textView1Title);
                subtitleView = (TextView) this.findViewById(R.id.textView1Subtitle);
            }

            // Every row except cell 0's starts gone, and refreshNumbers reveals rows as numbers
            // arrive.
            for (idx = 1; idx < cells.length; idx++)
                ((LinearLayout) cells[idx].target).setVisibility(View.GONE);

            textViewText = (LinearLayout) this.findViewById(R.id.linBck);
            textViewText.setBackgroundColor(backgroundColor);
            textViewText.setOnLongClickListener(new LongClickHandler4(this, 20));
            // The setting is written only when it is not already 1, which avoids a save on every
            // start.
            if (SettingsStore.indexRunActivity != 1)
            {
                SettingsStore.indexRunActivity = 1;
                SettingsStore.saveSettings();
            }
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc690", ex);
        }

        // This runs outside the try, so text sizing is still attempted when part of the setup
        // failed; its own errors are logged.
        applyTextSizes();
        // The Handler is created on the thread running onCreate, the main thread, so work posted
        // to it from the Timer's background thread runs there.
        final Handler myHandler = new Handler();
        Timer timer = new Timer();
        // Runs once after timerScreenSaver × 100 ms, so a setting of 50 gives 5000 ms; the Timer
        // itself is not kept.
        timer.schedule(new DelayedPostTask(this, myHandler, 6), AccountSelection.timerScreenSaver * 100);
        hideSystemUi();
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            // running is cleared and the session dialog dismissed before the superclass teardown.
            running = false;
            if (session != null)
                session.dismiss();
            super.onDestroy();
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc691", ex);
        }
    }
}
