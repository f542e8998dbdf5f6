/*
 * Builds a horizontal strip of preview images for the print styles of one report type. onCreate
 * reads the report type, report file name and language flag from the intent extras, loads the
 * style names from a raw resource named after the type, and narrows them twice with filterStyles,
 * once by language suffix and once by A4 or thermal suffix. Each remaining style becomes an
 * ImageView whose bitmap getPreviewBitmap finds by a case-insensitive match among the "view"
 * assets. The asset list is read once into files and reused for every style. Any exception in
 * onCreate is logged, and the strip stays as far as it was built.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Lists preview images of the style templates for a report type; tapping one copies that template
 * into reportFile and closes the screen (ActionClickListener case 6).
 */
public class StylePrint extends BaseActivity2 {
    /**
     * Report file name from the "fileReport" extra, shown in the title after the form label.
     */
    public String reportFile = "";
    public boolean isLatin = false;
    /**
     * Asset names under "view", read by loadAssetList on the first preview lookup and reused after
     * that; if listing fails it stays null, and getPreviewBitmap then logs and returns null.
     */
    public String[] files = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.style_print);
        try {
            // A missing extras bundle or a null report type throws here or at the raw lookup and
            // lands in the catch, which leaves an empty strip.
            String typeReport = getIntent().getExtras().getString("typeReport");
            reportFile = getIntent().getExtras().getString("fileReport");
            isLatin = getIntent().getExtras().getBoolean("isLatin");

            setLayoutColorAndLang();

            ArbGlobal.addMes("TypeReport: " + typeReport);

            boolean isA4Report = AppContext.isA4Print();

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ScreenMenu(1).showForActivity(StylePrint.this, v);
                }
            });
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new NavClickListener(5));
            textTitle.setOnLongClickListener(new LongClickHandler2(this, 1));

            // The raw resource name is built from the lower-cased report type, so type "Bill"
            // looks up "print_bill".
            int rawId = ArbFile.getRawID(this, "print_" + typeReport.toLowerCase());
            LinearLayout layoutStyle = (LinearLayout) findViewById(R.id.layoutStyle);
            String[] styles = ArbFile.getFileArray(this, rawId);

            textTitle.setText(getLang(R.string.form) + " / " + reportFile);

            // Language index 1 keeps only styles with an "ar" suffix; any other index keeps only
            // styles without one. The second filter keeps "a4" styles for A4 printing and the
            // others for thermal printing.
            String[] basicStyles = filterStyles(styles, "ar", SettingsStore.getSelectedIndex(isLatin) == 1);
            styles = filterStyles(basicStyles, "a4", isA4Report);

            // styles is null when no style passes both filters, and the loop throws.
            for (int i = 0; i < styles.length; i++) {
                ArbGlobal.addMes(styles[i]);
                ImageView img = new ImageView(this);
                // Null when no asset matches; the image then shows nothing but still takes a
                // click.
                Bitmap bmp = getPreviewBitmap(styles[i]);
                img.setImageBitmap(bmp);
                img.setPadding(10, 0, 10, 0);
                // Wrap width with match height plus adjustViewBounds lets each preview keep its
                // aspect ratio at the strip's height.
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img.setAdjustViewBounds(true);
                // The tag carries the style name, which is how the click listener knows which
                // template was tapped.
                img.setTag(styles[i]);
                img.setOnClickListener(new ActionClickListener(this, 6));
                layoutStyle.addView(img);
            }

            findViewById(R.id.layoutRefresh).setVisibility(View.GONE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc707", e);
        }
    }

    /**
     * Keeps the styles that have (wanted) or lack (not wanted) the given suffix; null when none
     * is left or styles is null.
     */
    public final String[] filterStyles(String[] styles, String suffix, boolean wanted) {
        // Two passes: the first counts matches so the result array has exactly that size, the
        // second fills it. With ["a_ar", "a", "b_ar"], suffix "ar" and wanted true, the count is 2
        // and the result is ["a_ar", "b_ar"].
        int count = 0;
        for (int i = 0; i < styles.length; i++) {
            if (hasLocaleSuffix(styles[i], suffix) == wanted) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        String[] result = new String[count];
        // Starts at -1 and is pre-incremented, so the first match goes to slot 0.
        int index = -1;
        for (int i = 0; i < styles.length; i++) {
            if (hasLocaleSuffix(styles[i], suffix) == wanted) {
                result[++index] = styles[i];
            }
        }
        return result;
    }

    public final Bitmap getPreviewBitmap(String style) {
        try {
            // The preview name is the style plus ".jpg", compared ignoring case, so style
            // "Style_A4" matches an asset "style_a4.jpg".
            String fileName = style + ".jpg";
            if (files == null) {
                loadAssetList();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].toLowerCase().equals(fileName.toLowerCase())) {
                    // Opens the asset under its listed spelling, not the style's.
                    return BitmapFactory.decodeStream(getAssets().open("view/" + files[i]));
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1094", ex);
        }
        return null;
    }

    public final void loadAssetList() {
        try {
            files = getAssets().list("view");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1094", ex);
        }
    }

    /**
     * True when cul follows an underscore somewhere after the first character and is followed by a
     * dot, another underscore, or ends the name. "x_ar.jpg" hits the first test, "x_ar_a4" the
     * second, and "x_ar" the third, where the index 1 equals length 4 minus 3. The third test
     * compares against length minus 3, so it only fits a two-letter cul.
     */
    public final boolean hasLocaleSuffix(String file, String cul) {
        if (file.indexOf("_" + cul + ".") > 0) {
            return true;
        } else if (file.indexOf("_" + cul + "_") > 0) {
            return true;
        } else {
            return file.indexOf("_" + cul) == file.length() - 3;
        }
    }
}
