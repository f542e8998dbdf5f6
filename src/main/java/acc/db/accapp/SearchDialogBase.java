/*
 * Base activity for a searchable record-picker dialog: subclasses set the table and column names,
 * and showSearchDialog opens a list dialog, loads rows for an empty filter and shows the dialog
 * only when loadList returns a positive number. buildWhereClause turns a search string into a
 * SELECT whose columns buildSelectColumns aliases as Number, Code, Name, GUID and Hold, plus
 * subclass extras. queryRows runs that SQL and copies each row into ListItem objects; it reads the
 * optional Hold1–Hold6, Date, Time and Color columns only when their aliases appear in the SQL
 * text. A barcode scan result that reaches onActivityResult is written into the search box.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public abstract class SearchDialogBase extends BaseActivity
{
/**
 * Created by showSearchDialog and set back to null when nothing is found; onActivityResult returns
 * early while it is null.
 */
public AlignedDialog dialog;
public ListView listView;

/**
 * When true, loadList uses createAdapter and returns its selectedIndex instead of a row count, and
 * showSearchDialog hides the soft keyboard and the change-bill button.
 */
public boolean useAltAdapter = false;
public String tableName = "";
public String numberColumn = "Number";
public final String guidColumn = "GUID";
public String codeColumn = "Code";
public String nameColumn = "Name";
public String latinNameColumn = "LatinName";
/**
 * Being final and empty, this makes buildSelectColumns always emit '' as Hold.
 */
public final String holdColumn = "";
/**
 * Raw SQL condition ANDed after the OR group of search matches.
 */
public String extraFilter = "";
public String secondaryFilter = "";
// Columns searched for an exact match besides name and code (barcodes, phone numbers)
public String holdFilter1 = "";
public String holdFilter2 = "";
public String holdFilter3 = "";
public String holdFilter4 = "";
public String holdFilter5 = "";
// Shows the scan button of the search dialog
public boolean hasBarcode = false;
public boolean showAddButton = false;
// Tables whose rows refer to the record (table, GUID column); the delete job refuses while one does
public ArrayList<StringPair> usageTables;

public final void addLinkedTable(String key)
{
addLinkedTable(key, "");
}

/**
 * Creates the list on first use, so usageTables stays null until a table is added; duplicates are
 * kept.
 */
public final void addLinkedTable(String key, String value)
{
if (usageTables == null)
usageTables = new ArrayList<>();
StringPair pair = new StringPair();
pair.key = key;
pair.value = value;
usageTables.add(pair);
}

/**
 * Optional columns are detected by text search on the SQL, so an alias counts only if it appears
 * after position 0. For example, "... Phone as Hold1 ..." makes every item read Hold1. On any
 * exception the error is logged with the query and count is reset to 0, so callers see an empty
 * list.
 */
public static ListItemAdapter queryRows(Dialog dialog, String sql)
{
ArbDbSQL db = AppContext.getDb();
ListItemAdapter searchEvent = new ListItemAdapter();
searchEvent.count = 0;
searchEvent.altColor = 0;
searchEvent.useAltText1 = false;
searchEvent.useAltText2 = false;
searchEvent.useItemColor = false;
searchEvent.altColor = AppContext.getSelectedColor();
boolean useHold1 = false;
boolean useHold2 = false;
boolean useHold3 = false;
boolean useHold4 = false;
boolean useHold5 = false;
boolean useHold6 = false;
//useHolds
if (sql.indexOf("as Hold1") > 0) useHold1 = true;
if (sql.indexOf("as Hold2") > 0) useHold2 = true;
if (sql.indexOf("as Hold3") > 0) useHold3 = true;
if (sql.indexOf("as Hold4") > 0) useHold4 = true;
if (sql.indexOf("as Hold5") > 0) useHold5 = true;
if (sql.indexOf("as Hold6") > 0) useHold6 = true;
//date & time
if (sql.indexOf("as Date") > 0) searchEvent.useAltText1 = true;
if (sql.indexOf("as Time") > 0) searchEvent.useAltText2 = true;
if (sql.indexOf("as Color") > 0) searchEvent.useItemColor = true;
String query = sql;
try
{
searchEvent.host = null;
searchEvent.dialog = dialog;
ArbDbCursor r = null;
try
{
//Add Limit
if (db.typeSQL != ArbSQLClass.TypeSQL.MSSQL)
if (query.toUpperCase().indexOf("LIMIT") <= 0)
query += " LIMIT " + Integer.toString(SettingsStore.pageLimit);
r = db.rawQuery(query);
// The count sizes the items array. When it is zero, items stays unset and the finally block still
// closes the cursor.
searchEvent.count = r.getCountRow();
if (searchEvent.count <= 0)
return searchEvent;
//
searchEvent.items = new ListItem[searchEvent.count];
r.moveToFirst();
int lastIndex = -1;
while (!r.isAfterLast())
{
String guid = r.getGuid("GUID");
int num = r.getInt("Number");
String code = r.getStr("Code");
String name = r.getStr("Name");
lastIndex += 1;
searchEvent.items[lastIndex] = new ListItem();
searchEvent.items[lastIndex].number = num;
searchEvent.items[lastIndex].code = code;
searchEvent.items[lastIndex].name = name;
searchEvent.items[lastIndex].guid = guid;
//Extra
if (useHold1)
searchEvent.items[lastIndex].hold1 = r.getStr("Hold1");
if (useHold2)
searchEvent.items[lastIndex].hold2 = r.getStr("Hold2");
if (useHold3)
searchEvent.items[lastIndex].hold3 = r.getStr("Hold3");
if (useHold4)
searchEvent.items[lastIndex].hold4 = r.getStr("Hold4");
if (useHold5)
searchEvent.items[lastIndex].hold5 = r.getStr("Hold5");
if (useHold6)
searchEvent.items[lastIndex].hold6 = r.getStr("Hold6");
if (searchEvent.useAltText1)
searchEvent.items[lastIndex].date
= AccountUtils.truncateToDate(r.getDateTime("Date"));
if (searchEvent.useAltText2)
searchEvent.items[lastIndex].time
= AccountUtils.extractTime(r.getDateTime("Time"));
if (searchEvent.useItemColor)
{
int clr = r.getInt("Color");
// -1 is kept as is; any other value is converted before it is stored.
if (clr != -1)
clr = ArbConvert.getColorHexTrans(clr);
searchEvent.items[lastIndex].color = clr;
}
r.moveToNext();
}
} finally
{
if (r != null)
r.close();
}
if (searchEvent.count < 0)
searchEvent.count = 0;
} catch (Exception err)
{
ArbGlobal.addError("DB345", err, query);
searchEvent.count = 0;
}
return searchEvent;
}

/**
 * Always emits the five aliases in the order Number, Code, Name, GUID, Hold, and puts '' in place
 * of any empty column name. With the defaults and printing off, it gives "Number as Number , Code
 * as Code , Name as Name , GUID as GUID , '' as Hold". Since step 1 always fills tmpSelect, every
 * later step adds " , ".
 */
public final String buildSelectColumns()
{
String tmpSelect = "";

String localHoldCol = this.holdColumn;
String localGuidCol = this.guidColumn;
String localNumCol = this.numberColumn;

try
{

// 1. Number
if (!localNumCol.equals(""))
tmpSelect = localNumCol + " as Number";
else
tmpSelect = "'' as Number";

// 2. Code
if (!this.codeColumn.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += this.codeColumn + " as Code";
}
else
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += "'' as Code";
}

// 3. Name
if (!SettingsStore.isPrintReceiptOn)
{
if (!this.nameColumn.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += this.nameColumn + " as Name ";
}
else
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += "'' as Name";
}
}
else
{
if (!this.latinNameColumn.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += this.latinNameColumn + " as Name ";
}
else if (!this.nameColumn.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += this.nameColumn + " as Name ";
}
else
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += "'' as Name";
}
}

// 4. GUID
if (!localGuidCol.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += localGuidCol + " as GUID ";
}
else
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += "'' as GUID";
}

// 5. Hold
if (!localHoldCol.equals(""))
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += localHoldCol + " as Hold ";
}
else
{
if (!tmpSelect.equals(""))
tmpSelect += " , ";
tmpSelect += "'' as Hold";
}

// 6. Extra Columns
tmpSelect += extraSelectColumns();

} catch (Exception err)
{
ArbGlobal.addError("DB023", err);
}
return tmpSelect;
}

public abstract String extraSelectColumns();

/**
 * A non-empty result is ANDed onto the finished WHERE clause.
 */
public String extraWhere()
{
return "";
}

/**
 * For input "ab" with default columns, this builds " select ... from T where ( (Name LIKE '%ab%')
 * or (Code LIKE '%ab%') or (<code/name expression> = 'ab') ) order by Number DESC". It returns ""
 * if building fails.
 */
public String buildWhereClause(String input)
{
String where = "";
String tmpSql = "";
try
{
//quotes in the search text are doubled so they stay inside the SQL literals
String value = input == null ? null : input.replace("'", "''");
String localNameCol = nameColumn;
if (SettingsStore.isPrintReceiptOn)
localNameCol = this.latinNameColumn;
//Search OR
//contain Name
where = " (" + localNameCol + " LIKE '%" + value + "%') ";
if (!this.codeColumn.equals(""))
{
//contain Code
where += " or (" + this.codeColumn + " LIKE '%" + value + "%') ";
//Code = value
String sumCode = AppContext.getDb().sumFieldString(this.codeColumn, "'-'", localNameCol);
where += " or (" + sumCode + " = '" + value + "') ";
}
//OrFilter
if (!this.holdFilter1.equals(""))
where += " or (" + this.holdFilter1 + " = '" + value + "')";
if (!this.holdFilter2.equals(""))
where += " or (" + this.holdFilter2 + " = '" + value + "')";
if (!this.holdFilter3.equals(""))
where += " or (" + this.holdFilter3 + " = '" + value + "')";
if (!this.holdFilter4.equals(""))
where += " or (" + this.holdFilter4 + " = '" + value + "')";
if (!this.holdFilter5.equals(""))
where += " or (" + this.holdFilter5 + " = '" + value + "')";
//start Where
where = " where ( " + where + " ) ";
//AndFilter
if (!this.extraFilter.equals(""))
where += " and " + this.extraFilter;
//standard Query
final String localFromTable = this.tableName;
tmpSql = " select " + buildSelectColumns()
+ " from " + localFromTable
+ " " + where;
//extra and-filter
final String tmpExtraWhere = extraWhere();
if (!tmpExtraWhere.equals(""))
tmpSql += " and " + tmpExtraWhere;
// Sorts on the Number alias that buildSelectColumns always supplies.
tmpSql += " order by Number DESC ";
} catch (Exception err)
{
ArbGlobal.addError("DB175", err);
return "";
}
return tmpSql;
}

public ItemListAdapter4 createAdapter(Dialog dlg, String sql)
{
ItemListAdapter4 adapter = new ItemListAdapter4();
// Read-only menu actions go through a dispatcher with mode 1; subclasses may override this to
// build a different adapter.
adapter.loadData(null, dlg, AppContext.getDb(), sql, SettingsStore.isShowPrices, AppConstants.getDatabaseFolder(), this.nameColumn, -1, SettingsStore.isVisible);
adapter.menu = new CallbackDispatcher(this, 1);
return adapter;
}

/**
 * listView and dialog must already be set. The return value decides whether showSearchDialog
 * displays anything, and it is 0 after an error.
 */
public final int loadList(String filter)
{
try
{
String sql = this.buildWhereClause(filter);
//Adapter
if (!useAltAdapter)
{
ListItemAdapter mAdapter = queryRows(dialog, sql);
listView.setAdapter(mAdapter);
// Clicks are routed with mode 0 and the adapter that holds the row GUIDs.
listView.setOnItemClickListener(new ItemClickRouter(this, mAdapter, 0));
return mAdapter.count;
}
else
{
ItemListAdapter4 mAdapter = createAdapter(dialog, sql);
//SetAdapter
listView.setAdapter(mAdapter);
return mAdapter.selectedIndex;
}
} catch (Exception err)
{
showMes(" Error: " + err.getMessage());
ArbGlobal.addError("DB025", err);
}
return 0;
}

public abstract void onItemSelected(int position, String guid);

public final void showSearchDialog()
{
try
{
// Keeps a second dialog from opening over one that is already visible.
if (dialog != null && dialog.isShowing())
return;
//------ Standard Dialog
dialog = new AlignedDialog(this, R.layout.search_list_dialog, 0);
if (useAltAdapter)
{
try
{
dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
} catch (Exception ignored)
{
}
dialog.findViewById(R.id.btn_changeBill).setVisibility(View.GONE);
}
// The add button also appears when barcode scanning is on and maxRetry is positive; its clicks use
// handler mode 4.
if (this.showAddButton
|| (this.hasBarcode && SettingsStore.maxRetry > 0))
{
final ImageView btnNew = (ImageView) dialog.findViewById(R.id.btn_addNew);
btnNew.setVisibility(View.VISIBLE);
btnNew.setOnClickListener(new ViewClickHandler(this, 4));
}
final ArbDBEditText editFilter = (ArbDBEditText) dialog.findViewById(R.id.edt_search);
// Cleared before the watcher is attached, so this reset does not notify it.
editFilter.setText("");
listView = (ListView) dialog.findViewById(R.id.listView);
//add afterTextChanged EditText
editFilter.addTextChangedListener(new EditTextWatcher(this, editFilter));
//Load Rows
dialog.setCanceledOnTouchOutside(true);
// Loads rows before showing, which needs listView assigned above.
int count = loadList("");
if (count > 0)
{
dialog.show();
hideKeyboard();
}
else
{
AppContext.showMessage(R.string.empty);
dialog.dismiss();
// Nulled so the next call builds a fresh dialog.
this.dialog = null;
}
} catch (Exception err)
{
ArbGlobal.addError("DB490", err);
}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent)
{
super.onActivityResult(requestCode, resultCode, intent);
// Request code 6 is the barcode scan; the scanner returns the text in the SCAN_RESULT extra.
if (requestCode == 6) // barcode scan
{
try
{
if (resultCode == RESULT_OK)
{
if (dialog == null) return;
final ArbDBEditText edtSearch = (ArbDBEditText) dialog.findViewById(R.id.edt_search);
String rawResult = intent.getStringExtra("SCAN_RESULT");
rawResult = rawResult.trim();
// The trimmed scan is parsed into a key, and its key string goes into the search box; its parts
// are logged.
final EntityKey sclitem = AppContext.parseKey(rawResult);
edtSearch.setText(sclitem.toKeyString());
ArbGlobal.addMes("barcode: " + sclitem.extra);
ArbGlobal.addMes("num: " + sclitem.type);
ArbGlobal.addMes("guid: " + sclitem.text);
}
else if (resultCode == RESULT_CANCELED)
{
AppContext.showMessage(R.string.scanCanceled);
}
} catch (Exception err)
{
ArbGlobal.addError("DB154", err);
}
}
}
}
