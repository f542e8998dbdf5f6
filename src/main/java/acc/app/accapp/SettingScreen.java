/*
 * Settings screen for display options: interface language, font size, screen font and a few layout
 * flags. onCreate inflates the layout, wires the menu and title, looks up every control, then
 * calls loadSettings to copy the static AppSettings values into the controls. saveSettings, which
 * overrides BaseSettingActivity's hook, reads the controls back into AppSettings. Both methods
 * dereference the view fields, so neither can run before onCreate has finished its lookups.
 */
package acc.app.accapp;

import acc.app.acclib.LanguageSpinner;
import acc.db.arbdatabase.TitleListeners.TitleClickListener;
import acc.db.arbdatabase.TitleListeners.TitleLongClickListener;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.FontSize;

public class SettingScreen extends BaseSettingActivity {

    public LanguageSpinner languageSpinner;
    /**
     * The three size radios map one to one onto FontSize.Small, Medium and Large in both
     * loadSettings and saveSettings.
     */
    public RadioButton smallFontRadio;
    public RadioButton mediumFontRadio;
    public RadioButton largeFontRadio;
    public CheckBox verticalMainCheck;
    /**
     * The five screen-font radios stand for AppSettings.screenFont values 0 through 4 in the order
     * declared here, and loadSettings and saveSettings both rely on that mapping.
     */
    public RadioButton defaultFontRadio;
    public RadioButton font1Radio;
    public RadioButton font2Radio;
    public RadioButton font3Radio;
    public RadioButton font4Radio;
    public CheckBox useRightLangCheck;
    public CheckBox keepScreenCheck;
    public CheckBox alignRightAutoCheck;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);
        // Any exception during setup is logged under code Acc330 and passed to errorSettingClose
        // instead of propagating out of onCreate.
        try {
            ImageView menuImage = (ImageView) findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new MenuClickListener());
            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(R.string.screen);
            titleText.setOnClickListener(new TitleClickListener());
            titleText.setOnLongClickListener(new TitleLongClickListener());

            setLayoutColorAndLang();

            languageSpinner = (LanguageSpinner) findViewById(R.id.spinnerLanguage);
            languageSpinner.load(SettingScreen.this, false);
            smallFontRadio = (RadioButton) findViewById(R.id.radioSmallFont);
            mediumFontRadio = (RadioButton) findViewById(R.id.radioMediumFont);
            largeFontRadio = (RadioButton) findViewById(R.id.radioLargeFont);
            useRightLangCheck = (CheckBox) findViewById(R.id.checkUseRightLang);
            alignRightAutoCheck = (CheckBox) findViewById(R.id.checkAlignRightAuto);

            defaultFontRadio = (RadioButton) findViewById(R.id.radioScreenFont00);
            font1Radio = (RadioButton) findViewById(R.id.radioScreenFont01);
            font2Radio = (RadioButton) findViewById(R.id.radioScreenFont02);
            font3Radio = (RadioButton) findViewById(R.id.radioScreenFont03);
            font4Radio = (RadioButton) findViewById(R.id.radioScreenFont04);

            keepScreenCheck = (CheckBox) findViewById(R.id.checkKeepScreen);
            verticalMainCheck = (CheckBox) findViewById(R.id.checkVerticalMain);

            // Must follow all the findViewById calls above, because it dereferences every control
            // field.
            loadSettings();

            // Listeners are attached only after loadSettings, so the setChecked calls made while
            // restoring state do not fire checkedChangeListener.
            keepScreenCheck.setOnCheckedChangeListener(checkedChangeListener);
            verticalMainCheck.setOnCheckedChangeListener(checkedChangeListener);

            // Preview each font option in the script of the current language
            if (AppContext.isArabic()) {
                // The default radio shows Typeface.DEFAULT in both branches; only radios 1 to 4
                // switch between the Arabic and English font resources.
                defaultFontRadio.setTypeface(Typeface.DEFAULT);
                font1Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_ar1));
                font2Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_ar2));
                font3Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_ar3));
                font4Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_ar4));
            } else {
                defaultFontRadio.setTypeface(Typeface.DEFAULT);
                font1Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_en1));
                font2Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_en2));
                font3Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_en3));
                font4Radio.setTypeface(ResourcesCompat.getFont(SettingScreen.this, R.font.print_en4));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void saveSettings() {
        // Values are assigned one by one inside a single try, so if a read throws, the fields
        // already written keep their new values and the rest keep their old ones.
        try {
            AppSettings.useRightLang = useRightLangCheck.isChecked();
            AppSettings.alignRightAuto = alignRightAutoCheck.isChecked();
            AppSettings.keepScreen = keepScreenCheck.isChecked();
            AppSettings.verticalMain = verticalMainCheck.isChecked();
            AppSettings.language = languageSpinner.getIndex();
            // Large is the fallback when neither Small nor Medium is checked, so a size group with
            // nothing checked saves as Large.
            AppSettings.fontSize = (smallFontRadio.isChecked() ? FontSize.Small : (mediumFontRadio.isChecked() ? FontSize.Medium : FontSize.Large));
            // The first checked radio from 1 to 4 wins, and a checked default radio or no
            // selection stores 0. For example, with only font3Radio checked, screenFont becomes 3.
            if (font1Radio.isChecked())
                AppSettings.screenFont = 1;
            else if (font2Radio.isChecked())
                AppSettings.screenFont = 2;
            else if (font3Radio.isChecked())
                AppSettings.screenFont = 3;
            else if (font4Radio.isChecked())
                AppSettings.screenFont = 4;
            else
                AppSettings.screenFont = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    public final void loadSettings() {
        // If fontSize matches none of the three constants, no size radio is checked, and a later
        // save would store Large.
        languageSpinner.setSelection(AppSettings.language);
        smallFontRadio.setChecked((AppSettings.fontSize == FontSize.Small));
        mediumFontRadio.setChecked((AppSettings.fontSize == FontSize.Medium));
        largeFontRadio.setChecked((AppSettings.fontSize == FontSize.Large));
        useRightLangCheck.setChecked(AppSettings.useRightLang);
        alignRightAutoCheck.setChecked(AppSettings.alignRightAuto);
        keepScreenCheck.setChecked(AppSettings.keepScreen);
        verticalMainCheck.setChecked(AppSettings.verticalMain);

        // A screenFont outside 0 to 4 leaves every font radio unchecked, and saving afterwards
        // writes 0.
        defaultFontRadio.setChecked(AppSettings.screenFont == 0);
        font1Radio.setChecked(AppSettings.screenFont == 1);
        font2Radio.setChecked(AppSettings.screenFont == 2);
        font3Radio.setChecked(AppSettings.screenFont == 3);
        font4Radio.setChecked(AppSettings.screenFont == 4);
    }
}
