/*
 * Backs a ListView with the component rows stored in AssembleMaterial under one parent GUID,
 * joined to Materials for code, name and unit, and opens the dialog that adds or edits a row. The
 * constructor loads rows through loadItems into items and count, and getView renders them with
 * alternating and selected colours. Clicks on a row or its icon go to
 * AssembleMaterialClickListener with the row index in the view tag. showEditDialog reads items at
 * selectedPosition, so that index must point at a loaded row before editing, and it fills the
 * shared dialog, materialsEdit, quantityEdit and unitSpinner fields that the listeners use.
 */
package acc.db.accapp;

import acc.db.acclib.MaterialsEdit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.TaskRunner;

public final class AssembleMaterialsAdapter extends BaseAdapter {

    /**
     * Taken from AccountUtils.helper.isLocked at construction; when true, showEditDialog returns
     * at once.
     */
    public final boolean readOnly;
    /**
     * True when SettingsStore.getAccessLevel() is above 1; it gates unit loading, and when false
     * the dialog's unit row is hidden.
     */
    public final boolean hasUnits;

    public final CardMaterials owner;

    public ArbDBEditText quantityEdit;
    public MaterialsEdit materialsEdit;
    public Spinner unitSpinner;
    /**
     * Kept so that a second showEditDialog call while it is showing returns instead of opening
     * another dialog.
     */
    public AlignedDialog dialog;

    public MaterialUnitAdapter unitAdapter;
    /**
     * Sized to count by loadItems and indexed by list position; slot i holds kind = i + 1, shown
     * as the row's sequence number.
     */
    public ItemRecord2[] items;
    public int oddColor = Color.WHITE;
    public final int evenColor = Color.WHITE;
    /**
     * -1 matches no position in getView, so no row gets selectedColor until a caller sets this.
     */
    public int selectedPosition = -1;
    public int selectedColor = Color.WHITE;
    public int count = 0;

    public String parentGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Raised at the start of showEditDialog and cleared only after the dialog has been shown.
     */
    public boolean loading = true;
    public int selectedUnitIndex = -1;
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int pos) {
        // Returns the position itself rather than a record; row data is read from items[pos].
        return pos;
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    /**
     * Asks before deleting. The dialog cannot be dismissed by back or an outside tap. OK hands the
     * GUID to ButtonClickHandler kind 2, and Cancel goes to DialogClickListener4 kind 20. Failures
     * are logged as DB029.
     */
    public final void showConfirmDialog(String guid) {
        CardMaterials activity = owner;
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getLang(R.string.sure_delete_items));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getLang(R.string.ok),
                    new ButtonClickHandler(this, guid, 2));
            builder.setNegativeButton(activity.getLang(R.string.cancel),
                    new DialogClickListener4(20));
            builder.create().show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB029", ex);
        }
    }

    public final void refreshList() {
        try {
            // Posts TaskRunner kind 19 to the owner's UI thread, so this can be called from a
            // worker thread.
            owner.runOnUiThread(new TaskRunner(this, 19));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1228", ex);
        }
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {

        // Colours: the selected row takes selectedColor; otherwise even positions take evenColor
        // (white) and odd ones oddColor from AppContext.getRowColor(). For example, an unselected
        // pos 3 gets oddColor. Any exception is logged as Acc036 and the view is returned as it
        // stands.
        try {
            LayoutInflater mInflater = owner.getLayoutInflater();
            RowColorHolder2 holder;
            // Only new rows are inflated and have their views looked up; recycled rows reuse the
            // RowColorHolder2 kept in the view tag.
            if (convertView == null) {
                holder = new RowColorHolder2();
                convertView = mInflater.inflate(
                        R.layout.product_list_row, null);
                holder.titleText = convertView.findViewById(R.id.title);
                AppContext.applyTextSize(holder.titleText);
                holder.subtitleText = convertView
                        .findViewById(R.id.subtitle);
                AppContext.applyTextSize(holder.subtitleText);
                holder.valueText = convertView.findViewById(R.id.value);
                AppContext.applyTextSize(holder.valueText);
                holder.footerText = convertView
                        .findViewById(R.id.footer);
                AppContext.applyTextSize(holder.footerText);
                holder.iconImage = convertView
                        .findViewById(R.id.icon);
                holder.rootLayout = convertView
                        .findViewById(R.id.item_root_layout);
                holder.iconImage.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (RowColorHolder2) convertView.getTag();
            }

            // A null slot shows a blank title, subtitle and value but still gets click tags, so
            // tapping it reports the same position.
            if (items[pos] != null) {

                holder.titleText.setText(Integer.toString(items[pos].kind));
                holder.subtitleText.setText(items[pos].name);
                holder.valueText.setText(AccountUtils.formatRoundedNumber(items[pos].qty));
                holder.footerText.setText(items[pos].label2);

                // The tag carries pos so that the shared AssembleMaterialClickListener can tell
                // which row was tapped; the row and the icon both carry it.
                holder.rootLayout.setTag(pos);
                holder.rootLayout
                        .setOnClickListener(new AssembleMaterialClickListener(
                                this, 0));
                holder.iconImage.setTag(pos);
                holder.iconImage
                        .setOnClickListener(new AssembleMaterialClickListener(
                                this, 0));

                holder.titleText.setTextColor(Color.BLACK);
                holder.subtitleText.setTextColor(Color.BLACK);
                holder.valueText.setTextColor(Color.BLACK);
                holder.footerText.setTextColor(Color.BLACK);

            } else {
                holder.titleText.setText("");
                holder.subtitleText.setText("");
                holder.valueText.setText("");
                holder.rootLayout.setTag(pos);
                holder.rootLayout
                        .setOnClickListener(new AssembleMaterialClickListener(
                                this, 0));
                holder.iconImage.setTag(pos);
                holder.iconImage
                        .setOnClickListener(new AssembleMaterialClickListener(
                                this, 0));
            }
            // ضبط ألوان الصفوف
            if (selectedPosition == pos) holder.setRowColor(selectedColor);
            else if (pos % 2 == 0) holder.setRowColor(evenColor);
            else holder.setRowColor(oddColor);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc036", ex);
        }

        return convertView;
    }

    public final void loadItems() {
        // With the initial GUID constant as parent, no query runs and count is set to 0, so the
        // list shows nothing.
        if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            count = 0;
            return;
        }
        try {
            String str = " select it.GUID, it.Unity as UnityID, it.IsFlexible, it.IsRequired, it.Qty, it.Number as Number, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials."
                    + AppContext.getNameField()
                    + " as MaterialName, Materials."
                    + AppContext.getAltNameField() + " as MaterialLatinName ";
            // Fact is the conversion factor for the row's unit. Unity values 1 to 4 map to
            // Unit2Fact through Unit5Fact, and anything else maps to 1. UnityName follows the same
            // mapping to pick the unit label.
            str = str
                    + " ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact ";
            str = str
                    + " ,case it.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName ";
            // The inner join drops rows whose MaterialGUID has no match in Materials, and ordering
            // by Number fixes the list order.
            str = str
                    + " from AssembleMaterial as it  inner join Materials on Materials.GUID = MaterialGUID ";
            str = str + " where it.ParentGUID = '" + parentGuid + "' ";
            str = str + " order by it.Number ";

            ArbDbCursor c = null;

            try {

                c = AppContext.getDb().rawQuery(str);
                // count is taken from the cursor's row count before filling, and getCount reports
                // it to the list.
                count = c.getCountRow();
                items = new ItemRecord2[count];
                c.moveToFirst();
                int rowIndex = -1;
                while (!c.isAfterLast()) {
                    rowIndex++;
                    items[rowIndex] = new ItemRecord2();
                    items[rowIndex].kind = rowIndex + 1;
                    items[rowIndex].guid = c.getGuid("GUID");
                    // note keeps the material GUID, which showEditDialog passes to materialsEdit
                    // and loadUnits.
                    items[rowIndex].note = c.getGuid("MaterialGUID");
                    items[rowIndex].name = c.getStr("MaterialName");
                    items[rowIndex].label2 = c.getStr("UnityName");
                    double fact = c.getDouble("Fact");
                    // A zero factor is treated as 1 so that the division below cannot yield
                    // infinity or NaN.
                    if (fact == 0)
                        fact = 1;
                    double qty = c.getDouble("Qty");
                    // Qty is divided by the unit factor for display. For example, Qty 24 with Fact
                    // 12 shows 2, and rate keeps 12.
                    qty = qty / fact;
                    items[rowIndex].qty = qty;
                    items[rowIndex].rate = fact;
                    c.moveToNext();
                }
            } finally {
                // The cursor is closed even when reading a column throws; the outer catch then
                // logs Acc264.
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc264", ex);
        }
    }

    /**
     * Fills unitSpinner with the units of the given material. It does nothing without hasUnits and
     * needs unitSpinner already set by showEditDialog.
     */
    public final void loadUnits(String matGuid) {
        if (!hasUnits)
            return;
        try {
            unitAdapter = new MaterialUnitAdapter(owner, matGuid,
                    "PriceNull", "00000000-0000-0000-0000-000000000000");
            unitSpinner.setAdapter(unitAdapter);
            // setAdapter already leaves the selection at index 0, so only a non-zero default needs
            // to be applied.
            if (unitAdapter.defaultUnitIndex != 0) {
                unitSpinner.setSelection(unitAdapter.defaultUnitIndex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc510", ex);
        }
    }

    public final void showEditDialog(boolean newItem) {

        CardMaterials activity = owner;
        if (readOnly)
            return;
        try {
            loading = true;
            if (dialog != null && dialog.isShowing())
                return;
            dialog = new AlignedDialog(activity, R.layout.material_assemble_dialog,
                    R.string.material_record);
            dialog.applyAutoArabicLayout(true);
            materialsEdit = dialog.findViewById(R.id.materials_edit);
            materialsEdit.labelView = dialog.findViewById(R.id.edit_item_barcode);
            materialsEdit.applyFilter(activity, false);
            quantityEdit = dialog.findViewById(R.id.edit_qty);
            quantityEdit.setTag(1);

            unitSpinner = dialog.findViewById(R.id.unit_spinner);

            // Without hasUnits, the whole unit row is hidden and no selection listener is
            // attached.
            if (hasUnits)
                unitSpinner
                        .setOnItemSelectedListener(new SpinnerSelectionHandler(
                                this, 1));
            else
                dialog.findViewById(R.id.unit_layout).setVisibility(View.GONE);

            materialsEdit.setOnSetGuid(new CallbackDispatcher(this, 7));

            Button button;
            // save button
            button = dialog.findViewById(R.id.save_button);
            // Save carries tag 1 for a new row and 2 for an edit of selectedPosition, while cancel
            // carries 0. All of them use AssembleMaterialClickListener kind 1, which receives 1, 2
            // or 0 through the tag.
            if (newItem)
                button.setTag(1);
            else
                button.setTag(2);
            button.setOnClickListener(new AssembleMaterialClickListener(this, 1));

            // cancel button
            button = dialog.findViewById(R.id.cancel_button);
            button.setTag(0);
            button.setOnClickListener(new AssembleMaterialClickListener(this, 1));

            // Editing preloads the selected row's material, its quantity in the displayed unit,
            // and that material's units.
            if (!newItem) {
                materialsEdit.setGUID(items[selectedPosition].note);
                quantityEdit.setText(AccountUtils.formatRoundedNumber(items[selectedPosition].qty));
                // source unit
                if (hasUnits) {
                    loadUnits(items[selectedPosition].note);
                    // Selects the unit whose label equals the stored UnityName. With no break,
                    // duplicate labels leave the last match selected, and if nothing matches,
                    // selectedUnitIndex keeps its previous value.
                    for (int i = 0; i < unitAdapter.count; i++) {
                        if (unitAdapter.units[i].label.equals(items[selectedPosition].label2)) {
                            selectedUnitIndex = i;
                            unitSpinner.setSelection(i);
                        }
                    }
                }
            }

            // Outside taps do not close the dialog, so only its buttons end the edit.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            loading = false;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc701", ex);
        }
    }

    /**
     * loadItems runs during construction, so count and items are set before any getView call. Item
     * clicks on the list go to ItemClickDispatcher kind 2.
     */
    public AssembleMaterialsAdapter(CardMaterials activity, ListView listView, String pGuid) {
        this.owner = activity;
        this.oddColor = AppContext.getRowColor();
        this.selectedColor = AppContext.getSelectedColor();
        this.selectedPosition = -1;
        parentGuid = pGuid;
        hasUnits = SettingsStore.getAccessLevel() > 1;
        readOnly = AccountUtils.helper.isLocked;
        loadItems();

        listView.setOnItemClickListener(new ItemClickDispatcher(this, 2));
    }
}
