/*
 * Rewrites the rows of the record usage status report before they are shown. onSearchHelperSet
 * walks every row and builds a display label in column 1 from the first filled column pair. It
 * also colours the row by the numeric state in column 10, expands the tags in column 5 through
 * replaceTags, and copies tag and GUID columns into row metadata. replaceTags first swaps fixed
 * tags for labels, then expands tags followed by a one-digit index through lookup tables.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class RecordUsageStatusPreview extends ReportPreview {

    @Override
    public final void onSearchHelperSet(ReportData rd) {
        try {
            // The row count is taken from column 1, so every other column indexed here needs at
            // least as many entries.
            for (int i = 0; i < rd.cells[1].length; i++) {
                // Column pairs are tried in the order 12/11, 16/15, 18/17, 14/13, and the first
                // with a non-empty value wins. For example, if column 12 is empty and column 16
                // holds "Sales" with column 15 holding "42", column 1 becomes "Sales: 42" and
                // column 0 becomes "42".
                if (!rd.cells[12][i].equals("")) {
                    rd.cells[1][i] = rd.cells[12][i] + ": " + rd.cells[11][i];
                    rd.cells[0][i] = rd.cells[11][i];
                } else if (!rd.cells[16][i].equals("")) {
                    rd.cells[1][i] = rd.cells[16][i] + ": " + rd.cells[15][i];
                    rd.cells[0][i] = rd.cells[15][i];
                } else if (!rd.cells[18][i].equals("")) {
                    rd.cells[1][i] = rd.cells[18][i] + ": " + rd.cells[17][i];
                    rd.cells[0][i] = rd.cells[17][i];
                } else if (!rd.cells[14][i].equals("")) {
                    rd.cells[1][i] = rd.cells[14][i] + ": " + rd.cells[13][i];
                    rd.cells[0][i] = rd.cells[13][i];
                } else {
                    // When all four columns are empty, column 1 keeps its own value, passed
                    // through AppContext.getLang.
                    rd.cells[1][i] = AppContext.getLang(rd.cells[1][i]);
                }

                rd.cells[5][i] = replaceTags(rd.cells[5][i]);
                int state = ArbConvert.StrToInt(rd.cells[10][i]);
                // States 4 and 2 share red, state 1 gets a fixed ARGB value, and any other parsed
                // state gets black.
                if (state == 4)
                    rd.backColors[i] = Color.RED;
                else if (state == 2)
                    rd.backColors[i] = Color.RED;
                else if (state == 1)
                    rd.backColors[i] = 0xff3939ff;
                else
                    rd.backColors[i] = Color.BLACK;

                // Columns 19 and 21 become the row's tag text and tag, and columns 20 and 22 go to
                // guidH and guidG.
                rd.setRowTagText(i, rd.cells[19][i]);
                rd.setRowTag(i, rd.cells[21][i]);

                rd.rows[i].guidH = rd.cells[20][i];
                rd.rows[i].guidG = rd.cells[22][i];
            }

        } catch (Exception err) {
            // A failure on any row stops the loop. Rows already rewritten keep their changes, and
            // the rest stay as loaded.
            ArbGlobal.addError("Acc362", err);
        }
    }

    /**
     * Returns the text unchanged when it holds neither a known tag nor ":Yes".
     */
    public final String replaceTags(String val) {
        String ret;
        // The order of replacements matters: ":Yes" is handled after the fixed tags, so a Yes
        // placed right after a tag is also translated once that tag's replacement ends in ':'. For
        // example, "#PR:Yes" yields the Print label followed by ':' and the translated Yes.
        ret = val
                .replace("#NU:", ReportHelper.appendLang(this, "Number", new StringBuilder(), ":"))
                .replace("#ND:", ReportHelper.appendLang(this, "No.daily", new StringBuilder(), ":"))
                .replace("#TM:", ReportHelper.appendLang(this, "Total Mats", new StringBuilder(), ":"))
                .replace("#FI:", ReportHelper.appendLang(this, "Total Final", new StringBuilder(), ":"))
                .replace("#QI:", ReportHelper.appendLang(this, "Qty Items", new StringBuilder(), ":"))
                .replace("#QT:", ReportHelper.appendLang(this, "Qty", new StringBuilder(), ":"))
                .replace("#NT:", ReportHelper.appendLang(this, "Net", new StringBuilder(), ":"))
                .replace("#PR:", ReportHelper.appendLang(this, "Print", new StringBuilder(), ":"))
                .replace("#PC:", ReportHelper.appendLang(this, "Cash payment", new StringBuilder(), ":"))
                .replace("#PB:", ReportHelper.appendLang(this, "Bank payment", new StringBuilder(), ":"))
                .replace("#DI:", ReportHelper.appendLang(this, "Items Disc", new StringBuilder(), ":"))
                .replace("#EI:", ReportHelper.appendLang(this, "Items Extra", new StringBuilder(), ":"))
                .replace("#DC:", ReportHelper.appendLang(this, "Disc", new StringBuilder(), ":"))
                .replace("#EX:", ReportHelper.appendLang(this, "Extra", new StringBuilder(), ":"))
                .replace("#TO:", ReportHelper.appendLang(this, "Total", new StringBuilder("\n"), ":"))
                .replace("#RE:", ReportHelper.appendLang(this, "Records", new StringBuilder(), ":"))
                .replace("#DE:", ReportHelper.appendLang(this, "Debit", new StringBuilder(), ":"))
                .replace("#CR:", ReportHelper.appendLang(this, "Credit", new StringBuilder(), ":"))
                .replace("#RB:", ReportHelper.appendLang(this, "Recycle Bin", new StringBuilder(), ":"))
                .replace("#EP:", ReportHelper.appendLang(this, "Merge", new StringBuilder(), ":"))
                .replace("#TX:", ReportHelper.appendLang(this, "Tax ID", new StringBuilder(), ":"))
                .replace("#OF:", ReportHelper.appendLang(this, "Offline", new StringBuilder(), ":"))
                .replace("#SI:", ReportHelper.appendLang(this, "Signature", new StringBuilder(), ":"))
                .replace("#ST:", ReportHelper.appendLang(this, "Send invoice", new StringBuilder(), ":"))
                .replace(":Yes", ":" + getLang("Yes"))
        ;

        // tags below carry a one-digit index right after the tag
        int index;
        String replace;
        int indexId;
        index = ret.indexOf("#TB:");
        if (index > 0) {
            indexId = index + 4;
            // The digit picks an entry in the label table, so it has to stay inside that table's
            // bounds. For example "#TB:3" looks up billTypeLabelIds[3].
            int id = ArbConvert.StrToInt(ret.substring(indexId, indexId + 1).trim());
            // Only the digit after the first occurrence is read. Every occurrence of the tag text
            // that TextBuilder.concatIntString rebuilds with that digit is replaced, while the
            // same tag followed by a different digit stays as it is.
            replace = TextBuilder.concatIntString(id, "#TB:");
            ret = ret.replace(replace, getLang("Type bill") + ":" + getLang(LabelIdTables.billTypeLabelIds[id]));
        }

        index = ret.indexOf("#SB:");
        if (index > 0) {
            indexId = index + 4;
            int id = ArbConvert.StrToInt(ret.substring(indexId, indexId + 1).trim());
            replace = TextBuilder.concatIntString(id, "#SB:");
            ret = ret.replace(replace, getLang("State Bill") + ":" + getLang(LabelIdTables.stateBillLabelIds[id]));
        }
        index = ret.indexOf("#PT:");
        if (index > 0) {
            indexId = index + 4;
            int id = ArbConvert.StrToInt(ret.substring(indexId, indexId + 1).trim());
            replace = TextBuilder.concatIntString(id, "#PT:");
            ret = ret.replace(replace, getLang("Payment method") + ":" + getLang(LabelIdTables.labelIdsH[id]));
        }
        index = ret.indexOf("#DS:");
        if (index > 0) {
            indexId = index + 4;
            int id = ArbConvert.StrToInt(ret.substring(indexId, indexId + 1).trim());
            replace = TextBuilder.concatIntString(id, "#DS:");
            ret = ret.replace(replace, getLang("System") + ":" + getLang(AppConstants.appNames[id]));
        }
        index = ret.indexOf("#DD:");
        if (index > 0) {
            indexId = index + 4;
            int id = ArbConvert.StrToInt(ret.substring(indexId, indexId + 1).trim());
            replace = TextBuilder.concatIntString(id, "#DD:");
            // #DD: has no lookup table, so the parsed number itself follows the Device label; for
            // example, "#DD:2" becomes the Device label, ':' and 2.
            ret = ret.replace(replace, getLang("Device") + ":" + id);
        }

        return ret;
    }
}
