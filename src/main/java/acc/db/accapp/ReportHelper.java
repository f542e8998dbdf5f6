/*
 * Static helpers for report and preview screens: they append localized text or numbers to a
 * StringBuilder, format a period line, pass four pattern values to a card dialog, set two views'
 * visibility and read a boolean option.
 */
package acc.db.accapp;

import android.view.View;

public abstract class ReportHelper {
    /**
     * Appends the localized text and then endChar, and returns the builder's whole contents,
     * including anything appended before this call.
     */
    public static String appendLang(RecordUsageStatusPreview previewDialog, String idStr, StringBuilder sb, String endChar) {
        sb.append(previewDialog.getLang(idStr));
        sb.append(endChar);
        return sb.toString();
    }

    /**
     * The number is appended before res, the reverse of the parameter order; e.g. res "x" and num
     * 3 add "3x".
     */
    public static String appendNumber(String res, int num, StringBuilder sb) {
        sb.append(num);
        sb.append(res);
        return sb.toString();
    }

    /**
     * The report period line of an export: the first date and the last one, e.g.
     * "2024-01-01 - 2024-01-31".
     */
    public static String periodText(String dateFrom, String dateTo) {
        return dateFrom + " - " + dateTo;
    }

    /**
     * Each of the four values is passed to addExtraField in turn, in the order given.
     */
    public static void setBillPatternNames(
            CardBillsPatterns dialog, String selectedPatternGuid, String productFilterName,
            String selectedGifFormGuid, String giftFilterName) {

        dialog.addExtraField(selectedPatternGuid);
        dialog.addExtraField(productFilterName);
        dialog.addExtraField(selectedGifFormGuid);
        dialog.addExtraField(giftFilterName);
    }

    /**
     * Same order as setBillPatternNames: pattern GUID, filter name, gift pattern GUID and gift
     * form filter name.
     */
    public static void setPosPatternNames(
            CardPosPatterns dialog, String currentPatternGuid, String filterPatternName,
            String giftPatternGuid, String giftFormFilterName) {

        dialog.addExtraField(currentPatternGuid);
        dialog.addExtraField(filterPatternName);
        dialog.addExtraField(giftPatternGuid);
        dialog.addExtraField(giftFormFilterName);
    }

    /**
     * Returns nothing; the caller reads the result from sb.
     */
    public static void appendPreviewLang(SalesBillPreview dialog, int stringId, StringBuilder sb, String terminator) {
        sb.append(dialog.getLang(stringId));
        sb.append(terminator);
    }

    /**
     * Both views are looked up inside container, so both IDs must exist in that view tree.
     */
    public static void setViewsVisibility(View container, int firstViewId, int firstVisibility, int secondViewId, int secondVisibility) {
        container.findViewById(firstViewId).setVisibility(firstVisibility);
        container.findViewById(secondViewId).setVisibility(secondVisibility);
    }

    /**
     * Reads the named boolean option through SettingsStore, passing defaultValue along.
     */
    public static boolean checkPermission(String settingName, boolean defaultValue) {
        return SettingsStore.readBoolOption(settingName, defaultValue);
    }
}
