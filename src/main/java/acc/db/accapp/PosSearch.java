/*
 * Shows one material at a time on a point-of-sale lookup screen: a typed or scanned code is turned
 * into a material GUID, and that material's name, price, cost, unit, stock balance and picture
 * fill the views. onCreate connects the views and listeners, reads the price and cost column
 * names, loads the display currency, then shows the first visible material of the default group.
 * findMaterialByCode turns a code into a GUID plus a barcode slot 0–4 and passes both to
 * showMaterial. showMaterial divides amounts by currencyRate and appends currencyCode, so
 * loadCurrency must run before any material is shown. finish only closes the activity once
 * finishAllowed is true.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

public class PosSearch extends BaseActivity2 {

    /**
     * Slot 0 selects the base price, cost and unit columns; in showMaterial, slots 1–4 select the
     * columns suffixed 2–5.
     */
    public static final int DEFAULT_INDEX = 0;

    public ArbDBEditPos barcodeEdit;
    public TextView codeText, nameText, latinNameText, priceText, costText, balanceText, unitText, notesText;

    public ImageView productImage, logoImage;
    public ArbViewLCD lcdView;

    /**
     * Base column name; showMaterial appends "2" to "5" to it for the other barcode slots. The
     * starting value is replaced in onCreate from AppConstants.priceLevels.
     */
    public String costField = "PriceNull";
    public String priceField = "PriceNull";
    /**
     * Read by finish(). It stays false when onCreate takes the full-screen branch, including when
     * that branch throws and only logs Acc334.
     */
    public boolean finishAllowed = false; // for disable back pressed
    /**
     * Display currency: showMaterial rounds with this GUID after dividing by currencyRate.
     * loadCurrency sets all three fields.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String currencyCode = "";
    public double currencyRate = 1;
    /**
     * Set to the material whose balance the MSSQL background task was last started for.
     */
    public String lastMaterialGuid = "00000000-0000-0000-0000-000000000000"; // to get pos quantity with sql server
    /**
     * Stays 0 unless the full-screen branch of onCreate runs, so onWindowFocusChanged reapplies
     * the UI flags only in that mode.
     */
    public int sdkVersion;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request code reaches only the superclass.
        if (requestCode == 6) { // Scan
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Trimmed so that whitespace around the scanned text does not defeat the exact
                    // barcode comparisons in findMaterialByCode.
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();
                    try {
                        // Has its own try, so the lookup below still runs if updating the edit box
                        // fails.
                        barcodeEdit.setText(contents);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc294", e);
                    }
                    // On a hit the edit box is cleared again; on a miss the scanned text is left
                    // selected.
                    findMaterialByCode(contents);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled scan shows an error message; other result codes do nothing.
                    showMes(R.string.errLongCode);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc347", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // set the activity layout
            if (isScreenLandscape()) {
                setContentView(R.layout.pos_search);
            } else {
                setContentView(R.layout.pos_search_narrow);
            }
            // set views colors and language
            setLayoutColorAndLang();

            // set the button back
            TextView backButton = findViewById(R.id.buttonBack);
            backButton.setText(AppContext.getLang(R.string.buttonBack)); // change text on button back
            backButton.setOnClickListener(new NavClickListener(5));
            backButton.setOnLongClickListener(new LongClickHandler2(this, 1));

            findViewById(R.id.buttonMaterialCount).setOnClickListener(new SearchClickListener(this, 1));

            barcodeEdit = findViewById(R.id.barcodeEdit);
            barcodeEdit.setOnKeyListener(new KeyHandler(this, 3));
            barcodeEdit.setOnSetBarcode(new CallbackDispatcher(this, 25));

            // search by scan barcode
            findViewById(R.id.scanButton).setOnClickListener(new SearchClickListener(this, 0));

            findViewById(R.id.voiceButton).setOnClickListener(new SearchClickListener(this, 2));

            codeText = findViewById(R.id.codeText);
            nameText = findViewById(R.id.nameText);
            latinNameText = findViewById(R.id.latinNameText);
            priceText = findViewById(R.id.priceText);
            costText = findViewById(R.id.costText);
            balanceText = findViewById(R.id.balanceText);
            unitText = findViewById(R.id.unitText);
            notesText = findViewById(R.id.notesText);
            productImage = findViewById(R.id.productImage);
            logoImage = findViewById(R.id.logoImage);
            lcdView = findViewById(R.id.lcdView);

            // long click on image and name
            productImage.setOnLongClickListener(new LongClickHandler4(this, 19));
            nameText.setOnLongClickListener(new LongClickHandler4(this, 19));

            // price and cost columns
            priceField = AppConstants.priceLevels[SettingsStore.decimalDigits];
            costField = AppConstants.priceLevels[SettingsStore.pageCount];

            // Start setting
            startSetting();
            // text size for all
            applyTextSizes();

            //  get currency  info for default currency
            loadCurrency();
            // With the empty default group, the first material comes from visible materials
            // numbered below 10; otherwise it comes from the configured group.
            String groupFilter = "IsView = 1 ";
            if (AccountSelection.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")) groupFilter += "and Number < 10";
            else groupFilter += "and GroupGUID = '" + AccountSelection.groupsPosDef + "'";

            // loadCurrency has already run above, which showMaterial needs because it divides by
            // currencyRate.
            String selectedMatGUID = AppContext.getDb().getValueGuid("Materials", "GUID", groupFilter);
            // show the first material of the default group
            showMaterial(DEFAULT_INDEX, selectedMatGUID);

            new AsyncTaskRunner(this, 13).start();

            // full screen mode
            if (AccountUtils.billingMode == 5 && SettingsStore.isVersionChecked) {
                try {
                    sdkVersion = Build.VERSION.SDK_INT;
                    // The same flag value is set again in onWindowFocusChanged whenever the window
                    // regains focus.
                    getWindow().getDecorView().setSystemUiVisibility(5894);
                    View decorView = getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(decorView, 2));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc334", e);
                }
            } else finishAllowed = true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
            // Any setup failure first allows finish, so that errorSettingClose can actually close
            // the screen.
            finishAllowed = true;
            errorSettingClose();
        }
    }

    /**
     * Uses three size tiers, and any typeSize other than Small or Medium gets the Large sizes. In
     * every tier the price is largest and the notes are smallest; for example Medium gives 40 to
     * most fields, 70 to the price and 30 to the notes.
     */
    public void applyTextSizes() {
        // text size for all
        try {
            // Typeface and colors are captured first so they can be reapplied below. setTypeface
            // with BOLD keeps the same family and only adds weight.
            Typeface tf = nameText.getTypeface();
            ColorStateList oldColors = nameText.getTextColors();
            if (SettingsStore.typeSize == FontSize.Small) {
                codeText.setTextSize(30.0F);
                nameText.setTextSize(30.0F);
                latinNameText.setTextSize(30.0F);
                priceText.setTextSize(50.0F);
                balanceText.setTextSize(30.0F);
                costText.setTextSize(30.0F);
                unitText.setTextSize(30.0F);
                notesText.setTextSize(20.0F);
            } else if (SettingsStore.typeSize == FontSize.Medium) {
                codeText.setTextSize(40.0F);
                nameText.setTextSize(40.0F);
                latinNameText.setTextSize(40.0F);
                priceText.setTextSize(70.0F);
                costText.setTextSize(40.0F);
                balanceText.setTextSize(40.0F);
                unitText.setTextSize(40.0F);
                notesText.setTextSize(30.0F);
            } else { // FontSize.Large
                codeText.setTextSize(50.0F);
                nameText.setTextSize(50.0F);
                latinNameText.setTextSize(50.0F);
                priceText.setTextSize(80.0F);
                costText.setTextSize(50.0F);
                balanceText.setTextSize(50.0F);
                unitText.setTextSize(50.0F);
                notesText.setTextSize(40.0F);
            }
            codeText.setTextColor(oldColors);
            nameText.setTextColor(oldColors);
            latinNameText.setTextColor(oldColors);
            // Price and notes get fixed color constants instead of the captured colors; balance,
            // cost and unit keep whatever colors they already had.
            priceText.setTextColor(-15138305);
            notesText.setTextColor(-16738752);
            nameText.setTypeface(tf, Typeface.BOLD);
            latinNameText.setTypeface(tf, Typeface.BOLD);
            priceText.setTypeface(tf, Typeface.BOLD);
            notesText.setTypeface(tf, Typeface.BOLD);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc949", ex);
        }
    }

    /**
     * Starts from the default currency with rate 1, so an empty cachedAppGUID leaves amounts
     * undivided. Otherwise the code and rate are read for that GUID. If getValueStr succeeds and
     * getCurrencyRate throws, the new code is kept with rate 1.
     */
    public void loadCurrency() {
        currencyGuid = SettingsStore.cachedAppGUID;
        currencyCode = AppContext.defaultCurrency.code;
        currencyRate = 1;
        //  get currency  info for default currency
        if (AppContext.isEmptyGuid(currencyGuid)) return;
        try {
            currencyCode = AppContext.getDb().getValueStr("Currency", "Code", " GUID = '" + currencyGuid + "'", "");
            currencyRate = AppContext.getCurrencyRate(currencyGuid, "");
        } catch (Exception e) {
            ArbGlobal.addError("Acc1199", e);
        }
    }

    // Handling Barcode and showMaterial
    public boolean findMaterialByCode(String code) {
        // Returns true only when a material was found and shown. Blank input, a miss or an
        // exception returns false.
        try {
            // A non-empty barcode from lookupBarcode replaces the raw input; otherwise the text is
            // searched as entered.
            ParsedCode parsedCode = MaterialCostCalc.lookupBarcode(code);
            if (!parsedCode.barcode.equals("")) code = parsedCode.barcode;

            String materialGUID;
            int index;
            String matFilter = "";
            // don't show empty Material
            if (AccountSelection.isMatWarehouseHidden()) matFilter = " and (Qty > 0) ";
            code = code.trim();
            // Blank input, after trimming, skips both searches.
            if (!code.equals("")) {
                // quotes doubled for the sql text
                String sqlCode = code.replace("'", "''");

                // first part of filter
                String filterStr = "(IsView = 1) and (IsViewPos = 1) ";
                // All five barcode columns are compared exactly, so a match in any slot finds the
                // material.
                String barcodeFilter = " (Barcode = '" + sqlCode + "' or Barcode2 = '" + sqlCode + "' or Barcode3 = '" + sqlCode + "' or Barcode4 = '" + sqlCode + "' or Barcode5 = '" + sqlCode + "') ";

                // look for the barcodes (strict compare)
                materialGUID = AppContext.getDb().getValueGuid("Materials", "GUID", filterStr + "and" + barcodeFilter + matFilter);
                // The empty GUID is the not-found result of getValueGuid.
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // get index material based on barcode
                    index = DEFAULT_INDEX; // find index of barcode matched
                    // The barcodes are read again to learn which slot matched. A match on Barcode,
                    // or on none of the others, leaves slot 0.
                    String sqlStr = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials where GUID = '" + materialGUID + "' ";
                    ArbDbCursor barcodeCursor = null;
                    try {
                        barcodeCursor = AppContext.getDb().rawQuery(sqlStr);
                        barcodeCursor.moveToFirst();
                        if (!barcodeCursor.isAfterLast()) {
                            String barcode2 = barcodeCursor.getStr("Barcode2");
                            String barcode3 = barcodeCursor.getStr("Barcode3");
                            String barcode4 = barcodeCursor.getStr("Barcode4");
                            String barcode5 = barcodeCursor.getStr("Barcode5");
                            // Example: if the code equals Barcode3, index becomes 2, and
                            // showMaterial then reads the price and cost columns suffixed 3 and
                            // Unit3. This comparison is Java's case-sensitive equals on the
                            // trimmed code.
                            if (barcode2.equals(code)) index = 1;
                            else if (barcode3.equals(code)) index = 2;
                            else if (barcode4.equals(code)) index = 3;
                            else if (barcode5.equals(code)) index = 4;
                        }
                    } catch (Throwable xt) {
                        // Closes the cursor, then rethrows to the outer catch, which logs Acc401
                        // and returns false.
                        if (barcodeCursor != null) barcodeCursor.close();
                        throw xt;
                    }
                    barcodeCursor.close();

                    showMaterial(index, materialGUID);
                    // Cleared only after a successful show, ready for the next entry.
                    barcodeEdit.setText("");
                    return true;
                } else {
                    // look for code or name
                    materialGUID = AppContext.getDb().getValueGuid("Materials", "GUID",
                            filterStr
                                    + "and (UPPER(Code) = '" + sqlCode.toUpperCase() +
                                    "' or UPPER(Name) = '" + sqlCode.toUpperCase() +
                                    "' or UPPER(LatinName) = '" + sqlCode.toUpperCase() + "')" + matFilter);
                    // The second pass is case-insensitive on Code, Name or LatinName, with the
                    // same visibility and stock filters. A match is always shown with slot 0.
                    if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        showMaterial(DEFAULT_INDEX, materialGUID);
                        barcodeEdit.setText("");
                        return true;
                    } else barcodeEdit.selectAll();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc401", ex);
        }
        return false;
    }

    // show material details
    public void showMaterial(int index, String materialGuid) {
        // Builds a single query in which three CASE expressions compare the literal index. Index
        // 1–4 picks the columns suffixed 2–5, and anything else, 0 included, picks the base
        // column. For example, with priceField P and index 2, the price is P3.
        try {
            String storeGuid = SettingsStore.cachedShopGUID;
            String cols = "select Materials.GUID, Materials.Code, Materials.Name, Materials.LatinName, Materials.Notes, Materials.GroupGUID, ";
            // Reused for the price, cost and unit expressions so that all three follow the same
            // slot.
            String indexCols = " Case " + index + "  ";
            cols += indexCols;
            cols += " When 1 then " + priceField + "2";
            cols += "   When 2 then " + priceField + "3  "
                    + " When 3 then " + priceField + "4"
                    + "   When 4 then " + priceField + "5 "
                    + "  else " + priceField + " end as Price, ";
            cols += indexCols;
            cols += " When 1 then " + costField + "2"
                    + "   When 2 then " + costField + "3"
                    + "   When 3 then " + costField + "4"
                    + "   When 4 then " + costField + "5 "
                    + "  else " + costField + " end as Cost, ";
            cols += indexCols;
            cols += " When 1 then Materials.Unit2  "
                    + "  When 2 then Materials.Unit3"
                    + "    When 3 then Materials.Unit4"
                    + "    When 4 then Materials.Unit5 "
                    + "   else Materials.Unity  end as Unity, ";
            // Adds the warehouse and POS quantities for the current store, counting a missing row
            // as 0.
            cols += " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Balance, ";

            cols += " Materials.CurrencyGUID, Materials.CurrencyVal from Materials ";
            // Left joins keep the material row even when the store has no stock rows for it.
            cols += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGuid + "') ";
            cols += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGuid + "') ";
            // A GUID that fails these visibility filters returns no row, and the views keep their
            // previous contents.
            cols += " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";
            cols += " and (Materials.GUID = '" + materialGuid + "') ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(cols);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // This local shadows the field; the field this.currencyGuid is used for
                    // rounding below.
                    String currencyGuid = "";

                    double price = 0;
                    double cost = 0;
                    String code = cursor.getStr("Code");
                    String matName = cursor.getStr("Name");
                    String matLatinName = cursor.getStr("LatinName");
                    String unitName = cursor.getStr("Unity");
                    String notes = cursor.getStr("Notes");

                    // put the values into the views
                    codeText.setText(code);
                    nameText.setText(matName);
                    latinNameText.setText(matLatinName);
                    unitText.setText(unitName);
                    notesText.setText(notes);

                    // display Name depend on app's settings
                    if (matName.equals(matLatinName) || (!AccountSelection.isShowLatinSearch))
                        latinNameText.setVisibility(View.GONE);
                    else latinNameText.setVisibility(View.VISIBLE);

                    if (notes.equals("")) notesText.setVisibility(View.GONE);
                    else notesText.setVisibility(View.VISIBLE);

                    if (unitName.equals("")) unitText.setVisibility(View.GONE);
                    else unitText.setVisibility(View.VISIBLE);

                    // The code, balance and cost views are only ever hidden here, never shown
                    // again by this class.
                    if (!AccountSelection.isCodeSearchSearch) codeText.setVisibility(View.GONE);
                    if (SettingsStore.cachedShopGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        balanceText.setVisibility(View.GONE);
                    }
                    if (SettingsStore.pageCount == 0) {
                        costText.setVisibility(View.GONE);
                    }

                    price = cursor.getDouble("Price");
                    cost = cursor.getDouble("Cost");


                    // When enabled, price and cost are first converted from the material's own
                    // currency using its stored CurrencyVal, and only then divided for the display
                    // currency.
                    if (SettingsStore.isConfirmEnabled) {
                        currencyGuid = cursor.getGuid("CurrencyGUID");
                        double currencyRate = cursor.getDouble("CurrencyVal");
                        price = AppContext.convertCurrency(currencyGuid, price, currencyRate);
                        cost = AppContext.convertCurrency(currencyGuid, cost, currencyRate);
                    }

                    // convert currency
                    double currencyRateD = currencyRate;

                    // Example: a price of 150 with currencyRate 3 becomes 50, rounded for the
                    // display currency, then formatted with currencyCode appended.
                    price = AppContext.roundToCurrency(this.currencyGuid, price / currencyRateD);
                    cost = AppContext.roundToCurrency(this.currencyGuid, cost / currencyRateD);

                    priceText.setText(AccountUtils.formatAmountDigits(price, true) + " " + currencyCode);

                    // The balance is filled only when a shop GUID is set, which matches the hiding
                    // rule above.
                    if (!SettingsStore.cachedShopGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        double balanceVal = cursor.getDouble("Balance");
                        balanceText.setText(AccountUtils.formatPrice(balanceVal, false));
                        // get pos balance for sql server
                        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                            lastMaterialGuid = materialGuid;
                            new BackgroundTask4(this, materialGuid, storeGuid, 9).start();
                        }
                    }

                    if (SettingsStore.pageCount > 0) costText.setText(AccountUtils.formatAmountDigits(cost, true) + " " + currencyCode);

                    // Picture fallback order is logo, then material image, then the default
                    // bitmap. The view is hidden only if all three are null.
                    Bitmap bitmap = AccountUtils.loadLogo(materialGuid);
                    if (bitmap == null) bitmap = AccountUtils.loadImage(materialGuid, true);
                    if (bitmap == null) bitmap = AppContext.getDefaultBitmap(false);
                    if (bitmap != null) {
                        productImage.setImageBitmap(bitmap);
                        productImage.setVisibility(View.VISIBLE);
                    } else {
                        productImage.setVisibility(View.GONE);
                    }
                }

            } catch (Throwable xt) {
                if (cursor != null) cursor.close();
                throw xt;
            }
            cursor.close();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1200", ex);
        }
    }

    @Override
    public void finish() {
        // Without this flag the call is dropped and the activity stays open.
        if (finishAllowed) super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // for 4.4 and more..
        super.onWindowFocusChanged(hasFocus);
        try {
            // sdkVersion is nonzero only in full-screen mode. The flags are reapplied on every
            // focus gain.
            if (sdkVersion >= 19 && hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    @Override
    public boolean quit() {
        quitFinish();
        // Always reports the quit as handled after quitFinish.
        return true;
    }


    @Override
    public void startSetting() {
        // The logo stays as set by the layout when no default bitmap exists.
        Bitmap bitmapLog = AppContext.getDefaultBitmap(true);
        if (bitmapLog != null) logoImage.setImageBitmap(bitmapLog);

        // The selected database name scrolls on the LCD view; an empty name hides the whole LCD
        // layout instead.
        lcdView.text = SettingsStore.selectedDbName;

        if (!lcdView.text.equals("")) {
            lcdView.timeMove = 50;
            lcdView.rowCount = 16;
            lcdView.running = true;
            // Scroll direction follows whether the text is Arabic.
            lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);
            lcdView.lightOff = -12115668;
            lcdView.lightOn = -16711936;
            lcdView.restart();
        } else {
            findViewById(R.id.lcdLayout).setVisibility(View.GONE);
        }
    }
}
