/*
 * Seven static developer flags are saved to and loaded from the private SharedPreferences file
 * "DeveloperOption". reloadDeveloperOption uses each flag's current value as its default, so keys
 * never written leave the flags as they are. Most stored keys differ from the field names (isApp
 * is stored as "isAppDeveloper"), so the two methods must be edited together.
 */
package arb.mhm.arbstandard;

import android.content.SharedPreferences;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbDeveloper {
    public static boolean isViewMes = false,isApp = false;
    public static boolean isDraw = false,isAds = false,isOther = false,isMes = false,isSql = false;


    public static void writeDeveloperOption(ArbCompatActivity ca) {
        try {
            SharedPreferences.Editor editor = ca.getSharedPreferences("DeveloperOption", ca.MODE_PRIVATE).edit();
            editor.putBoolean("isViewMes", isViewMes);
            editor.putBoolean("isAppDeveloper", isApp);
            editor.putBoolean("isDrawDeveloper", isDraw);
            editor.putBoolean("isAdsDeveloper", isAds);
            editor.putBoolean("isOtherDeveloper", isOther);
            editor.putBoolean("isMesDeveloper", isMes);
            editor.putBoolean("isSqlDeveloper", isSql);

            // commit writes synchronously on the calling thread, so the values are on disk when
            // this method returns.
            editor.commit();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }
    public static void reloadDeveloperOption(ArbCompatActivity ca) {
        try {
            SharedPreferences prefs = ca.getSharedPreferences("DeveloperOption", ca.MODE_PRIVATE);
            isViewMes = prefs.getBoolean("isViewMes", isViewMes);
            isApp = prefs.getBoolean("isAppDeveloper", isApp);
            isDraw = prefs.getBoolean("isDrawDeveloper", isDraw);
            isAds = prefs.getBoolean("isAdsDeveloper", isAds);
            isOther = prefs.getBoolean("isOtherDeveloper", isOther);
            isMes = prefs.getBoolean("isMesDeveloper", isMes);
            isSql = prefs.getBoolean("isSqlDeveloper", isSql);


        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }
}
