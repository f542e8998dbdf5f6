/*
 * Translates strings through two ArbLang tables, each built on first use and then kept in a static
 * field: appLang for the language at SettingsStore.lastIndex, and printLang for the selected
 * language, or the default when none is selected. Both load the raw English and Arabic tables plus
 * the language file for their index. Each result has its Arabic composition stripped, and the
 * input comes back unchanged when no table exists. Neither table is ever rebuilt, so a language
 * change after first use does not reach them.
 */
package app.report;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppMenuBase;
import acc.db.accapp.SettingsStore;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public abstract class LangStrings {

    public static ArbLang printLang;
    public static ArbLang appLang;

    public static String localize(String s) {
        if (appLang == null) {
            AppMenuBase dbsession = AppContext.mainActivity;
            int i = SettingsStore.lastIndex;
            try {
                appLang = new ArbLang(dbsession);
                int engId = ArbFile.getRawID(dbsession, "lang_en");
                int arID = ArbFile.getRawID(dbsession, "lang_ar");
                int fileID = ArbInfo.getFileLang(dbsession, i);

                // Index 2 and above convert to Latin script, index 1 to Arabic, and 0 or below
                // convert nothing; e.g. index 3 loads with EngToLat.
                if (i >= 2)
                    appLang.load(engId, arID, fileID, ArbLang.TConvertType.EngToLat);
                else if (i == 1)
                    appLang.load(engId, arID, fileID, ArbLang.TConvertType.EngToArb);
                else
                    appLang.load(engId, arID, fileID, ArbLang.TConvertType.None);

            } catch (Exception e) {
                ArbGlobal.addError("DB067", e);
            }
        }

        // Null only when the ArbLang constructor threw; if load threw instead, the table stays
        // assigned and is used as it is.
        if (appLang == null) return s;
        return (ArbGlobal.getDeleteCompositionAr(appLang.getLang(s)));
    }

    public static String localizeApp(String s) {
        int index = SettingsStore.selectedIndex == -1 ? SettingsStore.defaultIndex : SettingsStore.selectedIndex;
        // The default language goes through AppContext.getLang, so printLang is never built while
        // the default is in use.
        if (index == SettingsStore.defaultIndex)
            return (AppContext.getLang(s));

        if (printLang == null) {
            AppMenuBase dbsession = AppContext.mainActivity;
            int i = (SettingsStore.selectedIndex == -1) ? SettingsStore.defaultIndex : SettingsStore.selectedIndex;
            try {
                printLang = new ArbLang(dbsession);
                int engId = ArbFile.getRawID(dbsession, "lang_en");
                int arID = ArbFile.getRawID(dbsession, "lang_ar");
                int fileID = ArbInfo.getFileLang(dbsession, i);

                if (i >= 2)
                    printLang.load(engId, arID, fileID, ArbLang.TConvertType.EngToLat);
                else if (i == 1)
                    printLang.load(engId, arID, fileID, ArbLang.TConvertType.EngToArb);
                else
                    printLang.load(engId, arID, fileID, ArbLang.TConvertType.None);

            } catch (Exception e) {
                ArbGlobal.addError("DB067", e);
            }
        }

        if (printLang == null) return s;
        return (ArbGlobal.getDeleteCompositionAr(printLang.getLang(s)));
    }
}
