/*
 * Runs one of five tasks chosen by mode, casting the untyped host, payload and extra fields to
 * types that depend on that mode. Mode 0 fills an EditableRecordActivity's fields from a row
 * cursor. Mode 1 forwards a list item to a DbSearchEditText listener. Mode 2 applies colour pairs
 * to the LinearLayout children of a ScrollView. Mode 3 copies entry data from a cursor into
 * BondsSmart. Any other mode fills a MigrateBilling list and its totals. Failures inside each
 * branch are logged with a code and are not rethrown.
 */
package acc.db.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runnable that runs one of several UI and database tasks, chosen by mode.
 */
public final class DbTaskRunnable implements Runnable
{
/**
 * Values 0 to 3 have their own branch in run; any other value takes the default branch.
 */
public final int mode;
public final Object host;
public final Object payload;
public final Object extra;

/**
 * The three objects must match the casts of the chosen mode. In every mode except 1, a payload of
 * the wrong type is thrown out of run, because that cast sits outside the try.
 */
public DbTaskRunnable(Object host, Object payload, Object extra, int mode) {
this.mode = mode;
this.host = host;
this.payload = payload;
this.extra = extra;
}

@Override
public final void run()
{
switch (mode) {
case 0: {
ArbDbCursor mRowCursor = (ArbDbCursor) this.payload;
EditableRecordActivity outer = (EditableRecordActivity) this.host;
try
{
try
{
int lastPos = outer.currentPosition;
// Posts a UI update for the current position before any field is filled from the cursor.
outer.runOnUiThread(new UiUpdateTask2(outer, lastPos, false, 0));
//add all fields
//Code
TextView mainEdit = outer.mainEdit;
if (mainEdit != null)
mainEdit.setText(mRowCursor.getStr("Code"));

//Name
outer.nameEdit.setTextOrHint(mRowCursor.getStr("Name"), outer.isReadOnly);
// LatinName is shown only when it differs from Name; when the two are equal the field is cleared.
if(! mRowCursor.getStr("Name").equals(mRowCursor.getStr("LatinName")))
outer.latinNameEdit.setTextOrHint(mRowCursor.getStr("LatinName"), outer.isReadOnly);
else
outer.latinNameEdit.setText("");
//Notes
outer.amountEdit.setTextOrHint(mRowCursor.getStr("Notes"), outer.isReadOnly);
//Visible
outer.defaultCheck.setChecked(mRowCursor.getBool("IsView"));
//order

if (outer.hasOrdColumn)
outer.addressEdit.setInt(mRowCursor.getInt("Ord"));
//color
if (outer.hasColor)
outer.setColor(mRowCursor.getColor("Color"));
//extra column
if (!outer.extraColumn.equals(""))
{
// If reading the extra column fails, next stays empty, so phoneEdit is still set, to "".
String next = "";
try
{
next = mRowCursor.getStr(outer.extraColumn);
}
catch (Exception err)
{
ArbGlobal.addError("DB048", err);
}
outer.phoneEdit.setText(next);
}
outer.readExtraFields(mRowCursor);
//photo
if (outer.hasPhoto)
{
// Only in this mode does extra hold a photo path.
String tmpPathPhoto = (String) this.extra;
outer.loadPhoto(tmpPathPhoto);
}

outer.refreshControls();

}
catch (Exception err)
{
ArbGlobal.addError("DB189", err);
outer.showMesDialog(err);
// On any failure after the cursor is read, the error is shown and the fields are reset.
outer.resetFields(true);
}
} finally
{
// The cursor is closed on both the success path and the failure path.
if (mRowCursor != null)
mRowCursor.close();
}
break;
}
case 1: {
DbSearchEditText outer = (DbSearchEditText) this.host;
try
{
boolean firstCall = false;
// The first call only marks the control as initialized. Only later calls pass payload and extra to
// the listener.
if (!outer.initialized)
{
firstCall = true;
outer.initialized = true;
}
if (!firstCall)
{
outer.onSetGuidListener.onResult(
(ListItem) this.payload,
(String) this.extra);
}
} catch (Exception ex)
{
ArbGlobal.addError("DB195", ex);
}
break;
}
case 2: {
ViewGroup scrollView = (ScrollView) this.payload;
ViewStyler outer = (ViewStyler) this.host;
try
{
int childCount = scrollView.getChildCount();
// Only direct children that are LinearLayout get colours; other children are skipped.
for (int j = 0; j < childCount; j++)
{
View childAt = scrollView.getChildAt(j);
//is LinearLayout
if (childAt instanceof LinearLayout)
{
LinearLayout linear = (LinearLayout) childAt;
ColorPair[] colorsBtn = (ColorPair[]) this.extra;
outer.applyColorsToLayout(linear, colorsBtn);
}
}
} catch (Exception err)
{
ArbGlobal.addError("DB300", err);
}
break;
}
case 3: {
ArbDbCursor mRowCursor = (ArbDbCursor) this.payload;
boolean changeRow = false;
try
{
mRowCursor.moveToFirst();
// If isAfterLast is true right after moveToFirst, the result is empty. The entry info is then
// skipped, but the BondRow below is still applied.
changeRow = mRowCursor.isAfterLast();
BondsSmart outer = (BondsSmart) this.host;
if (!changeRow)
{
String guid = mRowCursor.getGuid("EntryGUID");
int num = mRowCursor.getInt("EntryNum");
outer.setEntryInfo(
num,
guid
);
}
BondRow tmpApplyChange = (BondRow) this.extra;
// The BondRow is applied only when its loaded flag is set.
if (tmpApplyChange.loaded)
BondsSmart.applyRecord(outer, tmpApplyChange);
} catch (Exception err)
{
ArbGlobal.addError("Acc566", err);
} finally
{
if (mRowCursor != null)
try
{
mRowCursor.close();
} catch (Exception err)
{
ArbGlobal.addError("Acc566", err);
}
}
break;
}
default: {
DataListAdapter tmpAdapter = (DataListAdapter) this.payload;
BackgroundTaskRunner viewHolder = (BackgroundTaskRunner) this.host;
try
{
((MigrateBilling) viewHolder.target).userList.setAdapter(tmpAdapter);
// sourceEdit shows the adapter's total and targetEdit shows the ItemTotals2 total. Both are
// formatted with the same false flag.
double balance = tmpAdapter.getTotal();
((MigrateBilling) viewHolder.target).sourceEdit.setText(
AccountUtils.formatAmountDigits(balance, false));
double tmpSumAmountResult = ((ItemTotals2) this.extra).total;
((MigrateBilling) viewHolder.target).targetEdit.setText(
AccountUtils.formatAmountDigits(tmpSumAmountResult, false));
} catch (Exception err)
{
ArbGlobal.addError("Acc526", err);
}
break;
}
}
}
}
