/*
 * Creates the shared ArbLang from three raw resources and picks its translation direction from
 * ArbLangSetting.indexLang.
 */
package arb.mhm.arbactivity;

import android.content.Context;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbLangGlobal extends ArbGlobal {
    public static ArbLang lang;

    public static void loadFileLang(Context act) {
        lang = new ArbLang(act);
        int engId = ArbFile.getRawID(act, "lang_en");
        int arbId = ArbFile.getRawID(act, "lang_ar");
        int latId = ArbFile.getRawID(act, "lang_fr");
        // All three columns are loaded in every case; indexLang 2 or more targets Latin, 1 targets
        // Arabic, and anything else leaves text as is.
        if(ArbLangSetting.indexLang >= 2)
            lang.load(engId, arbId, latId, ArbLang.TConvertType.EngToLat);
        else if(ArbLangSetting.indexLang == 1)
            lang.load(engId, arbId, latId, ArbLang.TConvertType.EngToArb);
        else
            lang.load(engId, arbId, latId, ArbLang.TConvertType.None);
    }
}
