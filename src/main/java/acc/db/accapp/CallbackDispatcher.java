/*
 * Lets one object stand behind several callback interfaces and a few screen actions. Most methods
 * cast the untyped target to the class that their mode implies and forward the event to it, so one
 * type serves search dialogs, search edits, bond and material screens, a delivery map, printer
 * discovery and inventory menus. The mode is fixed at construction, while target stays public and
 * mutable, and the caller must pair the two correctly because every cast is trusted. A wrong
 * pairing is logged if the cast sits inside that branch's try, and otherwise it is thrown to the
 * caller. Logged failures go through ArbGlobal.addError with a short code, and the method then
 * returns normally.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.tasks.DialogDismissListener;

import app.printer.DiscoveryHandler;
import app.printer.EpsonPrinter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.DiscoveryListener;

/**
 * Routes callbacks to the target object; the mode selects the handler.
 */
public final class CallbackDispatcher implements SingleStringCallback, ResultCallback3, StringStatusCallback,
        SyncCallback, StringCallback2, StringCallback, DiscoveryListener {

    /**
     * Picks the branch that each callback method takes. The no-argument constructor sets 16, which
     * no switch names, so such an instance always falls to the default branches.
     */
    public final int mode;

    /**
     * The receiver of forwarded events. Its required class depends on both the mode and the
     * callback that fires, and it is cast on each call without an instanceof check.
     */
    public Object target;

    /**
     * Leaves target null. With a null target, showCustomerDialog still works because it never
     * reads target, handleVisitedItem returns at once, and the other handlers fail on their first
     * use of target.
     */
    public CallbackDispatcher() {
        this.mode = 16;
    }

    public CallbackDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public String toString() {

        String value;

        switch (mode) {

            // In mode 28 the target is itself the string, so toString returns it as is. Every
            // other mode falls back to Object's identity string.
            case 28:
                value = (String) target;
                return value;

            default:
                return super.toString();
        }

    }

    @Override
    public void onDiscovery(final DeviceInfo deviceInfo) {

        // The target must be an EpsonPrinter whatever the mode, because this method has no mode
        // switch.
        EpsonPrinter printer = (EpsonPrinter) target;

        // The found device is posted with runOnUiThread on the printer's activity, so
        // DiscoveryHandler runs on the UI thread whichever thread reports the device.
        printer.context.runOnUiThread(
                new DiscoveryHandler(
                        this,
                        deviceInfo,
                        0
                )
        );

    }

    @Override
    public void onString(String value) {

        // If setText throws because the target is not a TextView, the message log below is skipped
        // as well, and only the DB332 error is recorded.
        try {

            ((TextView) target).setText(value);

            ArbGlobal.addMes(value);

        }
        catch (Exception e) {
            ArbGlobal.addError("DB332", e);
        }

    }

    @Override
    public void onValue(String value) {

        try {

            // The incoming string is used as a material code on the PosSearch target. Any failure
            // stays inside this method.
            PosSearch search = (PosSearch) target;

            search.findMaterialByCode(value);

        }
        catch(Exception e) {
            ArbGlobal.addError("Acc294", e);
        }

    }

    @Override
    public void onFinished(String value, boolean result) {

        // The cast sits outside the try, so a target of the wrong class throws to the caller. A
        // null helper, a callback of the wrong type, or an exception from the forwarded callback
        // is swallowed silently.
        FingerprintAuthHelper helper = (FingerprintAuthHelper) target;

        try {
            StringStatusCallback callback = (StringStatusCallback) helper.callback;

            if (callback != null) {
                callback.onFinished(value, result);
            }
        }
        catch (Exception e) {
            // errors from the forwarded callback are ignored
        }

    }

    @Override
    public void onResult(String value) {

        // No branch here catches exceptions, so a failure in either target's handler reaches the
        // caller.
        switch (mode) {

            case 24:
                ((PosSalesBase) target).onItemChosen(value, false);
                break;

            // Any mode other than 24 reaches the material screen through the SearchClickListener's
            // search field and shows the value at index 0.
            default:
                ((SearchClickListener) target).search.showMaterial(0, value);
                break;

        }

    }

    @Override
    public void onResult(ListItem item) {

        switch (mode) {

            case 1: {
                SearchDialogBase search = (SearchDialogBase) target;

                // The dialog is dismissed only after onItemSelected succeeds, so a failed
                // selection leaves it open with the error logged as DB025.
                try {
                    search.onItemSelected(item.number, item.guid);
                    search.dialog.dismiss();
                }
                catch (Exception e) {
                    ArbGlobal.addError("DB025", e);
                }
                break;
            }

            case 2: {
                boolean codeEmpty = item.code.equals("");
                // Case 2 has no try, so a null code or name, a target of the wrong class, or a
                // null dbRow throws to the caller.
                DbSearchEditText edit = (DbSearchEditText) target;

                // The display text depends on the code, the name and showCode. For example, code
                // A1 with name Bolt gives A1-Bolt, code A1 with an empty name gives A1, and
                // showCode false or an empty code gives just the name.
                String text = !codeEmpty && !item.name.equals("") && edit.showCode
                        ? item.code + "-" + item.name
                        : !item.code.equals("") && edit.showCode ? item.code : item.name;

                // Clearing textEdited before and after notifyGuidChanged keeps the edit from
                // treating these programmatic updates as user typing.
                edit.textEdited = false;

                // Fields are copied into the existing row rather than replacing it, so other
                // holders of that object see the new values; code is not copied here.
                ListItem selected = edit.dbRow;
                selected.guid = item.guid;
                selected.name = item.name;
                selected.hold1 = item.hold1;
                selected.hold2 = item.hold2;
                selected.hold3 = item.hold3;
                selected.hold4 = item.hold4;
                selected.hold5 = item.hold5;
                selected.hold6 = item.hold6;
                selected.holdDouble = item.holdDouble;
                selected.addition1 = item.addition1;
                selected.addition2 = item.addition2;
                selected.addition3 = item.addition3;

                edit.notifyGuidChanged(selected, "");
                edit.textEdited = false;
                edit.setTextCheck(text);
                edit.dialog.dismiss();
                break;
            }

            case 3: {
                // listHelper carries both the PosSales screen and the SearchDialog that owns it.
                // With no helper the selection is ignored.
                ActionHandler handler = ((SearchDialog) target).listHelper;

                if (handler != null) {
                    // The bill is opened before the dialog is dismissed, so if onBillOpened fails
                    // the dialog stays up and the error is logged as Acc467.
                    try {
                        ((PosSales) handler.target).onBillOpened(item.guid);
                        ((SearchDialog) handler.ownerRef).dismissDialog();
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc467", e);
                    }
                }
                break;
            }

            case 20:
                try {
                    // A status that does not parse as an integer is passed to nameOf as whatever
                    // StrToInt returns for bad input.
                    // the row of MapDelivery.reloadBills: Extra0-2GUID customer/host/pattern, Hold1-6
                    // AddressID/PayType/WebGUID/CustName/CustPhone/QtyItems, Notes2 NumberDay
                    String status = AppContext.formatDayNumber(ArbConvert.StrToInt(item.notes2));

                    MapDelivery delivery = (MapDelivery) target;

                    // The arguments follow showBillDialog's parameter order. number goes as a
                    // decimal string, hold1 and hold2 as ints from StrToInt, and hold6 is parsed
                    // as a double and reformatted as a price. A change to the row layout described
                    // above must be mirrored here.
                    delivery.showBillDialog(
                            item.guid,
                            item.extra0Guid,
                            item.extra1Guid,
                            item.extra2Guid,
                            Integer.toString(item.number),
                            ArbConvert.StrToInt(item.hold1),
                            ArbConvert.StrToInt(item.hold2),
                            item.hold3,
                            item.notes,
                            status,
                            item.price,
                            item.hold4,
                            item.hold5,
                            AccountUtils.formatPrice(ArbConvert.StrToDouble(item.hold6), false)
                    );
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc481", e);
                }
                break;

            // Every other mode, including 16 from the no-argument constructor, treats the target
            // as a RoleSystem and starts saving the picked role. It shares the Acc481 log code
            // with mode 20.
            default:
                try {
                    ((RoleSystem) target).startRoleSave(item.guid, false);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc481", e);
                }
                break;

        }

    }

    @Override
    public void onResult(ListItem item, String extra) {
        // Only modes 7 and 8 use extra: it is a unit description that picks the matching spinner
        // entry. Every other mode ignores it.
        switch (mode) {

            case 7: {
                AssembleMaterialsAdapter adapter = (AssembleMaterialsAdapter) target;

                // An adapter still loading ignores the selection entirely, including the log message.
                if (!adapter.loading) {
                    ArbGlobal.addMes("changeMaterial: " + item.guid);

                    String guid = item.guid;

                    // Picking the material that is already selected does nothing, so the quantity
                    // and unit choice are kept. A new material resets the unit index to -1 and the
                    // quantity to 1, and only then loads that material's units.
                    if (!adapter.selectedGuid.equals(guid)) {
                        adapter.selectedGuid = guid;
                        adapter.selectedUnitIndex = -1;

                        try {
                            adapter.quantityEdit.setText(AccountUtils.formatNumber(1.0));
                            adapter.quantityEdit.setTag(Integer.valueOf(1));
                            adapter.loadUnits(guid);

                            if (adapter.hasUnits && adapter.unitAdapter != null) {
                                // The first unit whose description equals extra is selected. If
                                // none matches, the spinner keeps whatever loadUnits left
                                // selected.
                                for (int i = 0; i < adapter.unitAdapter.count; i++) {
                                    if (adapter.unitAdapter.units[i].description.equals(extra)) {
                                        adapter.unitSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            ArbGlobal.addError("Acc491", e);
                        }
                    }
                }
                break;
            }

            case 8: {
                String guid = item.guid;
                BarcodePrinter printer = (BarcodePrinter) target;

                // As in mode 7, only a change of material resets the template index and reloads
                // the price and units. Picking the same GUID again leaves everything as it is.
                if (!printer.selectedGuid.equals(guid)) {
                    printer.selectedGuid = guid;
                    printer.templateIndex = -1;

                    try {
                        // The price is read from the materials edit's second addition field.
                        // StrToDouble turns it into a number before it is formatted as a price.
                        double price = ArbConvert.StrToDouble(printer.materialsEdit.getAddition2());

                        printer.priceEdit.setText(AccountUtils.formatPrice(price / 1.0, true));

                        try {
                            // A failure while building or attaching the unit adapter is logged as
                            // Acc510 by the inner catch. Execution still continues to the
                            // description match below.
                            printer.template = new MaterialUnitAdapter(printer, guid, "Consumer", "00000000-0000-0000-0000-000000000000");

                            printer.spinner.setAdapter(printer.template);

                            int defaultIndex = printer.template.defaultUnitIndex;

                            if (defaultIndex != 0) {
                                printer.spinner.setSelection(defaultIndex);
                            }
                        }
                        catch (Exception e) {
                            ArbGlobal.addError("Acc510", e);
                        }

                        if (printer.template != null) {
                            // The first unit whose description equals extra wins, which overrides
                            // the default index that was selected just above.
                            for (int i = 0; i < printer.template.count; i++) {
                                if (printer.template.units[i].description.equals(extra)) {
                                    printer.spinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc491", e);
                    }
                }
                break;
            }

            case 9: {
                BasePatternActivity activity = (BasePatternActivity) target;

                try {
                    try {
                        // The account's cost centre (Hold2, CostGUID) is copied only when the
                        // account forces one (Hold1, IsForceCostCenter) and it is a real GUID.
                        if (ArbConvert.StrToBool(item.hold1)
                                && !item.hold2.equals("00000000-0000-0000-0000-000000000000")
                                && !item.hold2.equals("")) {
                            activity.costCenterEdit.setGUID(item.hold2);
                        }
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc524", e);
                    }

                    // The balance label is refreshed even if copying the cost centre failed,
                    // because that step has its own try. Only a failure here is logged as Acc1029.
                    activity.changeBalanceWithLabel(item.guid, activity.itemAccountEdit.getName());
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc1029", e);
                }
                break;
            }

            case 10: {
                String guid = item.guid;
                BondsPos bonds = (BondsPos) target;

                // changeBalance runs outside any try, so if it fails the exception reaches the
                // caller before the VAT lookup starts.
                bonds.changeBalance(guid);

                if (bonds.settings.isCalVat) {
                    String accountGuid = item.guid;
                    ArbDbCursor cursor = null;

                    try {
                        // The left join keeps the account row when it has no tax. Coalesce then
                        // gives a TaxPrice of 0, which the check below skips, leaving the VAT
                        // field untouched.
                        String sql = " select Accounts.GUID, Accounts." + AppContext.getNameField()
                                + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                                + AppContext.getNameField()
                                + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                                + accountGuid + "'";

                        try {
                            cursor = AppContext.getDb().rawQuery(sql);
                            cursor.moveToFirst();

                            if (!cursor.isAfterLast()) {
                                cursor.getGuid("TaxGUID");
                                cursor.getStr("TaxName");

                                double taxPrice = cursor.getDouble("TaxPrice");
                                int taxType = cursor.getInt("TaxType");

                                // A Type 0 tax is applied with its sign flipped and any other type
                                // as stored. For example, a TaxPrice of 15 sets -15 for Type 0 and
                                // 15 otherwise.
                                if (bonds.settings.isCalVat && taxPrice != 0.0) {
                                    if (taxType == 0) {
                                        bonds.vatEdit.setPrice(taxPrice * -1.0);
                                    }
                                    else {
                                        bonds.vatEdit.setPrice(taxPrice);
                                    }
                                }
                            }
                        }
                        finally {
                            // The cursor is closed even when a read throws. The exception then
                            // reaches the outer catch and is logged as Acc157.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc157", e);
                    }
                }
                break;
            }

            case 11: {
                BondsSmart bonds = (BondsSmart) target;

                // Unlike mode 10, mode 11 clears the cost centre before taking the face account's
                // forced one; the tax lookup that follows is the same.
                bonds.costCenterEdit.clear();
                // These two steps run outside any try, so their failures propagate. applyHeldCost
                // runs after the clear, so a cost centre it sets is not wiped.
                bonds.applyHeldCost();

                if (bonds.settings.isCalVat) {
                    String accountGuid = item.guid;
                    ArbDbCursor cursor = null;

                    try {
                        String sql = " select Accounts.GUID, Accounts." + AppContext.getNameField()
                                + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                                + AppContext.getNameField()
                                + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                                + accountGuid + "'";

                        try {
                            cursor = AppContext.getDb().rawQuery(sql);
                            cursor.moveToFirst();

                            if (!cursor.isAfterLast()) {
                                cursor.getGuid("TaxGUID");
                                cursor.getStr("TaxName");

                                double taxPrice = cursor.getDouble("TaxPrice");
                                int taxType = cursor.getInt("TaxType");

                                // The sign rule is the same as in mode 10, but the value goes to
                                // vatRateEdit instead of vatEdit.
                                if (bonds.settings.isCalVat && taxPrice != 0.0) {
                                    if (taxType == 0) {
                                        bonds.vatRateEdit.setPrice(taxPrice * -1.0);
                                    }
                                    else {
                                        bonds.vatRateEdit.setPrice(taxPrice);
                                    }
                                }
                            }
                        }
                        finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc157", e);
                    }
                }
                break;
            }

            case 12:
                ((CardAccounts) target).showCode(item);
                break;

            case 13: {
                String guid = item.guid;
                CardMaterials card = (CardMaterials) target;

                // A picked group proposes the next code under it, unless a record is being loaded.
                if (card.loadingData && !guid.equals("00000000-0000-0000-0000-000000000000")) {
                    String code = CodeGenerator.createCodeFromServer(card.tableName, guid, "", true);
                    card.mainEdit.setText(code);
                }
                break;
            }

            // Every mode other than 7 to 13, including 16 from the no-argument constructor, passes
            // the picked GUID to an AccountEditScreen as its parent. Nothing in this branch
            // catches exceptions.
            default:
                ((AccountEditScreen) target).onParentSelected(item.guid);
                break;

        }
    }

    /**
     * In both branches the target is cast before the try, so a target of the wrong class throws to
     * the caller. Failures of the menu action itself are logged as Acc955.
     */
    public void handleMenuClick(int menuItemIndex) {

        // Mode 18 has five menu entries (reset, reflect counts, settings, help, close), and every other
        // mode has four (refresh, settings, help, close); indices beyond these do nothing.
        switch (mode) {

            case 18: {
                ListMaterialsClickListener listener = (ListMaterialsClickListener) target;

                try {
                    if (menuItemIndex == 0) {
                        ListMaterials.askConfirmDelete(listener.materials);
                    }
                    else if (menuItemIndex == 1) {
                        ListMaterials.askConfirmClear(listener.materials);
                    }
                    else if (menuItemIndex == 2) {
                        // The settings screen opens only when a view id named setting exists.
                        // Otherwise the menu item does nothing.
                        if (AccountUtils.hasViewId("setting")) {
                            Intent intent = new Intent(listener.materials, SettingInventory.class);
                            listener.materials.startActivity(intent);
                        }
                    }
                    else if (menuItemIndex == 3) {
                        listener.materials.clickHelpForm();
                    }
                    else if (menuItemIndex == 4) {
                        listener.materials.finish();
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }

            default: {
                InventoryClickListener listener = (InventoryClickListener) target;

                try {
                    // Refresh reloads the inventory list with the all-zero GUID as its first
                    // argument and true as its second.
                    if (menuItemIndex == 0) {
                        listener.inventory.refreshList("00000000-0000-0000-0000-000000000000", true);
                    }
                    else if (menuItemIndex == 1) {
                        if (AccountUtils.hasViewId("setting")) {
                            Intent intent = new Intent(listener.inventory, SettingInventory.class);
                            listener.inventory.startActivity(intent);
                        }
                    }
                    else if (menuItemIndex == 2) {
                        listener.inventory.clickHelpForm();
                    }
                    else if (menuItemIndex == 3) {
                        listener.inventory.finish();
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }

        }

    }

    public void setBalance(double transAmount, MaterialItem dbMaterial,
                           int tableId, int materialCount, double priceValue) {

        // The target must be a ReloadTask. Its ListMaterials serves as the Context for the
        // progress dialog and message, and is also handed to the worker thread.
        ListMaterials list = ((ReloadTask) target).listMaterials;

        ArbGlobal.addMes("setBalance:00");

        // A zero amount does nothing. Both inventory patterns (store in and store out) must be
        // set, not all-zero GUIDs; otherwise the user is shown a message instead.
        if (transAmount != 0.0) {
            if (!AccountSelection.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")
                    && !AccountSelection.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")) {

                // Material lookup and adjustment run on TransactionThread behind a non-cancellable
                // progress dialog; a material missing from the list is skipped silently.
                if (list.findMaterial(dbMaterial.guid) != null) {
                    // The dialog is indeterminate and goes to TransactionThread. Nothing in this
                    // method dismisses it.
                    ProgressDialog dialog = ProgressDialog.show(list, "", list.getLang(R.string.wait_saving), true);

                    new TransactionThread(
                            list,
                            transAmount,
                            dbMaterial,
                            materialCount,
                            priceValue,
                            dialog,
                            tableId
                    ).start();
                }
            }
            else {
                // This message is shown only when the amount is nonzero. A zero amount returns
                // silently even if the patterns are missing.
                list.showMes(R.string.msg_set_balance_accounts);
            }
        }

    }

    /**
     * Builds an information dialog for one customer, with five label/value rows, a button given
     * the stored coordinates and address, a note field and an optional action button. Each stage
     * has its own try and returns after logging Acc757, so a failure at any stage leaves no dialog
     * shown.
     */
    public void showCustomerDialog(BaseActivity2 activity, String customerGuid, String note, String buttonText) {

        AlignedDialog dialog;
        ArbDBEditText filterEdit;

        EntityKey[] rows;
        ArbDbCursor findCursor = null;
        ItemListAdapter2 adapter;

        try {

            dialog = new AlignedDialog(
                    activity,
                    R.layout.callback_dispatcher_dialog,
                    R.string.information
            );

            filterEdit = (ArbDBEditText) dialog.findViewById(R.id.filterEdit);

            filterEdit.setHint(
                    activity.getLang(R.string.notes)
            );

            filterEdit.setVisibility(View.VISIBLE);

        }
        catch (Exception e) {
            ArbGlobal.addError("Acc757", e);
            return;
        }

        // The empty defaults mean that a missing customer row leaves the location button with
        // nothing to use, and the check below then disables it.
        String address = "";
        String latitude = "";
        String longitude = "";

        try {
            // All five rows exist before the query runs, so when no customer matches the adapter
            // still receives five EntityKey rows in their constructed state.
            rows = new EntityKey[5];

            for (int i = 0; i < 5; i++) {
                rows[i] = new EntityKey(1);
            }

            String nameCol = AppContext.getNameField();

            String sql = " select Customers." + nameCol + " as Name, Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";

            sql += " where (GUID = '" + customerGuid + "') ";

            findCursor = AppContext.getDb().rawQuery(sql);

            findCursor.moveToFirst();

            if (!findCursor.isAfterLast()) {

                address = findCursor.getStr("Address");
                latitude = findCursor.getStr("Latitude");
                longitude = findCursor.getStr("Longitude");

                rows[0].text = activity.getLang(R.string.customer);
                rows[0].extra = findCursor.getStr("Name");
                rows[1].text = activity.getLang(R.string.phone);
                rows[1].extra = findCursor.getStr("Phone");
                rows[1].type = 2;
                rows[2].text = activity.getLang(R.string.mobile);

                // The mobile number is left out when it equals the phone, so the same number is
                // not listed twice. For example, phone 555 with mobile 555 leaves the mobile row
                // without a value.
                if (!findCursor.getStr("Phone").equals(findCursor.getStr("Mobile"))) {
                    rows[2].extra = findCursor.getStr("Mobile");
                }

                rows[2].type = 3;
                rows[3].text = activity.getLang(R.string.address);
                rows[3].extra = address;
                rows[3].type = 4;
                rows[4].text = activity.getLang(R.string.notes);
                rows[4].extra = note;
                rows[4].type = 5;
            }
            else {
                latitude = "";
                longitude = "";
            }

        }
        catch (Exception e) {
            ArbGlobal.addError("Acc757", e);
            return;
        }
        finally {

            // The return inside this finally ends the method even after a successful query, so a
            // failure to close the cursor also keeps the dialog from showing.
            try {

                if(findCursor != null) {
                    findCursor.close();
                }

            }
            catch(Exception e) {
                ArbGlobal.addError("Acc757", e);
                return;
            }

        }

        try {
            ListView dialogListView = (ListView) dialog.findViewById(R.id.dialogListView);

            adapter = new ItemListAdapter2(activity, dialogListView, rows);

            dialogListView.setAdapter(adapter);

            Button button1 = (Button) dialog.findViewById(R.id.actionButton2);

            button1.setOnClickListener(
                    new ActionClickListener2(
                            activity,
                            latitude,
                            longitude,
                            address
                    )
            );

            // The button is disabled only when the coordinate pair is incomplete and the address
            // is empty. For example, an empty latitude with address Main St keeps it enabled.
            if (latitude.equals("") || longitude.equals("")) {
                if (address.equals("")) {
                    button1.setEnabled(false);
                }
            }

            // An empty buttonText hides the layout holding the action area, but the button below
            // is still given its text and listener.
            if (buttonText.equals("")) {
                dialog.findViewById(R.id.miscLayout).setVisibility(View.GONE);
            }

            Button button2 = (Button) dialog.findViewById(R.id.addButton);

            button2.setText(buttonText);

            // The listener receives this dispatcher together with the note field and the dialog,
            // so pressing the button has the typed note at hand.
            button2.setOnClickListener(
                    new DialogClickListener6(
                            this,
                            filterEdit,
                            dialog,
                            1
                    )
            );

            Button button3 = (Button) dialog.findViewById(R.id.cancelButton);

            button3.setOnClickListener(
                    new DialogDismissListener(
                            dialog,
                            5
                    )
            );

            // A tap outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc757", e);
        }

    }

    /**
     * Saves a note for one visits-list entry and marks it confirmed. The target must be a
     * ValueHolder2 whose value is an ItemClickDispatcher wrapping a DataListAdapter over
     * EntryDetails, and whose position indexes that array.
     */
    public void handleVisitedItem(String note) {
        ValueHolder2 holder = (ValueHolder2) target;

        if (holder == null) {
            return;
        }

        try {
            // Without a visited_list view id the call does nothing.
            if (!AccountUtils.hasViewId("visited_list")) {
                return;
            }

            boolean noteEmpty = note.equals("");

            int index = holder.position;
            ItemClickDispatcher itemHolder = (ItemClickDispatcher) holder.value;

            // an empty note keeps the entry's current note
            if (noteEmpty) {
                note = ((EntryDetails[]) ((DataListAdapter) itemHolder.target).items)[index].notes;
            }

            DataListAdapter adapter = (DataListAdapter) itemHolder.target;

            // code holds the visit's GUID in the visits list.
            ((VisitedList) adapter.activity).saveNote(((EntryDetails[]) adapter.items)[index].code, note);

            DataListAdapter current = (DataListAdapter) itemHolder.target;

            EntryDetails entry = ((EntryDetails[]) current.items)[index];
            // The in-memory entry is updated only after saveNote returns, so if the save fails the
            // list keeps showing the old note and stays unconfirmed.
            entry.notes = note;
            // Marking the entry confirmed (IsConform) tells the UI refresh to redraw it with the
            // confirmed colour; the refresh itself runs on the UI thread.
            entry.active = true;

            // A refresh failure is logged separately as Acc1237, after the note has already been
            // saved and stored on the entry.
            try {
                ((VisitedList) current.activity).runOnUiThread(new UiRunnable(current, 23));
            }
            catch (Exception e) {
                ArbGlobal.addError("Acc1237", e);
            }
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1168", e);
        }
    }
}
