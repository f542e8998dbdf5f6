/*
 * Shows a price-check screen for point of sale: the user types, scans or picks a material, and its
 * name, unit, notes, price and image are displayed. The Enter key, the edit's own barcode callback
 * and the camera scan result all go to searchByCode, which turns the text into a material GUID and
 * unit slot and passes them to loadMaterial; the item picker calls loadMaterial directly. onCreate
 * must set priceField and run loadCurrency before the first loadMaterial, because the price query
 * and the conversion read those fields. Closing is gated by finishAllowed, which stays false only
 * in full-screen mode for businessType 5, until a long press on the image or name.
 */
package acc.app.accapp;

import a.AppImages;
import a.StartupSyncThread;
import a.UiVisibilityListener;

import acc.db.arbdatabase.ArbDBEditPos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BarcodeParser;
import d.FileUtils;
import d.FontSize;
import d.ParsedBarcode;
import d.PriceTypes;

public class PosSearch extends acc.db.arbdatabase.AccBaseActivity {

	public static final int defaultIndex;
	public int sdkVersion;
	/**
	 * When false, finish() ignores close requests. onCreate sets it true except in full-screen
	 * mode for businessType 5, and a long press or a failed start-up also sets it true.
	 */
	public boolean finishAllowed;

	public ArbDBEditPos barcodeEdit;
	public TextView nameText;
	public TextView latinNameText;
	public TextView priceText;
	public TextView unityText;
	public TextView notesText;
	public ImageView materialImage;
	public ImageView logoImage;
	public ArbViewLCD lcdView;

	/**
	 * Base name of the price column; loadMaterial appends 2 to 5 for the extra unit slots. It
	 * holds PriceNull until onCreate reads it from PriceTypes.fieldNames by the saved price type
	 * index.
	 */
	public String priceField;
	public String currencyGuid;
	/**
	 * currencyCode is appended to the shown price and exchangeRate divides every loaded price.
	 * loadCurrency resets both, with rate 1 when no POS currency is set.
	 */
	public String currencyCode;
	public double exchangeRate;

	static {
        defaultIndex = 0;
    }

    //========================================================================
    public PosSearch() {
        priceField = "PriceNull";
        currencyGuid = "00000000-0000-0000-0000-000000000000";
        currencyCode = "";
        exchangeRate = 1;
        finishAllowed = false;
    }

    //========================================================================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppSettings.isLandscape) {
                setContentView(R.layout.pos_materials_landscape);
            } else {
                setContentView(R.layout.pos_materials_portrait);
            }

            setLayoutColorAndLang();

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(AppContext.getLang(R.string.search_window));
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            // The menu icon closes through finish(), so it has no effect until finishAllowed is
            // true.
            imageMenu.setOnClickListener(new CloseClickListener());

            barcodeEdit = (ArbDBEditPos) findViewById(R.id.editBarcode);
            barcodeEdit.setOnKeyListener(new EnterKeyListener());
            // Enter presses and barcodes delivered by the edit control itself both end in
            // searchByCode.
            barcodeEdit.setOnSetBarcode(new BarcodeEntryListener());

            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new BarcodeClickListener());

            ImageView imageSearch = (ImageView) findViewById(R.id.imageSearch);
            imageSearch.setOnClickListener(new SearchClickListener());

            nameText = (TextView) findViewById(arb.mhm.arbbarcode.R.id.textName);
            latinNameText = (TextView) findViewById(R.id.textLatinName);
            priceText = (TextView) findViewById(R.id.textPrice);
            unityText = (TextView) findViewById(R.id.textUnity);
            notesText = (TextView) findViewById(R.id.textNotes);

            materialImage = (ImageView) findViewById(R.id.imageMat);
            logoImage = (ImageView) findViewById(R.id.imageLogo);
            lcdView = (ArbViewLCD) findViewById(R.id.viewLCD);

            // A long press on the material image or the name is the way out of the locked
            // full-screen mode, because it enables finish.
            materialImage.setOnLongClickListener(new LongClickCloseListener());
            nameText.setOnLongClickListener(new LongClickCloseListener());

            // Must run before loadMaterial, which builds its column names from priceField.
            priceField = PriceTypes.fieldNames[AppSettings.priceTypeIndex];

            // Order matters here: startSetting needs logoImage and lcdView found above,
            // applyTextStyle needs the text views, and loadCurrency sets the rate and code that
            // loadMaterial uses for the price.
            startSetting();
            applyTextStyle();
            loadCurrency();

            // Shows a first material at start: the GUID of a row whose Number is below 10, loaded
            // in base unit slot 0.
            String matGuid = AppContext.getDb().getValueGuid(
                    "Materials", "GUID", "Number < 10");
            loadMaterial(matGuid, 0);

            StartupSyncThread createDatabase = new StartupSyncThread(this);
            createDatabase.start();

            // Only businessType 5 with full screen set keeps finishAllowed false. sdkVersion is
            // stored only in this branch, so onWindowFocusChanged reapplies the flags just in this
            // mode.
            if (a.SqlFormat.businessType == 5 && AppSettings.isFullScreen) {
                try {
                    sdkVersion = Build.VERSION.SDK_INT;
                    // hide the system bars (immersive sticky full screen)
                    getWindow().getDecorView().setSystemUiVisibility(5894);
                    View decorView = getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(decorView));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc334", ex);
                }
            } else {
                finishAllowed = true;
            }
        } catch (Exception ex) {
            // On any start-up failure the screen is allowed to close and errorSettingClose runs.
            ArbGlobal.addError("Acc334", ex);
            finishAllowed = true;
            errorSettingClose();
        }
    }

    //========================================================================
    @Override
    public final void startSetting() {
        // The logo keeps its layout image if no default image is returned. An empty LCD text hides
        // the whole LCD row. Otherwise the display is configured and restarted, with isRight set
        // when ArbInfo judges the text Arabic.
        Bitmap imgBitmap = AppImages.getDefaultImage(true);
        if (imgBitmap != null) {
            logoImage.setImageBitmap(imgBitmap);
        }
        lcdView.text = AppSettings.lcdText;
        if (lcdView.text.equals("")) {
            findViewById(R.id.layoutLCD).setVisibility(View.GONE);
        } else {
            lcdView.timeMove = 50;
            lcdView.rowCount = 16;
            lcdView.running = true;
            lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);
            lcdView.lightOff = 0xff47212c;
            lcdView.lightOn = 0xff00ff00;
            lcdView.restart();
        }
    }

    //========================================================================
    public final class EnterKeyListener implements View.OnKeyListener {
        /**
         * Consumes only an Enter key-down, which searches the trimmed edit text; every other key
         * event returns false so the edit handles it normally. The Enter press is consumed even
         * when no material matches.
         */
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String text = barcodeEdit.getStr().trim();
                        searchByCode(text);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc294", ex);
            }
            return false;
        }
    }

    //========================================================================
    public final class BarcodeEntryListener implements ArbDBEditPos.OnSetBarcodeListener {
        /**
         * Barcodes reported by the edit control go straight to searchByCode; any error is logged.
         */
        @Override
        public final void onBarcode(String text) {
            try {
                searchByCode(text);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc294", ex);
            }
        }
    }

    //====================================================================================
    public final class BarcodeClickListener implements View.OnClickListener {
        /**
         * Starts a camera scan with request code 6; the result comes back in onActivityResult.
         */
        @Override
        public final void onClick(View v) {
            AppContext.startBarcodeScan(PosSearch.this, 6);
        }
    }

    //============================================================
    @Override
    public final boolean quit() {
        // Delegates to quitFinish and always reports that quitting was handled.
        this.quitFinish();
        return true;
    }

    //============================================================================
    public final class CloseClickListener implements View.OnClickListener {
        /**
         * Close request from the menu icon; it is dropped while finishAllowed is false.
         */
        @Override
        public final void onClick(View view) {
            finish();
        }
    }

    /**
     * Enables finish and asks the user to close the window. Returning true consumes the long
     * press, so no normal click follows.
     */
    public final class LongClickCloseListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View view) {
            finishAllowed = true;
            showMessageCloseWindow();
            return true;
        }
    }

    /**
     * Reapplies the same system UI flags as onCreate whenever the window regains focus on KitKat
     * or later. sdkVersion stays 0 unless the full-screen branch of onCreate ran, so in every
     * other mode this does nothing.
     */
    @Override
    @SuppressLint("NewApi")
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }

    //========================================================================
    public final void applyTextStyle() {
        // Sizes the detail texts by AppSettings.fontSize. Small gives 30 for the labels, 60 for
        // the price and 20 for the notes; Medium gives 40/80/30; any other value gives 50/100/40.
        // Typeface and colors are read from nameText before any change, so the name and Latin name
        // keep its original color while the price and notes get fixed colors. unityText keeps its
        // own style apart from its size.
        try {
            Typeface typNormal = nameText.getTypeface();
            ColorStateList colors = nameText.getTextColors();
            if (AppSettings.fontSize == FontSize.Small) {
                nameText.setTextSize(30);
                latinNameText.setTextSize(30);
                priceText.setTextSize(60);
                unityText.setTextSize(30);
                notesText.setTextSize(20);
            } else if (AppSettings.fontSize == FontSize.Medium) {
                nameText.setTextSize(40);
                latinNameText.setTextSize(40);
                priceText.setTextSize(80);
                unityText.setTextSize(40);
                notesText.setTextSize(30);
            } else {
                nameText.setTextSize(50);
                latinNameText.setTextSize(50);
                priceText.setTextSize(100);
                unityText.setTextSize(50);
                notesText.setTextSize(40);
            }
            nameText.setTextColor(colors);
            latinNameText.setTextColor(colors);
            priceText.setTextColor(0xff1901ff);
            notesText.setTextColor(0xff009640);
            nameText.setTypeface(typNormal, Typeface.BOLD);
            latinNameText.setTypeface(typNormal, Typeface.BOLD);
            priceText.setTypeface(typNormal, Typeface.BOLD);
            notesText.setTypeface(typNormal, Typeface.BOLD);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc949", ex);
        }
    }

    //========================================================================
    public final void loadCurrency() {
        // Starts from the main currency code and rate 1. If a POS currency GUID is set, they are
        // replaced with that currency's code and rate. When the GUID is empty the method returns
        // early, so prices show unconverted in the main currency. A failed lookup keeps whatever
        // was assigned before the failure.
        this.currencyGuid = AppSettings.posCurrencyGuid;
        this.currencyCode = AppContext.mainCurrency.code;
        this.exchangeRate = 1;
        if (AppContext.isGuidEmpty(currencyGuid)) return;
        try {
            currencyCode = AppContext.getDb().getValueStr("Currency", "Code", " GUID = '" + currencyGuid + "'", "");
            exchangeRate = AppContext.getCurrencyValue(this.currencyGuid, "");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc262", ex);
        }
    }

    //========================================================================
    public final boolean searchByCode(String text) {
        // Turns text into a material and shows it. Returns true on a match, and false on empty
        // input, no match or error. A parsed barcode code replaces the raw text when that code is
        // not empty. Matching first tries the five barcode columns, then code, name or Latin name.
        // It always searches only materials visible in POS and, when only available stock is set,
        // only those with a positive quantity. On no match the edit text is selected, so the next
        // entry replaces it.
        try {
            ParsedBarcode barPrice = BarcodeParser.parse(text);
            if (!barPrice.code.equals("")) {
                text = barPrice.code;
            }
            String strQty = "";
            if (BaseSettingActivity.isOnlyAvailable()) {
                strQty = " and (Qty > 0) ";
            }
            text = text.trim();
            if (text.equals("")) {
                return false;
            }
            // Single quotes are doubled so the text stays inside the SQL string literal. The
            // unescaped text is kept for comparing barcodes below.
            String sqlText = text.replace("'", "''");
            String matGuid = AppContext.getDb().getValueGuid("Materials", "GUID",
                    "(IsView = 1) and (IsViewPos = 1) and " +
                    "(Barcode = '" + sqlText + "' or Barcode2 = '" + sqlText + "' or Barcode3 = '" + sqlText + "' or " +
                            "Barcode4 = '" + sqlText + "' or Barcode5 = '" + sqlText + "') " +
                            strQty);
            // Any GUID other than the all-zero one counts as a barcode hit. The row is read again
            // to learn which barcode column matched, because that decides the unit slot. For
            // example, text equal to Barcode3 gives unityIndex 2, which loadMaterial maps to price
            // column priceField+"3" and Unit3. A match on Barcode keeps slot 0, and so does a
            // match on none of Barcode2 to Barcode5.
            if (!matGuid.equals("00000000-0000-0000-0000-000000000000")) {
                int unityIndex = 0;
                String sql = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials where GUID = '" + matGuid + "' ";
                ArbDbCursor c = null;
                try {
                    c = AppContext.getDb().rawQuery(sql);
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        String b2 = c.getStr("Barcode2");
                        String b3 = c.getStr("Barcode3");
                        String b4 = c.getStr("Barcode4");
                        String b5 = c.getStr("Barcode5");
                        if (b2.equals(text)) {
                            unityIndex = 1;
                        } else if (b3.equals(text)) {
                            unityIndex = 2;
                        } else if (b4.equals(text)) {
                            unityIndex = 3;
                        } else if (b5.equals(text)) {
                            unityIndex = 4;
                        }
                    }
                } finally {
                    if (c != null) c.close();
                }
                loadMaterial(matGuid, unityIndex);
                // Clearing the edit after a hit readies it for the next scan.
                barcodeEdit.setText("");
                return true;
            }
            // Fallback search by code, name or Latin name. Both sides are upper-cased so the match
            // ignores letter case, and a hit always shows base unit slot 0.
            matGuid = AppContext.getDb().getValueGuid("Materials", "GUID",
                    "(IsView = 1) and (IsViewPos = 1) and " +
                    "(UPPER(Code) = '" + sqlText.toUpperCase() + "' or " +
                    "UPPER(Name) = '" + sqlText.toUpperCase() + "' or " +
                    "UPPER(LatinName) = '" + sqlText.toUpperCase() + "')" +
                    strQty);
            if (!matGuid.equals("00000000-0000-0000-0000-000000000000")) {
                loadMaterial(matGuid, 0);
                barcodeEdit.setText("");
                return true;
            }
            barcodeEdit.selectAll();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc401", ex);
        }
        return false;
    }

    //=========================================================================================
    public final void loadMaterial(String matGuid, int unityIndex) {
        // Loads one material that is visible in POS, by GUID, and fills the detail views; if no
        // row matches, the views keep their previous content. unityIndex 1 to 4 picks price column
        // priceField+"2" to priceField+"5" and Unit2 to Unit5. Any other value picks the base
        // price column and Unity.
        try {
            String sql = "select GUID, Name, LatinName, Notes, GroupGUID, " +
                    " Case "+unityIndex+
                    "   When 1 then "+priceField+"2" +
                    "   When 2 then "+priceField+"3" +
                    "   When 3 then "+priceField+"4" +
                    "   When 4 then "+priceField+"5" +
                    "   else "+priceField+" end as Price, " +
                    " Case "+unityIndex+
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as Unity, " +
                    " CurrencyGUID, CurrencyVal from Materials " +
                    " where (IsView = 1) and (IsViewPos = 1) ";
            sql = sql + " and (GUID = '" + matGuid + "') ";
            ArbDbCursor c = null;
            try {
                c = AppContext.getDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    String matName = c.getStr("Name");
                    String latinName = c.getStr("LatinName");
                    String unityCode = c.getStr("Unity");
                    String notes = c.getStr("Notes");
                    double price = c.getDouble("Price");

                    nameText.setText(matName);
                    latinNameText.setText(latinName);
                    unityText.setText(unityCode);
                    notesText.setText(notes);
                    // The Latin name is hidden when it equals the name, and the notes and unit are
                    // hidden when empty, so only distinct details take space.
                    if (matName.equals(latinName)) {
                        latinNameText.setVisibility(View.GONE);
                    } else {
                        latinNameText.setVisibility(View.VISIBLE);
                    }
                    if (notes.equals("")) {
                        notesText.setVisibility(View.GONE);
                    } else {
                        notesText.setVisibility(View.VISIBLE);
                    }
                    if (unityCode.equals("")) {
                        unityText.setVisibility(View.GONE);
                    } else {
                        unityText.setVisibility(View.VISIBLE);
                    }

                    // The price is optionally converted from the material's own currency, then
                    // divided by the POS rate and rounded for the POS currency. Example: a stored
                    // price of 100 with exchangeRate 4 shows as 25 followed by currencyCode, after
                    // rounding.
                    if (AppSettings.isMaterialCurrency) {
                        price = AppContext.convertCurrency(price, c.getGuid("CurrencyGUID"), c.getDouble("CurrencyVal"));
                    }
                    price = price / exchangeRate;
                    price = AppContext.roundCurrency(price, currencyGuid);
                    String strPrice = a.SqlFormat.formatDouble(price, false);
                    priceText.setText(strPrice + " " + currencyCode);

                    // The image lookup falls back from getMaterialImage to loadMaterialImage and
                    // then to the default image. The image view is hidden only when all three give
                    // null.
                    Bitmap bitmap = FileUtils.getMaterialImage(matGuid);
                    if (bitmap == null) {
                        bitmap = FileUtils.loadMaterialImage(matGuid, true);
                    }
                    if (bitmap == null) {
                        bitmap = AppImages.getDefaultImage(false);
                    }
                    if (bitmap != null) {
                        materialImage.setImageBitmap(bitmap);
                        materialImage.setVisibility(View.VISIBLE);
                    } else {
                        materialImage.setVisibility(View.GONE);
                    }
                }
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc262", ex);
        }
    }

    //=================================================================================
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only request code 6 from BarcodeClickListener. A successful scan is trimmed,
        // written into the edit and searched. The inner try lets the search still run if setting
        // the text fails. A cancelled scan shows a message; other result codes are ignored.
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();
                    try {
                        barcodeEdit.setText(contents);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc294", ex);
                    }
                    searchByCode(contents);
                } else if (resultCode == RESULT_CANCELED) {
                    this.showMes(R.string.cancel_barcode);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc347", ex);
        }
    }

	//============================================================================
    public final class SearchClickListener implements View.OnClickListener {
        /**
         * Opens an item picker priced by priceField. A picked material is shown in base unit slot
         * 0 through loadMaterial, which applies no stock filter of its own.
         */
        @Override
        public final void onClick(View view) {
            ItemPicker materialItems = new ItemPicker(PosSearch.this, priceField,
                    "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
            materialItems.listener = new ItemPicker.ItemPickListener() {
                @Override
                public final void onPick(String matGuid) {
                    loadMaterial(matGuid, 0);
                }
            };
		}
	}
	//========================================================================
	@Override
	public final void finish() {
        // Close requests are dropped silently until finishAllowed is set, and this is what keeps
        // the full-screen mode open.
        if (finishAllowed) {
            super.finish();
        }
	}


}
