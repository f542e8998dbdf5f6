/*
 * Holds app-wide settings in static fields. A few of them are saved to SharedPreferences, and
 * other values are stored as key/value rows in the database table options through ArbGlobal.con.
 * Values written with setStr are read back with getStr, and reloadRegister and saveRegister move
 * the static fields to and from preferences.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbLangSetting extends ArbCompatActivity {
    /**
     * Language choice read by ArbLangGlobal: 1 selects Arabic, 2 or more the Latin column.
     */
    public static int indexLang = 0;
    public static int sizeFont = 6, numberType = 0;
    public static int angleType = 0;
    public static String version = "";
    public final static int addSizeFont = 10;

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void deleteValue(String code) throws Exception {
        String sql = " delete from options where key = '" +
                escapeSql(code) + "'";
        ArbGlobal.con.execSQL(sql);
    }

    public static void setStr(String code, String S) {
        setStr(code, S, true);
    }

    public static void setValue(String code, String value) throws Exception {
        String sql = " insert into options ( key, Name) values ('" +
                escapeSql(code) + "' , '" + escapeSql(value) + "')";
        ArbGlobal.con.execSQL(sql);
    }

    /**
     * Replaces a key by deleting its row and then inserting; with delete false, the insert is made
     * even if a row for the key already exists. Any failure is silently ignored.
     */
    public static void setStr(String code, String Value, boolean delete) {
        try {
            if (delete) deleteValue(code);
            setValue(code, Value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns Def when the lookup throws.
     */
    public static String getStr(String code, String Def) {
        try {
            return ArbGlobal.con.getValueStr("options", "Name", "key = '" + escapeSql(code) + "'", Def);
        } catch (Exception e) {
            return Def;
        }
    }

    /**
     * Reads the Version option only when ArbGlobal.con reports that the options table exists;
     * otherwise it returns an empty string.
     */
    public static String getVersion() throws Exception {
        if (ArbGlobal.con.checkOptionsExists()) {
            return getStr("Version", "");
        }
        return "";
    }

    /**
     * Each stored value falls back to the field's current value, so a missing key leaves that
     * setting unchanged; mode 0 keeps the file private to the app.
     */
    public static void reloadRegister(Context act) {
        SharedPreferences pref = act.getSharedPreferences(act.getString(arb.mhm.arbstandard.R.string.app_name),
                0);
        indexLang = pref.getInt("indexLang", indexLang);
        numberType = pref.getInt("numberType", numberType);
        angleType = pref.getInt("angleType", angleType);
        sizeFont = pref.getInt("sizeFont", sizeFont);
        version = pref.getString("version", version);
    }

    public static void saveRegister(Context act) {
        SharedPreferences pref = act.getSharedPreferences(act.getString(arb.mhm.arbstandard.R.string.app_name),
                0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("indexLang", indexLang);
        edit.putInt("numberType", numberType);
        edit.putInt("angleType", angleType);
        edit.putInt("sizeFont", sizeFont);
        edit.putString("version", version);
        // commit writes synchronously before returning.
        edit.commit();
    }

    public static void setVersion(String Version) {
        setStr("Version", Version);
    }
}
