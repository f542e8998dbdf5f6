/*
 * Drives a customer-facing display that shows sellable materials one at a time. show binds the
 * widgets from either the host screen or the Presentation, then sets up price visibility, the LCD
 * ticker, the title, the logo and font sizes. It calls loadMaterials, which queries the Materials
 * table into items, shows the first entry through showNextItem and schedules a DelayedPostTask 15
 * seconds later. showNextItem advances currentIndex with wraparound and fills the image, names,
 * price and notes. dismiss marks the screen as not showing and destroys the LCD view.
 */
package acc.db.accapp;

import android.app.Presentation;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

import java.util.Timer;
import java.util.TimerTask;

public final class PosScreen {
    /**
     * When non-null, every widget is looked up in this host instead of in presentation; the LCD
     * layout lookup in show applies the same choice.
     */
    public PosMenuHooks host;
    public Presentation presentation;
    public ArbViewLCD lcdView;

    public boolean active = true;
    public boolean showing = true;

    /**
     * Column name spliced directly into the SELECT list of loadMaterials under the alias Price;
     * show overwrites it with its columnName argument.
     */
    public String priceColumn = "PriceNull";
    public String label = "";
    /**
     * Filled by loadMaterials, one entry per matching material, with the material GUID in code and
     * the chosen price column in total.
     */
    public BillSummary[] items;
    /**
     * Index of the item on screen; -1 means none yet, so the next showNextItem call moves it to 0.
     */
    public int currentIndex = -1;

    public ImageView iImg;
    public ImageView logoImg;
    public TextView bigNumberTextView;
    public TextView name2TextView;
    public TextView name3TextView;
    public TextView priceTextView;
    public TextView notesTextView;
    public TextView titleTextView;

    public PosScreen() {}

    /**
     * Widgets must be bound before loadMaterials runs, because loadMaterials immediately calls
     * showNextItem, which writes into them. The two try blocks are independent: a setup failure is
     * logged as Acc052 and the styling block is still attempted, with its own failures logged as
     * Acc949.
     */
    public final void show(PosMenuHooks host, Presentation display, String columnName) {
        this.host = host;
        presentation = display;
        priceColumn = columnName;

        try {
            ArbGlobal.addMes("AppPosScreen: Create");

            // The same ids are looked up in whichever container is in use; presentation is only
            // dereferenced when host is null.
            if (this.host != null) {
                bigNumberTextView = this.host.findViewById(R.id.screen_bignumber_textview);
                name2TextView = this.host.findViewById(R.id.screen_name2_textview);
                name3TextView = this.host.findViewById(R.id.screen_name3_textview);
                priceTextView = this.host.findViewById(R.id.screen_price_textview);
                notesTextView = this.host.findViewById(R.id.screen_notes_textview);
                iImg = this.host.findViewById(R.id.screen_img);
                logoImg = this.host.findViewById(R.id.screen_logo);
                titleTextView = this.host.findViewById(R.id.screen_title_textview);
                lcdView = this.host.findViewById(R.id.screen_lcdview);
            } else {
                bigNumberTextView = this.presentation.findViewById(R.id.screen_bignumber_textview);
                name2TextView = this.presentation.findViewById(R.id.screen_name2_textview);
                name3TextView = this.presentation.findViewById(R.id.screen_name3_textview);
                priceTextView = this.presentation.findViewById(R.id.screen_price_textview);
                notesTextView = this.presentation.findViewById(R.id.screen_notes_textview);
                iImg = this.presentation.findViewById(R.id.screen_img);
                logoImg = this.presentation.findViewById(R.id.screen_logo);
                titleTextView = this.presentation.findViewById(R.id.screen_title_textview);
                lcdView = this.presentation.findViewById(R.id.screen_lcdview);
            }

            // This only ever hides the price; nothing here makes it visible again, so otherwise
            // the layout's own visibility applies.
            if (!AccountSelection.isShowPrice)
                priceTextView.setVisibility(View.GONE);

            loadMaterials();

            refreshTitle();

            Bitmap bitmap = AppContext.getDefaultBitmap(true);
            logoImg.setImageBitmap(bitmap);

            View lcdLayout;

            // The ticker only runs when a database name is selected, and refreshTitle hides the
            // title in that same case, so the name appears either in the ticker or in the title.
            lcdView.text = SettingsStore.selectedDbName;
            if (lcdView.text.equals("") == false) {
                lcdView.timeMove = 50;
                lcdView.rowCount = 16;
                lcdView.running = true;
                // isRight is set from whether the ticker text is Arabic, so right-to-left names
                // are flagged for the LCD view.
                lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);

                lcdView.lightOff = -12115668;
                lcdView.lightOn = ArbConvert.getColorHexTrans(AccountSelection.colorGreen);

                lcdView.restart();

                if (this.host != null) lcdLayout = this.host.findViewById(R.id.layout_lcd);
                else lcdLayout = this.presentation.findViewById(R.id.layout_lcd);
                lcdLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (this.host != null) lcdLayout = this.host.findViewById(R.id.layout_lcd);
                else lcdLayout = this.presentation.findViewById(R.id.layout_lcd);
                lcdLayout.setVisibility(View.GONE);
            }

            iImg.setOnLongClickListener(new LongClickHandler4(this, 0));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc052", ex);
        }

        try {
            // Typeface and text colors are captured from name2TextView before any change and
            // reused for every widget, so the layout's font family is kept while the style becomes
            // bold.
            Typeface typeface = name2TextView.getTypeface();
            ColorStateList colorStateList = name2TextView.getTextColors();

            // Sizes per setting: Small gives names and title 30, price and notes 20, big number
            // 150; Medium gives 40, 30 and 200; any other value gives 60, 50 and 300.
            if (SettingsStore.typeSize == FontSize.Small) {
                name2TextView.setTextSize(30);
                name3TextView.setTextSize(30);
                priceTextView.setTextSize(20);
                notesTextView.setTextSize(20);
                titleTextView.setTextSize(30);

                bigNumberTextView.setTextSize(150);

            } else if (SettingsStore.typeSize == FontSize.Medium) {
                name2TextView.setTextSize(40);
                name3TextView.setTextSize(40);
                priceTextView.setTextSize(30);
                notesTextView.setTextSize(30);
                titleTextView.setTextSize(40);

                bigNumberTextView.setTextSize(200);

            } else {
                name2TextView.setTextSize(60);
                name3TextView.setTextSize(60);
                priceTextView.setTextSize(50);
                notesTextView.setTextSize(50);
                titleTextView.setTextSize(60);

                bigNumberTextView.setTextSize(300);
            }

            // Both name lines keep the original color of name2TextView; price, notes, title and
            // big number get fixed color values.
            name2TextView.setTextColor(colorStateList);
            name3TextView.setTextColor(colorStateList);
            priceTextView.setTextColor(-15138305);
            notesTextView.setTextColor(-16738752);
            titleTextView.setTextColor(-16738752);
            bigNumberTextView.setTextColor(-16738752);

            name2TextView.setTypeface(typeface, Typeface.BOLD);
            name3TextView.setTypeface(typeface, Typeface.BOLD);
            priceTextView.setTypeface(typeface, Typeface.BOLD);
            notesTextView.setTypeface(typeface, Typeface.BOLD);
            titleTextView.setTypeface(typeface, Typeface.BOLD);
            bigNumberTextView.setTypeface(typeface, Typeface.BOLD);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc949", ex);
        }
    }

    /**
     * lcdView is null-checked, so this also works after a show that failed before binding. showing
     * is cleared before the LCD is destroyed, so it is false even if destroy throws.
     */
    public final void dismiss() {
        try {
            ArbGlobal.addMes("AppPosScreen: dismiss");

            showing = false;

            if (lcdView != null)
                lcdView.destroy();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1198", ex);
        }
    }

    /**
     * Rebuilds items from one query and restarts the rotation at the first item. If no material
     * matches, it returns before showing anything or scheduling the timer. If the query throws,
     * the error is logged as Acc1194 and execution continues to showNextItem and the timer.
     */
    public final void loadMaterials() {
        try {
            String sql = "";

            // Row-limit syntax depends on the server: MSSQL puts TOP n right after select, other
            // engines append LIMIT n after ORDER BY. With pageLimit 50 that gives "select top 50
            // ..." or "... order by GroupGUID, Ord LIMIT 50".
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += "select ";
                sql += " top " + Integer.toString(SettingsStore.pageLimit);
            } else {
                sql += "select ";
            }

            sql += " GUID, ";
            sql += " Name, ";
            sql += " LatinName, ";
            sql += " " + priceColumn + " as Price, ";
            sql += " Notes, ";
            sql += " GroupGUID ";
            sql += " from Materials ";
            sql += " where (IsView = 1) ";
            sql += " and (IsViewPos = 1) ";
            // A material is listed only when both it and its group are flagged IsView and
            // IsViewPos.
            sql += " and (GroupGUID in (select GUID from Groups where (IsView = 1) and (IsViewPos = 1))) ";

            // Unless service materials are enabled for the screen, only Type 0 materials are
            // listed.
            if (!AccountSelection.isScreenServiceMat)
                sql += " and (Type = 0) ";

            // When groupsPosDef differs from the fixed GUID constant, guidTree expands it into a
            // list of group GUIDs, and isNotShowGroups chooses between excluding materials of
            // those groups and keeping only them.
            if (!AccountSelection.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")) {
                if (AccountSelection.isNotShowGroups)
                    sql += " and (Materials.GroupGUID not in ( " + AppContext.guidTree("Groups", AccountSelection.groupsPosDef) + ")) ";
                else
                    sql += " and (Materials.GroupGUID in ( " + AppContext.guidTree("Groups", AccountSelection.groupsPosDef) + ")) ";
            }

            sql += " order by GroupGUID, Ord ";

            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT " + Integer.toString(SettingsStore.pageLimit);

            ArbDbCursor data = null;
            try {
                data = AppContext.getDb().rawQuery(sql);
                ArbGlobal.addMes("reloadMats Screen: " + data.getCountRow());

                int x = -1;
                // The array is sized from getCountRow up front and filled in cursor order, so
                // entries follow GroupGUID, then Ord.
                items = new BillSummary[data.getCountRow()];

                data.moveToFirst();
                while (data.isAfterLast() == false) {
                    ++x;
                    items[x] = new BillSummary();
                    items[x].code = data.getStr("GUID");
                    items[x].name = data.getStr("Name");
                    items[x].latinName = data.getStr("LatinName");
                    items[x].total = data.getDouble("Price");
                    items[x].notes = data.getStr("Notes");

                    data.moveToNext();
                }

            } finally {
                if (data != null)
                    data.close();
            }

            if (items.length == 0)
                return;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1194", ex);
        }

        // Resetting to -1 makes the following showNextItem display items[0].
        currentIndex = -1;
        showNextItem();

        // cycle to the next item every 15 seconds
        final Handler handler = new Handler();
        // The Handler is created on the calling thread, so the task can post back to it. schedule
        // with a single delay runs the task once, 15000 ms from now.
        Timer timer = new Timer();
        TimerTask task = new DelayedPostTask(this, handler, 0);
        timer.schedule(task, 15000);
    }

    /**
     * Shows the first line of the database name as the title, so "Shop\nBranch" becomes "Shop". A
     * newline at position 0 is not cut because the check needs i > 0. An empty result falls back
     * to the localized POS welcome text.
     */
    public final void refreshTitle() {
        try {
            String s = "";

            if (SettingsStore.selectedDbName.equals("")) {
                s = AccountUtils.getDbName();
                int i = s.indexOf("\n");
                if (i > 0)
                    s = s.substring(0, s.indexOf("\n"));

                if (s.equals(""))
                    s = AppContext.getLang(R.string.str_WelcomePOS);

                titleTextView.setText(s);
            }
            else {
                s = "";

                titleTextView.setText(s);
                titleTextView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc052", ex);
        }
    }

    /**
     * Wraps around: with three items and currentIndex 2, the index becomes 3 and is reset to 0.
     * Any error, including an empty or unset items array, is logged as Acc1195.
     */
    public final void showNextItem() {
        try {
            ++currentIndex;
            if (currentIndex >= items.length)
                currentIndex = 0;

            // The image falls back in order: the material's logo, then its stored image, then the
            // app's default bitmap, and finally the default_img drawable.
            Bitmap bitmap = AccountUtils.loadLogo(items[currentIndex].code);
            if (bitmap == null)
                bitmap = AccountUtils.loadImage(items[currentIndex].code, true);

            if (bitmap == null)
                bitmap = AppContext.getDefaultBitmap(false);

            if (bitmap != null)
                iImg.setImageBitmap(bitmap);
            else
                iImg.setImageResource(R.drawable.default_img);

            name2TextView.setText(items[currentIndex].name);
            name3TextView.setText(items[currentIndex].latinName);

            // The Latin name line is hidden when images are turned off or when it only repeats the
            // primary name.
            if (SettingsStore.isShowImages == false) {
                name3TextView.setVisibility(View.GONE);
            } else if (items[currentIndex].name.equals(items[currentIndex].latinName)) {
                name3TextView.setVisibility(View.GONE);
            } else {
                name3TextView.setVisibility(View.VISIBLE);
            }

            priceTextView.setText(AccountUtils.formatAmountDigits(items[currentIndex].total, false));
            notesTextView.setText(items[currentIndex].notes);

            // The notes line collapses when the material has no notes, so empty notes take no
            // space.
            if (items[currentIndex].notes.equals(""))
                notesTextView.setVisibility(View.GONE);
            else
                notesTextView.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1195", ex);
        }
    }
}
