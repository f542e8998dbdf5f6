/*
 * Lets the user pick a report form template by its preview image. onCreate reads the report type,
 * target file and language flag from the intent. It loads the style names from the raw resource
 * print_<type> and filters them twice, first on the "ar" suffix by language and then on the "a4"
 * suffix by print mode. It then adds one clickable image per remaining style. A click copies
 * assets/reports/<style>.rpg to reportFile and closes the screen. Previews come from
 * assets/view/<style>.jpg, with the folder listing cached in files.
 */
package acc.app.accapp;

import a.AppMainHelper;

import acc.db.arbdatabase.AccBaseActivity;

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

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.FileUtils;

public class StylePrint extends AccBaseActivity {
	/*-- Declare --*/
	public String reportFile = "";
	/**
	 * Passed to getLangIndex to decide which language filter applies.
	 */
	public boolean isLatin = false;

	/*-- Events --*/
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.style_print);
		/*-- Intent --*/
		try {


            // All three extras are expected; a missing extras bundle throws here, is logged as
            // Acc707, and leaves the screen with no styles.
            String sTypeReport = this.getIntent().getExtras().getString("typeReport");
            reportFile = this.getIntent().getExtras().getString("fileReport");
            isLatin = this.getIntent().getExtras().getBoolean("isLatin");

            setLayoutColorAndLang();

            int rawID;
            Bitmap bmp;
            ViewGroup.LayoutParams layoutParam;
            String[] sStyles, sBasicStyles, sNewStyles;
            int countA4, countThermal;
            boolean isA4Report;

            ArbGlobal.addMes("TypeReport: " + sTypeReport);

            isA4Report = AppContext.isA4Print();

            /*-- Button Menu --*/
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new AccBaseActivity.MenuClickListener());
            /*-- Text Menu --*/
            TextView textTitle = (TextView) findViewById(R.id.textTitle);

            textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());

            // The resource name is built from the lowercased type, for example "Bill" gives
            // "print_bill".
            rawID = ArbFile.getRawID(this, "print_" + sTypeReport.toLowerCase());

            LinearLayout layoutStyle = (LinearLayout) findViewById(R.id.layoutStyle);

            sStyles = ArbFile.getFileArray(this, rawID);

            textTitle.setText(getLang(R.string.form) + " / " + reportFile);

            countA4 = 0;
            countThermal = 0;

            sNewStyles = null;
            sBasicStyles = null;
            // Language pass: index 1 keeps styles with an "ar" suffix, and any other index keeps
            // styles without one. Example: from bill_ar_a4, bill_a4 and bill_ar, index 1 keeps
            // bill_ar_a4 and bill_ar.
            if (AppSettings.getLangIndex(isLatin) == 1) {
                countA4 = 0;
                for (int i = 0; i < sStyles.length; i++) {
                    if (hasLocaleSuffix(sStyles[i], "ar")) {
                        countA4++;
                    }
                }
                if (countA4 != 0) {
                    sBasicStyles = new String[countA4];
                    // countThermal is reused as a write index starting at -1, so the first
                    // pre-increment writes slot 0.
                    countThermal = -1;
                    for (int i = 0; i < sStyles.length; i++) {
                        if (hasLocaleSuffix(sStyles[i], "ar")) {
                            countThermal++;
                            sBasicStyles[countThermal] = sStyles[i];
                        }
                    }

                } else {
                    sBasicStyles = null;
                }
            } else {
                countA4 = 0;
                for (int i = 0; i < sStyles.length; i++) {
                    if (!hasLocaleSuffix(sStyles[i], "ar")) {
                        countA4++;
                    }
                }
                if (countA4 != 0) {
                    sBasicStyles = new String[countA4];
                    countThermal = -1;
                    for (int i = 0; i < sStyles.length; i++) {
                        if (!hasLocaleSuffix(sStyles[i], "ar")) {
                            countThermal++;
                            sBasicStyles[countThermal] = sStyles[i];
                        }
                    }

                } else {
                    sBasicStyles = null;
                }
            }
            sNewStyles = null;
            // Print-mode pass on the same pattern: continuing the example, A4 mode keeps
            // bill_ar_a4 and thermal mode keeps bill_ar.
            if (isA4Report) {
                countA4 = 0;
                for (int i = 0; i < sBasicStyles.length; i++) {
                    if (hasLocaleSuffix(sBasicStyles[i], "a4")) {
                        countA4++;
                    }
                }
                if (countA4 != 0) {
                    sNewStyles = new String[countA4];
                    countThermal = -1;
                    for (int i = 0; i < sBasicStyles.length; i++) {
                        if (hasLocaleSuffix(sBasicStyles[i], "a4")) {
                            countThermal++;
                            sNewStyles[countThermal] = sBasicStyles[i];
                        }
                    }

                } else {
                    sNewStyles = null;
                }
            } else {
                countA4 = 0;
                for (int i = 0; i < sBasicStyles.length; i++) {
                    if (!hasLocaleSuffix(sBasicStyles[i], "a4")) {
                        countA4++;
                    }
                }
                if (countA4 != 0) {
                    sNewStyles = new String[countA4];
                    countThermal = -1;
                    for (int i = 0; i < sBasicStyles.length; i++) {
                        if (!hasLocaleSuffix(sBasicStyles[i], "a4")) {
                            countThermal++;
                            sNewStyles[countThermal] = sBasicStyles[i];
                        }
                    }

                } else {
                    sNewStyles = null;
                }
            }
            // When a pass keeps nothing, the array is null; the loop below then throws, the catch
            // logs Acc707, and no images appear.
            sStyles = sNewStyles;


            for (int i = 0; i < sStyles.length; i++) {
                ArbGlobal.addMes(sStyles[i]);
                ImageView img = new ImageView(this);
                // May be null when no preview asset exists; the image is still added and stays
                // clickable.
                bmp = getPreviewBitmap(sStyles[i]);
                img.setImageBitmap(bmp);
                img.setPadding(10, 0, 10, 0);
                layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                img.setLayoutParams(layoutParam);
                img.setAdjustViewBounds(true);

                // The tag carries the style name to ReportChooseListener.
                img.setTag(sStyles[i]);
                img.setOnClickListener(new ReportChooseListener());
                layoutStyle.addView(img);
            }

            findViewById(R.id.layoutRefresh).setVisibility(View.GONE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc707", e);
        }

	}

	/*-- Events --*/
	public final class ReportChooseListener implements View.OnClickListener {
		/**
		 * finish runs only after the copy returns; if opening or saving fails, the error is logged
		 * and the screen stays open.
		 */
		@Override
		public void onClick(View paramView) {
			try {
				String sStyle;

				sStyle = (String) paramView.getTag();

				/*-- Operations --*/
				FileUtils.saveStream(AppContext.context.getAssets().open("reports/" + sStyle + ".rpg"), reportFile);

				finish();

			} catch (Exception e) {
				ArbGlobal.addError("Acc769", e);
			}
		}
	}

	/**
	 * Lazily filled with the names in the "view" asset folder; if listing fails it stays null and
	 * later lookups try again.
	 */
	public String[] files = null;

	/**
	 * Appends ".jpg" and matches it against the listing case-insensitively, returning null when
	 * there is no match. If files is still null, the loop throws, the inner catch logs the error,
	 * and fileExist stays false.
	 */
	public final Bitmap getPreviewBitmap(String sStyle) {
		try {
			sStyle += ".jpg";
			Boolean fileExist = false;
			try {
				if (files == null) {
					loadAssetList();
				}
				for (int i = 0; i < files.length; i++) {
					if (files[i].toLowerCase().equals(sStyle.toLowerCase())) {
						fileExist = true;
						break;
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1094", ex);
			}
			if (fileExist) {
				return decodeAssetBitmap(sStyle);
			}

		} catch (Exception ex) {
			ArbGlobal.addError("Acc1094", ex);
		}
		return null;
	}

	/**
	 * Repeats the case-insensitive listing check, then opens "view/" plus the name as given by the
	 * caller.
	 */
	public final Bitmap decodeAssetBitmap(String sFileName) {
		try {
			if (files == null) {
				loadAssetList();
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].toLowerCase().equals(sFileName.toLowerCase())) {
					return BitmapFactory.decodeStream(AppMainHelper.context
							.getAssets().open("view/" + sFileName));
				}
			}

		} catch (Exception ex) {
			ArbGlobal.addError("Acc1094", ex);
		}
		return null;
	}

	public final void loadAssetList() {
		try {
			files = AppMainHelper.context.getAssets().list("view");
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1094", ex);
		}
	}

	/**
	 * Returns true when "_cul." or "_cul_" occurs after index 0, or when the first "_cul" starts
	 * exactly three characters before the end. The end test fits only two-letter codes. Examples
	 * for "ar": bill_ar.jpg, bill_ar_a4 and bill_ar (length 7, gap 4, index 4) all match.
	 */
	public final boolean hasLocaleSuffix(String sFile, String cul) {
		if (sFile.indexOf("_" + cul + ".") > 0) {
			return true;
		} else if (sFile.indexOf("_" + cul + "_") > 0) {
			return true;
		} else {
			int gap = sFile.length() - 3;
			int locale_index = sFile.indexOf("_" + cul);

			return locale_index == gap;
		}
	}
}
