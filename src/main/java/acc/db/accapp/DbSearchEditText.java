/*
 * A text field that binds itself to one row of a configurable database table. The user types a
 * code or name, or picks from a search dialog, and the field resolves that input to a single row
 * whose GUID, name and extra columns are cached in dbRow. Subclasses set the table and column
 * names and may return classes from the get*Class hooks. initialize must run first, because
 * queries use sql and every text or colour change is posted through hostActivity.runOnUiThread,
 * which lets lookups run off the UI thread. loadByGuid resolves from a known GUID and lookupByText
 * from typed text; both fill dbRow and then call notifyGuidChanged, which tells the listener only
 * when the GUID actually changes.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.TaskRunner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Random;

/**
 * Column fields hold SQL column names or expressions; an empty string switches that column off in
 * the SELECT list, in the searches and in the read-back into dbRow.
 */
public abstract class DbSearchEditText extends NumberEditText {
    /**
     * Shared by every instance; runQuery increments it once per query issued.
     */
    public static int queryCount;
    /**
     * Read by openCurrentRecord, together with currentText, to choose the record to open.
     */
    public String recordGuid;
    public String currentText;
    /**
     * The search dialog most recently built; openSearchDialog will not open a second one while
     * this one is showing, and sets it to null when there is nothing to show.
     */
    public AlignedDialog dialog;
    public ArbDBEditText editText;
    /**
     * Called through notifyGuidChanged on the UI thread.
     */
    public SyncCallback onSetGuidListener;
    public BaseActivity2 hostActivity;
    /**
     * Null until initialize; while it is null, loadByGuid and lookupByText reset to an empty row
     * instead of querying.
     */
    public ArbDbSQL sql = null;
    public String tableName = "";
    public String numberField = "Number";
    public final String guidField = "GUID";
    public String codeField = "Code";
    public String nameField = "Name";
    public final String notesField = "";
    /**
     * Set by applyOrder; when empty, showResults orders by nameField.
     */
    public String orderClause = "";
    /**
     * Each non-empty search field is compared for exact equality with the typed text, both in
     * buildWhereClause and in the first stage of lookupByText.
     */
    public String searchField1 = "";
    public String searchField2 = "";
    public String searchField3 = "";
    public String searchField4 = "";
    public String searchField5 = "";
    /**
     * Used in getField as the displayed name when the nameField value is an empty string, and as
     * one more exact-match search column.
     */
    public String nameFallbackField = "";
    /**
     * Extra columns aliased Hold1 to Hold6 by getField and copied into dbRow when a row is
     * matched.
     */
    public String hold1Field = "";
    public String hold2Field = "";
    public String hold3Field = "";
    public String hold4Field = "";
    public String hold5Field = "";
    public String hold6Field = "";
    /**
     * Read back with getDouble rather than getStr.
     */
    public String holdDoubleField = "";
    public String addition1Field = "";
    public String addition2Field = "";
    public String addition3Field = "";
    /**
     * A bare SQL condition with no leading where or and; it is ANDed onto every search query and
     * passed to sql.getCount when the single-record decision is made.
     */
    public String extraWhere = "";
    public boolean showCode = true;
    public boolean showSearchIcon = false;
    /**
     * Guards clickAfterText against re-entry while it handles a newline.
     */
    public boolean ignoreEnter = true;
    /**
     * Set by initialize; clickButton does nothing until then.
     */
    public boolean ready = false;
    public boolean showImage = true;
    public boolean imageSelected = false;
    /**
     * When true, the dialog hides its search rows and uses createLookupDialog. When
     * autoSingleRecord is also on, openSearchDialog decides this once from the row count.
     */
    public boolean singleRecord = false;
    public boolean autoSingleRecord = false;
    /**
     * Set by typing and cleared after a successful match; while it is false, lookups return early
     * if dbRow and the text agree.
     */
    public boolean textEdited = false;
    public TextView labelView = null;
    /**
     * The currently selected row. It is replaced by a new ListItem on clear or on no match;
     * otherwise its fields are overwritten in place.
     */
    public ListItem dbRow = new ListItem();
    /**
     * Set by initialize when a label exists and a class hook is provided; it makes imageButton1
     * visible in the dialog.
     */
    public boolean hasLookup = false;
    public boolean firstCount = true;
    /**
     * The GUID last passed to the listener. It starts as the empty string, so the first
     * notification always fires unless the row's GUID is itself empty.
     */
    public String lastGuid = "";
    public boolean initialized = true;

    public DbSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAddition1() {
        return dbRow.addition1;
    }

    public String getAddition2() {
        return dbRow.addition2;
    }

    public String getAddition3() {
        return dbRow.addition3;
    }

    public String getCardText() {
        return "";
    }

    public String getCode() {
        if (!dbRow.code.equals("")) {
            return dbRow.code;
        }
        return "";
    }

    /**
     * lookupByText(false) runs first, so any pending typed text is resolved, or marked red and
     * cleared, before the row is returned.
     */
    public ListItem getDBRow() {
        lookupByText(false);
        return dbRow;
    }

    /**
     * Resolves pending text the same way as getDBRow, so the GUID returned matches what the user
     * typed.
     */
    public String getGUID() {
        lookupByText(false);
        return dbRow.guid;
    }

    public String getHold1() {
        return dbRow.hold1;
    }

    public String getHold2() {
        return dbRow.hold2;
    }

    public String getHold3() {
        return dbRow.hold3;
    }

    public String getHold4() {
        return dbRow.hold4;
    }

    public String getHold5() {
        return dbRow.hold5;
    }

    public String getHold6() {
        return dbRow.hold6;
    }

    public double getHoldDouble() {
        return dbRow.holdDouble;
    }

    /**
     * Falls back to the raw field text when no row name is loaded, so unmatched typed text is
     * still returned.
     */
    public String getName() {
        if (!dbRow.name.equals("")) {
            return dbRow.name;
        }
        return getText().toString();
    }

    public String getReport2Text() {
        return "";
    }

    public String getReport3Text() {
        return "";
    }

    public String getReportText() {
        return "";
    }

    public String getWhereSearch() {
        return "";
    }

    @Override
    public final void clear() {
        try {
            // The text is cleared before the row is replaced, and the listener is told last, so it
            // sees the field already empty.
            setTextThread("");
            ListItem emempty = new ListItem();
            dbRow = emempty;
            notifyGuidChanged(emempty, "");
        } catch (Exception e) {
            ArbGlobal.addError("DB138", e);
        }
    }

    /**
     * Runs after each text change but acts only once the text contains a newline. Trimming removes
     * the newline, and lookupByText(true) opens the follow-up action instead of marking the text
     * red when nothing matches.
     */
    @Override
    public final void clickAfterText() {
        try {
            textEdited = true;
            if (!getText().toString().contains("\n") || !ignoreEnter) {
                return;
            }
            // While ignoreEnter is false, a call arriving during the lookup returns at once; the
            // finally block restores it even if the lookup throws.
            ignoreEnter = false;
            try {
                setTextThread(getText().toString().trim());
                lookupByText(true);
            } finally {
                ignoreEnter = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB143", e);
        }
    }

    @Override
    public final void clickButton() {
        try {
            if (!ready) {
                return;
            }
            // When the trial has not expired and no registration key is stored, DeferredAction(3)
            // is posted on roughly one click in a hundred.
            if (!LicenseHelper.isTrialExpired()
                    && SettingsStore.keyRegister.equals("")) {
                Random rand = new Random();
                if (rand.nextInt(100) == 53) {
                    hostActivity.runOnUiThread(new DeferredAction(3));
                }
            }
            // askEntity true shows the dialog even when nothing is selected. addGuard true refuses
            // to open it for a field that is not focusable or is read-only.
            openSearchDialog("", "", true, true);
            setTextColorThread(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB143", e);
        }
    }

    /**
     * Builds the adapter used when singleRecord is on; subclasses may override it to supply a
     * different one.
     */
    public ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL sql, String where) {
        ItemListAdapter4 aap = new ItemListAdapter4();
        aap.loadData(null, dialog, sql, where, showCode, "", nameField, -1, SettingsStore.isVisible);
        return aap;
    }

    /**
     * Hook that receives "SELECT fields from table" before showResults appends the where clause,
     * so an override must return a query that a where clause can still follow.
     */
    public String decorateQuery(String query) {
        return query;
    }

    /**
     * Example with nameField Name, codeField Code and text ab'c: the text becomes ab''c, giving "
     * where ( (Name LIKE '%ab''c%') or (UPPER(Name) LIKE '%AB''C%') or (Code = 'ab''c') or
     * (code-name concat = 'ab''c') ) and extraWhere". Empty text yields only " where extraWhere",
     * or the empty string when there is no extraWhere. An exception also yields the empty string.
     */
    public final String buildWhereClause(String text) {
        try {
            if (text.trim().equals("")) {
                String sWhere = "";
                if (!extraWhere.equals("")) {
                    sWhere = " where " + extraWhere;
                }
                return sWhere;
            }

            // quotes are doubled so the text stays inside the SQL literals
            String sqlText = text.replace("'", "''");

            String sWhere = " (" + nameField + " LIKE '%" + sqlText + "%') ";
            // Uppercases both the column and the typed text, so a name stored in mixed case still
            // matches.
            sWhere = sWhere + " or (UPPER(" + nameField + ") LIKE '%" + sqlText.toUpperCase() + "%') ";

            if (!searchField1.equals("")) {
                sWhere = sWhere + " or (" + searchField1 + " = '" + sqlText + "')";
            }

            if (!searchField2.equals("")) {
                sWhere = sWhere + " or (" + searchField2 + " = '" + sqlText + "')";
            }

            if (!searchField3.equals("")) {
                sWhere = sWhere + " or (" + searchField3 + " = '" + sqlText + "')";
            }

            if (!searchField4.equals("")) {
                sWhere = sWhere + " or (" + searchField4 + " = '" + sqlText + "')";
            }

            if (!searchField5.equals("")) {
                sWhere = sWhere + " or (" + searchField5 + " = '" + sqlText + "')";
            }

            if (!nameFallbackField.equals("")) {
                sWhere = sWhere + " or (" + nameFallbackField + " = '" + sqlText + "')";
            }

            if (!notesField.equals("")) {
                sWhere = sWhere + " or (" + notesField + " = '" + sqlText + "')";
            }

            if (!codeField.equals("")) {
                sWhere = sWhere + " or (" + codeField + " = '" + sqlText + "') ";
                // sumFieldString joins code, '-' and name in the backend's own syntax, so typing
                // the display form, for example 101-Cash, matches the row shown as 101-Cash.
                sWhere = sWhere + " or (" + sql.sumFieldString(codeField, "'-'", nameField) + " = '" + sqlText + "') ";
            }

            // An empty condition from AppContext adds nothing.
            String searchCondition = AppContext.searchCondition(nameField, text);
            if (!searchCondition.equals("")) {
                sWhere = sWhere + " or (" + searchCondition + ") ";
            }

            // The outer parentheses make the whole or-chain bind before the and with extraWhere.
            sWhere = " where ( " + sWhere + " ) ";
            if (!extraWhere.equals("")) {
                sWhere = sWhere + " and " + extraWhere;
            }
            return sWhere;
        } catch (Exception e) {
            ArbGlobal.addError("DB142", e);
        }
        return "";
    }

    /**
     * Called after a user restriction was added to extraWhere: the restricted list is shown whole
     * when it fits in one page (the row count is taken again).
     */
    public final void onFilterChanged() {
        autoSingleRecord = true;
        firstCount = true;
    }

    /**
     * Goes through getGUID, so pending typed text is resolved first.
     */
    public final boolean isEmptyGuid() {
        return getGUID().equals("00000000-0000-0000-0000-000000000000");
    }

    public Class getAddClass() {
        return null;
    }

    /**
     * SQLite2 connections open the target activity directly. Other connections show a progress
     * dialog and hand the GUID, name, class and dialog to PosGuidCheckThread. A null class does
     * nothing.
     */
    public final void openRecord(String GUID, String Name, Class classOpen) {
        if (classOpen == null) {
            return;
        }
        try {
            if (sql.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                openRecordIntent(GUID, Name, classOpen);
                return;
            }
            ProgressDialog progressDialog = ProgressDialog.show(hostActivity, "", AppContext.getLang(R.string.meg_opening_record), true);
            PosGuidCheckThread thread = new PosGuidCheckThread(this, GUID, Name, classOpen, progressDialog, 0);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
    }

    public final void openRecordIntent(String GUID, String Name, Class classOpen) {
        if (classOpen == null) {
            return;
        }
        try {
            Intent intent = new Intent(hostActivity, classOpen);
            // The GUID extra is sent only for a valid, non-zero GUID; otherwise only the Name
            // extra is sent.
            if (!GUID.equals("00000000-0000-0000-0000-000000000000") && ArbSQLGlobal.isValueGUID(GUID)) {
                intent.putExtra("GUID", GUID);
            } else {
                intent.putExtra("Name", Name);
            }
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("DB140", e);
        }
    }

    /**
     * When recordGuid equals the cached customer GUID, the record is opened with the all-zero GUID
     * and an empty name, so the Name branch of openRecordIntent is taken.
     */
    public final void openCurrentRecord() {
        if (this.recordGuid.equals(SettingsStore.cachedCustomerGUID)) {
            openRecord("00000000-0000-0000-0000-000000000000", "", getAddClass());
        } else {
            openRecord(this.recordGuid, this.currentText, getAddClass());
        }
    }

    public Class getListClass() {
        return null;
    }

    public Class getEditClass() {
        return null;
    }

    public Class getViewClass() {
        return null;
    }

    /**
     * Must be called before any lookup, dialog or setter, because they use sql and hostActivity.
     * The two try blocks are separate so that a failure while styling the label still leaves the
     * field ready; init and setButton run in every case.
     */
    public final void initialize(BaseActivity2 hostActivity, ArbDbSQL sql) {
        try {
            this.sql = sql;
            this.hostActivity = hostActivity;
            this.ready = true;
            setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        } catch (Exception e) {
            ArbGlobal.addError("DB134", e);
        }
        try {
            boolean has = labelView != null;
            // The label is made bold and clickable only when a label exists and at least one
            // get*Class hook returns a class.
            if (has && (getAddClass() != null || getListClass() != null || getEditClass() != null || getViewClass() != null)) {
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
                labelView.setOnClickListener(new ClickListener(this, 1));
                hasLookup = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB184", e);
            // The table name is logged after the error to show which field failed.
            ArbGlobal.addMes(tableName);
        }
        init();
        setButton();
    }

    /**
     * Example with numberField Number, codeField Code, nameField Name and hold1Field Price gives
     * "Number as Number , Code as Code , Name as Name , GUID as GUID , Price as Hold1 ". The fixed
     * aliases are what the cursor reads back, and a separator is added only once sRet is
     * non-empty.
     */
    private String getField() {
        String sRet = "";
        try {
            String Document_GUID = guidField;
            String Number = numberField;
            if (!Number.equals("")) {
                sRet = Number + " as Number ";
            }
            if (!codeField.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + codeField + " as Code ";
            }
            if (!nameField.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                if (nameFallbackField.equals("")) {
                    sRet = sRet + nameField + " as Name ";
                } else {
                    // The CASE picks nameFallbackField for rows whose nameField value is an empty
                    // string, and nameField for all others.
                    String s = " Case ";
                    sRet = sRet + s + nameField + "     When '' then " + nameFallbackField + "     else " + nameField + " end as Name ";
                }
            }
            if (!notesField.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + notesField + " as Notes ";
            }

            if (!Document_GUID.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + Document_GUID + " as GUID ";
            }
            if (!hold1Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold1Field + " as Hold1 ";
            }
            if (!hold2Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold2Field + " as Hold2 ";
            }
            if (!hold3Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold3Field + " as Hold3 ";
            }
            if (!hold4Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold4Field + " as Hold4 ";
            }
            if (!hold5Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold5Field + " as Hold5 ";
            }
            if (!hold6Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + hold6Field + " as Hold6 ";
            }
            if (!holdDoubleField.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + holdDoubleField + " as HoldDouble ";
            }
            if (!addition1Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + addition1Field + " as Addition1 ";
            }
            if (!addition2Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + addition2Field + " as Addition2 ";
            }
            if (!addition3Field.equals("")) {
                if (!sRet.equals("")) {
                    sRet = sRet + " , ";
                }
                sRet = sRet + addition3Field + " as Addition3 ";
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB139", e);
        }
        return sRet;
    }

    /**
     * Returns early when the text was not edited and the state already matches: either no row is
     * loaded, the same empty GUID is requested and the text is empty, or the requested GUID is
     * already loaded and text is shown.
     */
    public final void loadByGuid(String GUID) {
        String s;
        String sWhere = getText().toString().trim();
        if (!this.textEdited && this.dbRow.guid.equals("00000000-0000-0000-0000-000000000000") && this.dbRow.guid.equals(GUID) && sWhere.equals("")) {
            return;
        } else if (!this.textEdited && !this.dbRow.guid.equals("00000000-0000-0000-0000-000000000000") && this.dbRow.guid.equals(GUID) && !sWhere.equals("")) {
            return;
        } else {
            ArbDbCursor cursor = null;
            String query = "";
            // A null connection, a null or empty GUID, the all-zero GUID or an unset table all
            // reset the field to an empty row with black text and no query.
            if (this.sql == null || GUID == null || this.tableName.equals("") || GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000")) {
                ListItem emempty = new ListItem();
                this.dbRow = emempty;
                notifyGuidChanged(emempty, "");
                setTextThread("");
                setTextColorThread(Color.BLACK);
                return;
            }
            try {
                String field = getField();
                query = " SELECT " + field + " from " + this.tableName;
                // Quotes are doubled so the GUID stays inside its SQL literal.
                query = query + " where (" + this.guidField + " = '" + GUID.replace("'", "''") + "')";
                if (!this.extraWhere.equals("") && GUID.equals("00000000-0000-0000-0000-000000000000")) {
                    query = query + " and " + this.extraWhere;
                }
                cursor = runQuery(query);
                int iCount = cursor.getCountRow();
                cursor.moveToFirst();
                // Exactly one row is required; zero rows and duplicate rows both clear the field
                // and turn the text red.
                if (cursor.isAfterLast() || iCount != 1) {
                    ListItem emempty = new ListItem();
                    this.dbRow = emempty;
                    notifyGuidChanged(emempty, "");
                    setTextThread("");
                    setTextColorThread(Color.RED);
                } else {
                    // The display text is Code-Name, for example 101-Cash, or just Cash when no
                    // code is configured, showCode is off, or the code is empty.
                    String Code = "";
                    if (!this.codeField.equals("") && this.showCode) {
                        Code = cursor.getStr("Code");
                    }
                    if (!Code.equals("")) {
                        s = Code + "-";
                    } else {
                        s = Code;
                    }
                    String Name = s + cursor.getStr("Name");
                    // dbRow is written in place, so columns left unconfigured keep whatever values
                    // dbRow already held.
                    this.dbRow.guid = cursor.getGuid("GUID");
                    this.dbRow.name = cursor.getStr("Name");
                    if (!this.hold1Field.equals("")) {
                        this.dbRow.hold1 = cursor.getStr("Hold1");
                    }
                    if (!this.hold2Field.equals("")) {
                        this.dbRow.hold2 = cursor.getStr("Hold2");
                    }
                    if (!this.hold3Field.equals("")) {
                        this.dbRow.hold3 = cursor.getStr("Hold3");
                    }
                    if (!this.hold4Field.equals("")) {
                        this.dbRow.hold4 = cursor.getStr("Hold4");
                    }
                    if (!this.hold5Field.equals("")) {
                        this.dbRow.hold5 = cursor.getStr("Hold5");
                    }
                    if (!this.hold6Field.equals("")) {
                        this.dbRow.hold6 = cursor.getStr("Hold6");
                    }
                    if (!this.holdDoubleField.equals("")) {
                        this.dbRow.holdDouble = cursor.getDouble("HoldDouble");
                    }
                    if (!this.addition1Field.equals("")) {
                        this.dbRow.addition1 = cursor.getStr("Addition1");
                    }
                    if (!this.addition2Field.equals("")) {
                        this.dbRow.addition2 = cursor.getStr("Addition2");
                    }
                    if (!this.addition3Field.equals("")) {
                        this.dbRow.addition3 = cursor.getStr("Addition3");
                    }
                    // The listener is told before the text is set.
                    notifyGuidChanged(this.dbRow, "");
                    setTextCheck(Name);
                    // Clearing textEdited makes a later getGUID or getDBRow return early instead
                    // of querying again.
                    this.textEdited = false;
                    setTextColorThread(Color.BLACK);
                }
                // The reference is cleared before close, so the finally block does not close the
                // cursor a second time.
                ArbDbCursor opened = cursor;
                cursor = null;
                opened.close();
            } catch (Exception e) {
                ArbGlobal.addError("DB006", e);
                ArbGlobal.addMes(query);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Resolves typed text in up to three stages, each requiring exactly one row. Stage one, which
     * runs only when codeField is set, tries exact code, search fields and Code-Name; stage two
     * tries exact name; stage three tries a name substring. flag decides what happens when all
     * three fail.
     */
    public final void lookupByText(boolean flag) {
        ArbDbCursor cursor = null;
        String s;
        String sWhere;
        try {
            String typedText = getText().toString().trim();
            // These early returns mirror loadByGuid: with no edit and a consistent state, no query
            // is run.
            if (!this.textEdited) {
                if (this.dbRow.guid.equals("00000000-0000-0000-0000-000000000000") && typedText.equals("")) {
                    return;
                }
                if (!this.dbRow.guid.equals("00000000-0000-0000-0000-000000000000") && !typedText.equals("")) {
                    return;
                }
            }
            // Empty text resets to an empty row with black text, so clearing the field deselects
            // the row.
            if (this.sql == null || this.tableName.equals("") || typedText.equals("")) {
                ListItem emempty = new ListItem();
                this.dbRow = emempty;
                notifyGuidChanged(emempty, "");
                setTextColorThread(Color.BLACK);
                return;
            }
            // quotes are doubled so the text stays inside the SQL literals
            String sqlText = typedText.replace("'", "''");
            String field = getField();
            boolean found = false;
            if (!this.codeField.equals("")) {
                sWhere = " SELECT " + field + " from " + this.tableName;
                sWhere = sWhere + " where ((" + this.codeField + " = '" + sqlText + "')";
                if (!this.searchField1.equals("")) {
                    sWhere = sWhere + " or (" + this.searchField1 + " = '" + sqlText + "')";
                }
                if (!this.searchField2.equals("")) {
                    sWhere = sWhere + " or (" + this.searchField2 + " = '" + sqlText + "')";
                }
                if (!this.searchField3.equals("")) {
                    sWhere = sWhere + " or (" + this.searchField3 + " = '" + sqlText + "')";
                }
                if (!this.searchField4.equals("")) {
                    sWhere = sWhere + " or (" + this.searchField4 + " = '" + sqlText + "')";
                }
                if (!this.searchField5.equals("")) {
                    sWhere = sWhere + " or (" + this.searchField5 + " = '" + sqlText + "')";
                }
                if (!this.nameFallbackField.equals("")) {
                    sWhere = sWhere + " or (" + this.nameFallbackField + " = '" + sqlText + "')";
                }
                if (!this.notesField.equals("")) {
                    sWhere = sWhere + " or (" + this.notesField + " = '" + sqlText + "')";
                }
                // The two closing parentheses close the group opened after where, so extraWhere
                // applies to the whole or-chain.
                sWhere = sWhere + " or (" + sql.sumFieldString(this.codeField, "'-'", this.nameField) + " = '" + sqlText + "')) ";
                if (!this.extraWhere.equals("")) {
                    sWhere = sWhere + " and " + this.extraWhere;
                }
                try {
                    cursor = runQuery(sWhere);
                    int iCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    // Two matching rows count as not found, so an ambiguous code falls through to
                    // the name stages.
                    if (!cursor.isAfterLast() && iCount == 1) {
                        String Code = "";
                        if (!this.codeField.equals("") && this.showCode) {
                            Code = cursor.getStr("Code");
                        }
                        if (!Code.equals("")) {
                            s = Code + "-";
                        } else {
                            s = Code;
                        }
                        String Name = s + cursor.getStr("Name");
                        this.dbRow.guid = cursor.getGuid("GUID");
                        this.dbRow.name = cursor.getStr("Name");
                        if (!this.hold1Field.equals("")) {
                            this.dbRow.hold1 = cursor.getStr("Hold1");
                        }
                        if (!this.hold2Field.equals("")) {
                            this.dbRow.hold2 = cursor.getStr("Hold2");
                        }
                        if (!this.hold3Field.equals("")) {
                            this.dbRow.hold3 = cursor.getStr("Hold3");
                        }
                        if (!this.hold4Field.equals("")) {
                            this.dbRow.hold4 = cursor.getStr("Hold4");
                        }
                        if (!this.hold5Field.equals("")) {
                            this.dbRow.hold5 = cursor.getStr("Hold5");
                        }
                        if (!this.hold6Field.equals("")) {
                            this.dbRow.hold6 = cursor.getStr("Hold6");
                        }
                        if (!this.holdDoubleField.equals("")) {
                            this.dbRow.holdDouble = cursor.getDouble("HoldDouble");
                        }
                        if (!this.addition1Field.equals("")) {
                            this.dbRow.addition1 = cursor.getStr("Addition1");
                        }
                        if (!this.addition2Field.equals("")) {
                            this.dbRow.addition2 = cursor.getStr("Addition2");
                        }
                        if (!this.addition3Field.equals("")) {
                            this.dbRow.addition3 = cursor.getStr("Addition3");
                        }
                        // The typed text goes to the listener along with the matched row.
                        notifyGuidChanged(this.dbRow, typedText);
                        setTextCheck(Name);
                        this.textEdited = false;
                        found = true;
                    }
                    cursor.close();
                    cursor = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Stage two: exact match on the name column, reached when no code is configured or
            // stage one found no single row.
            if (!found) {
                String field2 = field;
                sWhere = " SELECT " + field2 + " from " + this.tableName;
                sWhere = sWhere + " where (" + this.nameField + " = '" + sqlText + "')";
                if (!this.extraWhere.equals("")) {
                    sWhere = sWhere + " and " + this.extraWhere;
                }
                try {
                    cursor = runQuery(sWhere);
                    int iCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast() && iCount == 1) {
                        String Code = "";
                        if (!this.codeField.equals("") && this.showCode) {
                            Code = cursor.getStr("Code");
                        }
                        if (!Code.equals("")) {
                            s = Code + "-";
                        } else {
                            s = Code;
                        }
                        String Name = s + cursor.getStr("Name");
                        this.dbRow.guid = cursor.getGuid("GUID");
                        this.dbRow.name = cursor.getStr("Name");
                        if (!this.hold1Field.equals("")) {
                            this.dbRow.hold1 = cursor.getStr("Hold1");
                        }
                        if (!this.hold2Field.equals("")) {
                            this.dbRow.hold2 = cursor.getStr("Hold2");
                        }
                        if (!this.hold3Field.equals("")) {
                            this.dbRow.hold3 = cursor.getStr("Hold3");
                        }
                        if (!this.hold4Field.equals("")) {
                            this.dbRow.hold4 = cursor.getStr("Hold4");
                        }
                        if (!this.hold5Field.equals("")) {
                            this.dbRow.hold5 = cursor.getStr("Hold5");
                        }
                        if (!this.hold6Field.equals("")) {
                            this.dbRow.hold6 = cursor.getStr("Hold6");
                        }
                        if (!this.holdDoubleField.equals("")) {
                            this.dbRow.holdDouble = cursor.getDouble("HoldDouble");
                        }
                        if (!this.addition1Field.equals("")) {
                            this.dbRow.addition1 = cursor.getStr("Addition1");
                        }
                        if (!this.addition2Field.equals("")) {
                            this.dbRow.addition2 = cursor.getStr("Addition2");
                        }
                        if (!this.addition3Field.equals("")) {
                            this.dbRow.addition3 = cursor.getStr("Addition3");
                        }
                        notifyGuidChanged(this.dbRow, typedText);
                        setTextCheck(Name);
                        this.textEdited = false;
                        found = true;
                    }
                    cursor.close();
                    cursor = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Stage three: a substring match, for example ash finds Cash only if no other name
            // contains ash.
            if (!found) {
                sWhere = " SELECT " + field + " from " + this.tableName;
                sWhere = sWhere + " where (" + this.nameField + " LIKE '%" + sqlText + "%')";
                if (!this.extraWhere.equals("")) {
                    sWhere = sWhere + " and " + this.extraWhere;
                }
                try {
                    cursor = runQuery(sWhere);
                    int iCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast() && iCount == 1) {
                        String Code = "";
                        if (!this.codeField.equals("") && this.showCode) {
                            Code = cursor.getStr("Code");
                        }
                        if (!Code.equals("")) {
                            s = Code + "-";
                        } else {
                            s = Code;
                        }
                        String Name = s + cursor.getStr("Name");
                        this.dbRow.guid = cursor.getGuid("GUID");
                        this.dbRow.name = cursor.getStr("Name");
                        if (!this.hold1Field.equals("")) {
                            this.dbRow.hold1 = cursor.getStr("Hold1");
                        }
                        if (!this.hold2Field.equals("")) {
                            this.dbRow.hold2 = cursor.getStr("Hold2");
                        }
                        if (!this.hold3Field.equals("")) {
                            this.dbRow.hold3 = cursor.getStr("Hold3");
                        }
                        if (!this.hold4Field.equals("")) {
                            this.dbRow.hold4 = cursor.getStr("Hold4");
                        }
                        if (!this.hold5Field.equals("")) {
                            this.dbRow.hold5 = cursor.getStr("Hold5");
                        }
                        if (!this.hold6Field.equals("")) {
                            this.dbRow.hold6 = cursor.getStr("Hold6");
                        }
                        if (!this.holdDoubleField.equals("")) {
                            this.dbRow.holdDouble = cursor.getDouble("HoldDouble");
                        }
                        if (!this.addition1Field.equals("")) {
                            this.dbRow.addition1 = cursor.getStr("Addition1");
                        }
                        if (!this.addition2Field.equals("")) {
                            this.dbRow.addition2 = cursor.getStr("Addition2");
                        }
                        if (!this.addition3Field.equals("")) {
                            this.dbRow.addition3 = cursor.getStr("Addition3");
                        }
                        notifyGuidChanged(this.dbRow, typedText);
                        setTextCheck(Name);
                        this.textEdited = false;
                        found = true;
                    }
                    cursor.close();
                    cursor = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // With flag true, from clickAfterText, UiActionRunnable kind 1 is posted with the
            // typed text and the text stays black. With flag false the row is cleared, the typed
            // text is kept, and it turns red.
            if (!found) {
                if (flag) {
                    hostActivity.runOnUiThread(new UiActionRunnable(this, typedText, 1));
                    setTextColorThread(Color.BLACK);
                } else {
                    ListItem emempty = new ListItem();
                    this.dbRow = emempty;
                    notifyGuidChanged(emempty, typedText);
                    setTextThread(typedText);
                    setTextColorThread(Color.RED);
                }
            } else {
                setTextColorThread(Color.BLACK);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB494", e);
        }
    }

    /**
     * Every query in this class goes through here so that queryCount counts it.
     */
    public final ArbDbCursor runQuery(String query) throws Exception {
        queryCount++;
        return this.sql.rawQuery(query);
    }

    /**
     * askEntity shows the search prompt on an empty field; otherwise the hint is cleared and the
     * row is loaded by GUID.
     */
    public final void setHintOrGuid(String guid, boolean askEntity) {
        if (askEntity) {
            setHint(AppContext.getLang(R.string.mes_write_to_search));
            setText("");
        } else {
            setHint("");
            setGUID(guid);
        }
    }

    /**
     * Orders by name when gifts are enabled, the code is hidden or there is no code column, and by
     * code otherwise. addBuffer prefixes Ord, for example "Ord, Code".
     */
    public final void applyOrder(boolean addBuffer) {
        if (SettingsStore.isGiftEnabled || !showCode || codeField.equals("")) {
            if (!addBuffer) {
                orderClause = nameField;
                return;
            }
            String str = "Ord, ";
            orderClause = str + nameField;
        } else {
            if (!addBuffer) {
                orderClause = codeField;
                return;
            }
            String str = "Ord, ";
            orderClause = str + codeField;
        }
    }

    /**
     * Builds the query in a fixed order: SELECT list, decorateQuery, buildWhereClause,
     * getWhereSearch, whereExtra, order by. whereExtra is appended as-is, so it must start with
     * its own connector. Returns the adapter's selectedIndex, or 0 on an exception.
     */
    public final int showResults(String sText, String whereExtra) {
        try {
            String field = getField();
            String sWhere = " SELECT " + field + " from " + tableName;
            sWhere = decorateQuery(sWhere);
            sWhere += buildWhereClause(sText);
            sWhere += getWhereSearch();
            if (!whereExtra.equals("")) {
                sWhere += whereExtra;
            }
            String query = sWhere;
            if (orderClause.equals("")) {
                query += " order by " + nameField;
            } else {
                query += " order by " + orderClause;
            }
            BaseDialogAdapter adapter;
            // singleRecord uses the adapter from createLookupDialog; otherwise ItemListAdapter3 is
            // built with the code and icon settings.
            if (singleRecord) {
                adapter = createLookupDialog(dialog, sql, query);
            } else {
                adapter = new ItemListAdapter3(dialog, sql, query, showCode, iconOnLeft, tableName);
            }
            ListView listView = (ListView) this.dialog.findViewById(R.id.listView1);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setCacheColorHint(0);
            // Row actions from the adapter go back to this field through CallbackDispatcher kind
            // 2.
            adapter.menu = new CallbackDispatcher(this, 2);
            return adapter.selectedIndex;
        } catch (Exception e) {
            ArbGlobal.addError("DB142", e, tableName);
        }
        return 0;
    }

    /**
     * Loads a drawable only when none is set, choosing the selected variant from imageSelected.
     */
    @Override
    public final void reloadImage() {
        if (bitmap == null) {
            if (imageSelected) {
                bitmap = getResources().getDrawable(R.drawable.search_button_selected);
            } else {
                bitmap = getResources().getDrawable(R.drawable.search_button);
            }
        }
    }

    /**
     * Clearing bitmap first is required: reloadImage only loads a drawable when none is set.
     */
    public final void resetImage() {
        imageSelected = true;
        bitmap = null;
        showImage = false;
        reloadImage();
    }

    /**
     * Sets initialized back to true and loads the row.
     */
    public void setGUID(String GUID) {
        if (!this.initialized) {
            this.initialized = true;
        }
        loadByGuid(GUID);
    }

    /**
     * When initialized is true it is cleared and TaskRunner kind 13 is posted to run 100 ms later;
     * any exception there is ignored, and the row is loaded either way.
     */
    public void setGUIDNotEvent(String GUID) {
        try {
            if (this.initialized) {
                this.initialized = false;
                new Handler().postDelayed(new TaskRunner(this, 13), 100L);
            }
        } catch (Exception e) {
        }
        loadByGuid(GUID);
    }

    /**
     * lastGuid is updated even when no listener is set, so repeated calls with the same GUID never
     * notify. The listener runs on the UI thread through DbTaskRunnable.
     */
    public final void notifyGuidChanged(ListItem row, String sText) {
        try {
            if (!lastGuid.equals(row.guid)) {
                this.lastGuid = row.guid;
                if (this.onSetGuidListener != null) {
                    this.hostActivity.runOnUiThread(new DbTaskRunnable(this, row, sText, 1));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }

    /**
     * Returns false when guarded and the field is not focusable or is read-only, or when a dialog
     * is already showing. Otherwise it returns true, including when nothing was shown or an
     * exception was logged.
     */
    public final boolean openSearchDialog(String sText, String whereExtra, boolean askEntity, boolean addGuard) {
        try {
            if (addGuard) {
                if (!isFocusable()) {
                    return false;
                }
                if (readOnly) {
                    return false;
                }
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                return false;
            }
            // Counted once. For example, with bufferSize 50 and 30 rows passing extraWhere,
            // singleRecord becomes true and the whole list is shown. firstCount then stays false
            // until onFilterChanged resets it.
            if (!this.singleRecord && this.autoSingleRecord && this.firstCount) {
                this.singleRecord = sql.getCount(tableName, extraWhere) <= SettingsStore.bufferSize;
                this.firstCount = false;
            }
            // isPrintingCopies selects which of the two dialog layouts is used.
            if (SettingsStore.isPrintingCopies) {
                this.dialog = new AlignedDialog(hostActivity, R.layout.db_search_edit_text_dialog, 0);
            } else {
                this.dialog = new AlignedDialog(hostActivity, R.layout.db_search_edit_text_dialog_2, 0);
            }
            // The search rows are hidden and the start text is dropped, so the full list is shown
            // unfiltered.
            if (this.singleRecord) {
                this.dialog.findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
                this.dialog.findViewById(R.id.RelativeLayout2).setVisibility(View.GONE);
                sText = "";
            }
            if (this.showSearchIcon) {
                ImageView image = (ImageView) this.dialog.findViewById(R.id.imageView1);
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(new ClickListener(this, 0));
            }
            if (!this.showCode) {
                this.dialog.findViewById(R.id.TextView4).setVisibility(View.GONE);
            }
            if (!this.addition1Field.equals("")) {
                this.dialog.findViewById(R.id.TextView7).setVisibility(View.VISIBLE);
            }
            if (!this.addition2Field.equals("")) {
                this.dialog.findViewById(R.id.TextView8).setVisibility(View.VISIBLE);
                // A column whose name contains Debit gets the balance caption in its header.
                if (this.addition2Field.contains("Debit")) {
                    ((TextView) this.dialog.findViewById(R.id.TextView8)).setText(AppContext.getLang(R.string.balance));
                }
            }
            if (!this.addition3Field.equals("")) {
                this.dialog.findViewById(R.id.TextView9).setVisibility(View.VISIBLE);
            }
            if (!this.notesField.equals("")) {
                this.dialog.findViewById(R.id.TextView90).setVisibility(View.VISIBLE);
            }
            this.editText = (ArbDBEditText) this.dialog.findViewById(R.id.editText1);
            this.editText.setOnEditorActionListener(new EditorDoneListener(this, 0));
            this.editText.setOnClickListener(new ClickListener(this, 3));
            this.editText.setText(sText);
            ImageView imageView2 = (ImageView) this.dialog.findViewById(R.id.imageButton1);
            imageView2.setOnClickListener(new ClickListener(this, 2));
            if (this.hasLookup) {
                imageView2.setVisibility(View.VISIBLE);
            }
            // The watcher is added after setText, so the initial text does not trigger a search.
            this.editText.addTextChangedListener(new SearchTextWatcher(this));
            this.dialog.setCanceledOnTouchOutside(true);
            // Results are loaded before the dialog is shown. If nothing is selected, no entity is
            // asked for and the text is empty, a message is shown instead and dialog is set to
            // null so a later call can open again.
            int selectedIndex = showResults(sText, whereExtra);
            // What happens on dismiss is left to DismissAction kind 2.
            this.dialog.setOnDismissListener(new DismissAction(this, 2));
            if (selectedIndex > 0 || askEntity || !sText.equals("")) {
                this.dialog.show();
                if (!this.singleRecord) {
                    this.editText.requestFocus();
                }
            } else {
                AppContext.showMessage(R.string.meg_nothing_to_show);
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB159", e);
        }
        return true;
    }

    public void setOnSetGuid(SyncCallback onSetGuidListener2) {
        this.onSetGuidListener = onSetGuidListener2;
    }

    /**
     * Posts a text update only when the text differs, so unchanged text causes no extra
     * text-change callbacks.
     */
    public void setTextCheck(String textThread) {
        try {
            if (!getText().toString().equals(textThread)) {
                setTextThread(textThread);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the colour change to the UI thread through hostActivity, so initialize must have run
     * first.
     */
    public void setTextColorThread(int Color) {
        hostActivity.runOnUiThread(new UiUpdateRunnable(this, Color, 0));
    }

    /**
     * Posts the text change to the UI thread as UiActionRunnable kind 0; the text changes later,
     * not before this call returns.
     */
    public void setTextThread(String textThread) {
        hostActivity.runOnUiThread(new UiActionRunnable(this, textThread, 0));
    }
}
