/*
 * Edits screen settings: display language, font size, three layout checkboxes, two extra options,
 * and a five-way choice stored in isSalesEnabled. onCreate binds the widgets, fills them through
 * loadSettings, and only then attaches the inherited settingsHandler. onSettingsReady writes the
 * widget state back into SettingsStore. The defaultIndex saved here also decides which font family
 * SettingPrinter uses for its layout previews.
 */
package acc.db.accapp;

import acc.db.acclib.LanguageSpinner;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingScreen extends AccountSelection {

    public LanguageSpinner languageSpinner;
    public CheckBox firstOptionCheckBox, secondOptionCheckBox, thirdOptionCheckBox;
    public RadioButton smallFontRadio, mediumFontRadio, largeFontRadio;
    public RadioButton noneRadio, radioOne, radioTwo, radioThree, radioFour;
    public CheckBox firstExtraCheckBox, secondExtraCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);

        try {

            ImageView btnSave = findViewById(R.id.imgSave);
            btnSave.setOnClickListener(new ActionClickListener(this, 2));

            TextView txtHead = findViewById(R.id.txtHead);
            txtHead.setText(R.string.screen);
            txtHead.setOnClickListener(new NavClickListener(5));
            txtHead.setOnLongClickListener(new LongClickHandler2(this, 1));
            setLayoutColorAndLang();

            languageSpinner = findViewById(R.id.spnLang);
            languageSpinner.loadLanguages(this, false);


            smallFontRadio = findViewById(R.id.chkFont1);
            mediumFontRadio = findViewById(R.id.chkFont2);
            largeFontRadio = findViewById(R.id.chkFont3);
            firstExtraCheckBox = findViewById(R.id.chkSearchRun);
            secondExtraCheckBox = findViewById(R.id.chkShowNotes);
            noneRadio = findViewById(R.id.chkManOn0);
            radioOne = findViewById(R.id.chkManOn1);
            radioTwo = findViewById(R.id.chkManOn2);
            radioThree = findViewById(R.id.chkManOn3);
            radioFour = findViewById(R.id.chkManOn4);
            firstOptionCheckBox = findViewById(R.id.chkShowHeader);
            secondOptionCheckBox = findViewById(R.id.chkShowVertical);
            thirdOptionCheckBox = findViewById(R.id.chkShowHorizontal);
            // Loading comes before the listeners are attached. setChecked fires an attached
            // OnCheckedChangeListener, so this order keeps settingsHandler from reacting to the
            // initial values.
            loadSettings();

            firstOptionCheckBox.setOnCheckedChangeListener(settingsHandler);
            secondOptionCheckBox.setOnCheckedChangeListener(settingsHandler);
            thirdOptionCheckBox.setOnCheckedChangeListener(settingsHandler);

            // The preview fonts follow the stored defaultIndex, not the current spinner choice. A
            // newly picked language changes them only after the screen is opened again.
            if ((SettingsStore.defaultIndex == 1)) {
                noneRadio.setTypeface(Typeface.DEFAULT);
                radioOne.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
                radioTwo.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
                radioThree.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
                radioFour.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
            } else {
                noneRadio.setTypeface(Typeface.DEFAULT);
                radioOne.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
                radioTwo.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
                radioThree.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
                radioFour.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsReady() {
        try {
            SettingsStore.isSearchRunning = firstExtraCheckBox.isChecked();
            SettingsStore.isShowNotes = secondExtraCheckBox.isChecked();
            SettingsStore.isShowHeader = firstOptionCheckBox.isChecked();
            SettingsStore.isVerticalMain = secondOptionCheckBox.isChecked();
            SettingsStore.isAlwaysScreenHorizontally = thirdOptionCheckBox.isChecked();
            // The language is saved as a spinner position, and loadSettings restores it with
            // setSelection on the same value.
            SettingsStore.defaultIndex = languageSpinner.getIndex();
            // Small wins if checked, then Medium, and anything else falls to Large. So when no
            // font radio is checked, Large is saved.
            SettingsStore.typeSize =
                    smallFontRadio.isChecked() ? FontSize.Small : mediumFontRadio.isChecked() ?
                            FontSize.Medium : FontSize.Large;

            // The first checked radio from 1 to 4 sets the value. With none of them checked, 0 is
            // saved, which matches noneRadio.
            if (radioOne.isChecked())
                SettingsStore.isSalesEnabled = 1;
            else if (radioTwo.isChecked())
                SettingsStore.isSalesEnabled = 2;
            else if (radioThree.isChecked())
                SettingsStore.isSalesEnabled = 3;
            else if (radioFour.isChecked())
                SettingsStore.isSalesEnabled = 4;
            else
                SettingsStore.isSalesEnabled = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * For a stored isSalesEnabled from 0 to 4 exactly one radio is checked. For any other value
     * none is checked, and saving then writes 0.
     */
    public final void loadSettings() {
        languageSpinner.setSelection(SettingsStore.defaultIndex);
        smallFontRadio.setChecked(SettingsStore.typeSize == FontSize.Small);
        mediumFontRadio.setChecked(SettingsStore.typeSize == FontSize.Medium);
        largeFontRadio.setChecked(SettingsStore.typeSize == FontSize.Large);
        firstExtraCheckBox.setChecked(SettingsStore.isSearchRunning);
        secondExtraCheckBox.setChecked(SettingsStore.isShowNotes);
        firstOptionCheckBox.setChecked(SettingsStore.isShowHeader);
        secondOptionCheckBox.setChecked(SettingsStore.isVerticalMain);
        thirdOptionCheckBox.setChecked(SettingsStore.isAlwaysScreenHorizontally);
        noneRadio.setChecked(SettingsStore.isSalesEnabled == 0);
        radioOne.setChecked(SettingsStore.isSalesEnabled == 1);
        radioTwo.setChecked(SettingsStore.isSalesEnabled == 2);
        radioThree.setChecked(SettingsStore.isSalesEnabled == 3);
        radioFour.setChecked(SettingsStore.isSalesEnabled == 4);
    }

}
