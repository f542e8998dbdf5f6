/*
 * Builds a set of check boxes from up to four SQL queries and tracks which boxes are ticked.
 * loadCheckBoxes fills the parallel guids and names arrays from the queries and adds the generated
 * part to a layout. It then calls restoreChecks to apply the saved states. saveChecks and
 * restoreChecks store each box's state under prefix plus "_" plus its name, so both must see the
 * same prefix and names. getCheckedNames and getCheckedGuids read the ticked boxes back as
 * comma-separated GUID strings.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class CheckListPart extends ButtonPartBase
{

    /**
     * Parallel to names: index i of both arrays describes one box, and loadCheckBoxes replaces
     * both arrays together.
     */
    public String[] guids;
    public String[] names;
    /**
     * Leading part of each settings key; with the default empty value, a box named Cash is stored
     * under "_Cash".
     */
    public String prefix = "";
    //------------------------------------------------------------------------------------------------------------
    public String getCheckedNames()
    {
        // Returns the ticked GUIDs, not names, each wrapped in single quotes and joined by ", ":
        // ticked boxes a and c give 'a', 'c'. Any failure, including guids still being null, is
        // logged and yields an empty string.
        try {
            String checkedNames = "";
            for (int i = 0; i < guids.length; i++) {
                CompoundButton checkBox = getCheckBoxPart(guids[i], names[i]);
                if (checkBox != null && checkBox.isChecked()) {
                    if (!checkedNames.equals("")) {
                        checkedNames += ", ";
                    }
                    checkedNames += "'" + guids[i] + "'";
                }
            }
            return checkedNames;
        } catch (Exception e) {
            ArbGlobal.addError("DB210", e);
            return "";
        }
    }
    //------------------------------------------------------------------------------------------------------------
    public String getCheckedGuids()
    {
        // Same walk as getCheckedNames but without quotes or spaces: ticked a and c give a,c.
        // Because the string is declared outside the try, an error mid-loop still returns the
        // GUIDs gathered so far.
        String checkedGuids = "";
        try {
            for (int i = 0; i < guids.length; i++) {
                CompoundButton checkBox = getCheckBoxPart(guids[i], names[i]);
                if (checkBox != null && checkBox.isChecked()) {
                    if (!checkedGuids.equals("")) {
                        checkedGuids += ",";
                    }
                    checkedGuids += guids[i];
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB210", e);
        }
        return checkedGuids;
    }
    //---------------------------------------------------------------------------------------------------------------------
    public void restoreChecks() {
        try {

            for (int i = 0; i < guids.length; i++) {
                CompoundButton checkBox = getCheckBoxPart(guids[i], names[i]);
                // Only a box that is currently ticked is looked up; its stored value, which
                // defaults to true when no key exists, then decides whether it stays ticked.
                if (checkBox != null && checkBox.isChecked()) {
                    boolean isChecked = SettingsStore.readBoolOption(prefix + "_" + names[i], Boolean.TRUE);
                    checkBox.setChecked(isChecked);

                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB213", e);
        }

    }
    //------------------------------------------------------------------------------------------------------------
    public void saveChecks()
    {
        // Before loadCheckBoxes has run there are no boxes, so nothing is written.
        if (guids == null) {
            return;
        }

        try {

            for (int i = 0; i < guids.length; i++) {
                CompoundButton checkBox = getCheckBoxPart(guids[i], names[i]);
                if (checkBox != null) {
                    // The key format matches restoreChecks, so a saved state is found again only
                    // with the same prefix and name.
                    SettingsStore.saveBooleanOption(prefix + "_" + names[i], checkBox.isChecked());
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB214", e);
        }

    }
    //--------------------------------------------------------------------------------------------------------------
    public int loadCheckBoxes(ArbDbSQL sql, String mainQuery, String query2, String query3, String query4, boolean noneOption, int layValuesId, int checkNamesId)
    {
        // Counts every slot filled, including the none entry; the method returns it even when an
        // error cuts loading short.
        int count = 0;

        // the first non-empty query becomes the main one
        if (mainQuery.equals((""))) {
            // The promoted query is cleared so its rows are not read twice.
            if (!query2.equals("")) {
                mainQuery = query2;
                query2 = "";
            } else if (!query3.equals("")) {
                mainQuery = query3;
                query3 = "";
            } else if (!query4.equals("")) {
                mainQuery = query4;
                query4 = "";
            }
        }

        try {

            final LinearLayout layValues = (LinearLayout)findViewById(layValuesId);
            layValues.setVisibility(View.VISIBLE);

            // Write index into guids and names; it starts at 0 for the none entry, or is set to -1
            // below so the first c++ lands on 0.
            int c = 0;

            ArbDbCursor cursor = null;
            ArbDbCursor cursor2 = null;
            ArbDbCursor cursor3 = null;
            ArbDbCursor cursor4 = null;

            try {

                cursor = sql.rawQuery(mainQuery);

                if (!query2.equals("")) {
                    cursor2 = sql.rawQuery(query2);
                }
                if (!query3.equals("")) {
                    cursor3 = sql.rawQuery(query3);
                }
                if (!query4.equals("")) {
                    cursor4 = sql.rawQuery(query4);
                }

                // The arrays are sized from the row counts up front, so each cursor must yield
                // exactly getCountRow rows or the writes below run past the end. Example: the none
                // option plus 3 and 2 rows gives size 6, with slot 0 for none, 1-3 from the main
                // query and 4-5 from query2.
                int size = cursor.getCountRow();
                if (!query2.equals("")) {
                    size += cursor2.getCountRow();
                }
                if (!query3.equals("")) {
                    size += cursor3.getCountRow();
                }
                if (!query4.equals("")) {
                    size += cursor4.getCountRow();
                }

                if (noneOption) {
                    size++;
                }

                guids = new String[size];
                names = new String[size];

                if (noneOption) {
                    // A fixed GUID paired with the localized none label occupies slot 0, ahead of
                    // every query row.
                    guids[c] = "00000000-0000-0000-0000-000000000000";
                    names[c] = getLang(R.string.none);
                    count++;
                } else {
                    c -= 1;
                }

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    c++;

                    guids[c] = cursor.getGuid("GUID");
                    names[c] = cursor.getStr("Name");

                    cursor.moveToNext();
                    count++;
                }

                if (!query2.equals("")) {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        c++;

                        guids[c] = cursor2.getGuid("GUID");
                        names[c] = cursor2.getStr("Name");

                        cursor2.moveToNext();
                        count++;
                    }
                }

                if (!query3.equals("")) {
                    cursor3.moveToFirst();
                    while (!cursor3.isAfterLast()) {
                        c++;

                        guids[c] = cursor3.getGuid("GUID");
                        names[c] = cursor3.getStr("Name");

                        cursor3.moveToNext();
                        count++;
                    }
                }

                if (!query4.equals("")) {
                    cursor4.moveToFirst();
                    while (!cursor4.isAfterLast()) {
                        c++;

                        guids[c] = cursor4.getGuid("GUID");
                        names[c] = cursor4.getStr("Name");

                        cursor4.moveToNext();
                        count++;
                    }
                }


            } finally {
                // Closing in finally releases each opened cursor even if reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                if (cursor3 != null) {
                    cursor3.close();
                }
                if (cursor4 != null) {
                    cursor4.close();
                }
            }

            layValues.addView(getPartMain(AppContext.getLang(checkNamesId), guids, names, false, false));

            // Runs after the boxes exist so the saved states can be applied to them.
            restoreChecks();

        } catch (Exception e) {
            ArbGlobal.addError("DB211", e);
        }

        return count;
    }

}
