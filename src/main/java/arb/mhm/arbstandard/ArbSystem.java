/*
 * Small Android helpers: clipboard copy and paste for an ArbCompatActivity, a StrictMode thread
 * policy that permits everything, the app's version name, and a check for an installed package.
 * Each method catches its own exceptions, logs most of them through ArbGlobal.addError and falls
 * back to a fixed value, so none of them throw to the caller.
 */
package arb.mhm.arbstandard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.StrictMode;
import android.text.TextUtils;

import java.util.List;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbSystem {
    /**
     * The clip is stored with a null label, then a confirmation message is shown; the method
     * returns false on every path, including after a successful copy.
     */
    public static boolean copyToClipboard(ArbCompatActivity context, String text) {
        try {
            ClipboardManager _clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData _clip = ClipData.newPlainText(null, text);
            _clipboard.setPrimaryClip(_clip);
            ArbGlobal.showMes(context, R.string.arb_mes_copy_to_clipboard);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard011", ex);
        }
        return false;
    }

    /**
     * Replaces only the calling thread's StrictMode policy with one that permits all operations,
     * so disk and network work on that thread is no longer flagged.
     */
    @SuppressLint("NewApi")
    public static void enableWeb4() {
        try {
            StrictMode.ThreadPolicy pol_a = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(pol_a);
        } catch (Exception ex) {
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception ex) {
            // Fixed fallback returned when the package info lookup throws.
            return "1.0.0.1";
        }
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        try {
            // A linear scan of every installed application; on API 30 and up, package visibility
            // rules can leave packages out of this list.
            final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(targetPackage)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard011", ex);
        }
        return false;
    }

    /**
     * Reads only the first item, and only when the clip is described as plain text; an empty
     * string is returned when there is no clip, the type differs, the text is empty, or any step
     * throws.
     */
    public static String pasteToClipboard(ArbCompatActivity context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String text = "";
            if (clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item clipItem = clipData.getItemAt(0);
                    text = clipItem.coerceToText(context).toString();
                }
            }
            if (!TextUtils.isEmpty(text)) {
                return text;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard011", ex);
        }
        return "";
    }
}
