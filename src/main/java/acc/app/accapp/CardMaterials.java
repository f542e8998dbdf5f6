/*
 * Edits one record of the Materials table through an Android form with up to five units, eight
 * price lists per unit, five barcodes, and tax, group, part, price and flag fields. startSetting
 * looks up every widget, wires the listeners and hides parts of the form by unit level and
 * SqlFormat.businessType, then hands over to the base activity. declareColumns, loadFromCursor and
 * bindSaveParams all walk the same column list in the same order: one reads a row into the widgets
 * and the other binds the widgets back to statement parameters. validateUnits and
 * checkBarcodesAndAssembly can refuse a save with a warning. The fields unitUpdating, loadingData
 * and defaultTaxGuid carry state between the radio listeners, the group code display and
 * clearForm.
 */
package acc.app.accapp;

import a.AssembledAdapter;
import a.SqlFormat;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialTypeSpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PricesEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.CardRelations.TableRelation;
import acc.db.arbdatabase.SelectEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccountSelection;
import d.AppContext;
import d.AppSettings;
import d.BaseEditActivity;
import d.DatabaseMaintenance;

import java.util.Objects;

public class CardMaterials extends BaseEditActivity
{
    /**
     * Click handler for the add image next to the assembled list. The all-zero guid goes with a
     * card that has not been saved yet, so components can only be added once the card has a stored
     * guid; otherwise a message is shown.
     */
    public final class AddAssembledClickListener
        implements android.view.View.OnClickListener
    {

        @Override
        public final void onClick(View view)
        {
            // Any exception from the check or from the dialog is logged under its own code and
            // does not reach the view's click dispatch.
            try
            {
                if(guid.equals("00000000-0000-0000-0000-000000000000"))
                    showMes(R.string.mes_card_must_saved);
                else
                    assembledAdapter.showDialog(true);
            }
            catch(Exception exception)
            {
                ArbGlobal.addError("Acc765", exception);
            }
        }
    }

    /**
     * Does nothing when clicked; startSetting attaches it to the two discovery images and then
     * hides both.
     */
    public final class NoopClickListener
        implements android.view.View.OnClickListener
    {

        @Override
        public final void onClick(View view)
        {
        }
    }


    /**
     * Tab index selected at the end of setupTabs; 0 is the first tab added, the general tab.
     */
    public static final int defaultIndex = 0;
    /**
     * Barcode fields for units one to five; barcode is the unit-one value that is saved, and
     * barcode2 to barcode5 go with units two to five.
     */
    public ArbDbBarcodeEdit barcode;
    public ArbDbBarcodeEdit barcode2;
    public ArbDbBarcodeEdit barcode3;
    public ArbDbBarcodeEdit barcode4;
    public ArbDbBarcodeEdit barcode5;
    /**
     * barcodeMain has no column of its own: loadFromCursor fills it from Barcode, and
     * validateUnits copies it into barcode when the unit level is below 2.
     */
    public ArbDbBarcodeEdit barcodeMain;
    /**
     * When checked, checkBarcodesAndAssembly refuses the save unless the assembled list has at
     * least one row.
     */
    public CheckBox checkAssemble;
    public CheckBox checkExpire;
    public CheckBox checkPriceFromDetail;
    public CheckBox checkSerial;
    public CheckBox checkViewPos;
    public CheckBox checkViewWaiters;
    public CheckBox checkWeb;
    /**
     * The price fields are grouped by list (consumer, distributor, export, last, mafraq, offer,
     * wholesale, wholesaleHalf), and suffixes 2 to 5 go with units two to five. startSetting hides
     * the suffix-n fields when the unit level is below n, and each field is read with getDouble
     * and filled with setPrice.
     */
    public ArbDBEditText consumer;
    public ArbDBEditText consumer2;
    public ArbDBEditText consumer3;
    public ArbDBEditText consumer4;
    public ArbDBEditText consumer5;
    public ArbDBEditText defExtra;
    /**
     * Default-unit radios. setDefaultUnit and applyDefaultUnit both clear all five before checking
     * one, and bindSaveParams saves the checked one's position, 0 to 4, as DefUnit.
     */
    public RadioButton defaultUnit2Radio;
    public RadioButton defaultUnit3Radio;
    public RadioButton defaultUnit4Radio;
    public RadioButton defaultUnit5Radio;
    public RadioButton defaultUnityRadio;
    public ArbDBEditText distributor;
    public ArbDBEditText distributor2;
    public ArbDBEditText distributor3;
    public ArbDBEditText distributor4;
    public ArbDBEditText distributor5;
    public ArbDBEditText export;
    public ArbDBEditText export2;
    public ArbDBEditText export3;
    public ArbDBEditText export4;
    public ArbDBEditText export5;
    public ArbDBEditText factory;
    public ArbDBEditText form;
    public GroupsEdit groups;
    public ArbDBEditText incQty;
    public ArbDBEditText last;
    public ArbDBEditText last2;
    public ArbDBEditText last3;
    public ArbDBEditText last4;
    public ArbDBEditText last5;
    public ArbDBEditText mafraq;
    public ArbDBEditText mafraq2;
    public ArbDBEditText mafraq3;
    public ArbDBEditText mafraq4;
    public ArbDBEditText mafraq5;
    /**
     * Rebuilt by updateAssembledAdapter for the current guid; its rowCount feeds the assembly
     * check before saving.
     */
    public AssembledAdapter assembledAdapter;
    public ListView assembledList;
    public ArbDBEditText offer;
    public ArbDBEditText offer2;
    public ArbDBEditText offer3;
    public ArbDBEditText offer4;
    public ArbDBEditText offer5;
    public ArbDBEditText qty;
    public PartsEdit parts;
    public PricesEdit prices;
    public TaxesEdit taxes;
    public MaterialTypeSpinner typeSpinner;
    /**
     * unit2Fact to unit5Fact hold the factors of units two to five. loadFromCursor can disable a
     * factor that already has a value, and clearForm re-enables all four.
     */
    public ArbDBEditText unit2;
    public ArbDBEditText unit2Fact;
    public ArbDBEditText unit3;
    public ArbDBEditText unit3Fact;
    public ArbDBEditText unit4;
    public ArbDBEditText unit4Fact;
    public ArbDBEditText unit5;
    public ArbDBEditText unit5Fact;
    public ArbDBEditText unity;
    public ArbDBEditText wholesale;
    public ArbDBEditText wholesale2;
    public ArbDBEditText wholesale3;
    public ArbDBEditText wholesale4;
    public ArbDBEditText wholesale5;
    public ArbDBEditText wholesaleHalf;
    public ArbDBEditText wholesaleHalf2;
    public ArbDBEditText wholesaleHalf3;
    public ArbDBEditText wholesaleHalf4;
    public ArbDBEditText wholesaleHalf5;
    public ArbDBEditText weigh;
    public ArbDBEditText size;
    
    /**
     * GUID of the single visible tax found by loadDefaultTax. It stays all-zero when there is no
     * such tax or more than one, and clearForm then leaves the tax field empty.
     */
    public String defaultTaxGuid;
    /**
     * Set while setDefaultUnit or applyDefaultUnit change the radios. The check-change listeners
     * that fire from those setChecked calls then return at once instead of recursing.
     */
    public boolean unitUpdating;
    /**
     * When false, showGroupCode returns without doing anything. loadFromCursor and onCodeChanged
     * turn it off while they fill the form and turn it back on afterwards.
     */
    public boolean loadingData;

    /**
     * Starts with no default tax, no unit update running, and group codes allowed to show.
     */
    public CardMaterials()
    {
        defaultTaxGuid = "00000000-0000-0000-0000-000000000000";
        unitUpdating = false;
        loadingData = true;
    }

    /**
     * Binds the 74 editable values into statement, starting at parameter i+1, in exactly the order
     * declareColumns lists the columns, and returns the index of the last parameter bound. Every
     * bind is preceded by one increment of j, so with i = 0 the values go to 1..74 and 74 is
     * returned. If a bind throws, the j reached so far is still returned.
     */
    @Override
    public final int bindSaveParams(ArbDbStatement statement, int i)
    {
        int j = i;
        String msg = null;
        try
        {
            // A marker is appended each time binding passes a group of fields, so the logged text
            // ends at the last group reached before a failure.
            msg = "\naddAndModifiedRowFiled: 00";
            j++;
            statement.bindStr(j, unity.getStr());
            j++;
            statement.bindStr(j, unit2.getStr());
            j++;
            statement.bindStr(j, unit3.getStr());
            j++;
            statement.bindStr(j, unit4.getStr());
            j++;
            statement.bindStr(j, unit5.getStr());
            j++;
            msg = (new StringBuilder()).append("\naddAndModifiedRowFiled: 00").append("\naddAndModifiedRowFiled: 01").toString();
            // DefUnit does not come from a column widget; it is derived from the radios, checked
            // from unit five down. The first checked radio wins, and 0 is used when none is
            // checked or reading them throws. Example: only defaultUnit3Radio checked gives 2.
            int rdoIndx = 0;
			try
			{
				rdoIndx = defaultUnit5Radio.isChecked() ? 4 : defaultUnit4Radio.isChecked() ? 3 : defaultUnit3Radio.isChecked() ? 2 : defaultUnit2Radio.isChecked() ? 1 : 0;
			} 
			catch(Exception ex)
			{
				ArbGlobal.addError("Acc539", ex);
			}
            // j was already advanced after the unit5 bind, so this int takes the slot right after
            // the five unit names.
            statement.bindInt(j, rdoIndx);
            
            j++;
            statement.bindDouble(j, unit2Fact.getDouble());
            j++;
            statement.bindDouble(j, unit3Fact.getDouble());
            j++;
            statement.bindDouble(j, unit4Fact.getDouble());
            j++;
            statement.bindDouble(j, unit5Fact.getDouble());
            j++;
                      
            
            statement.bindDouble(j, wholesale.getDouble());
            j++;
            statement.bindDouble(j, wholesale2.getDouble());
            j++;
            
            msg = (new StringBuilder()).append("\naddAndModifiedRowFiled: 00").append("\naddAndModifiedRowFiled: 01").append("\naddAndModifiedRowFiled: 02").toString();

            
            statement.bindDouble(j, wholesale3.getDouble());
            j++;
            statement.bindDouble(j, wholesale4.getDouble());
            j++;
            statement.bindDouble(j, wholesale5.getDouble());
            j++;
            
            statement.bindDouble(j, wholesaleHalf.getDouble());
            j++;
            statement.bindDouble(j, wholesaleHalf2.getDouble());
            j++;
            statement.bindDouble(j, wholesaleHalf3.getDouble());
            j++;
            
            msg += "\naddAndModifiedRowFiled: 03";
            statement.bindDouble(j, wholesaleHalf4.getDouble());
            j++;
            statement.bindDouble(j, wholesaleHalf5.getDouble());
            j++;
            statement.bindDouble(j, distributor.getDouble());
            j++;
            statement.bindDouble(j, distributor2.getDouble());
            j++;
            statement.bindDouble(j, distributor3.getDouble());
            j++;
            statement.bindDouble(j, distributor4.getDouble());
            j++;
            
            
            msg += "\naddAndModifiedRowFiled: 04";
            statement.bindDouble(j, distributor5.getDouble());
            j++;
            statement.bindDouble(j, export.getDouble());
            j++;
            statement.bindDouble(j, export2.getDouble());
            j++;
            statement.bindDouble(j, export3.getDouble());
            j++;
            statement.bindDouble(j, export4.getDouble());
            j++;
            statement.bindDouble(j, export5.getDouble());
            j++;
            statement.bindDouble(j, mafraq.getDouble());
            j++;
            msg += "\naddAndModifiedRowFiled: 05";
            statement.bindDouble(j, mafraq2.getDouble());
            j++;
            statement.bindDouble(j, mafraq3.getDouble());
            j++;
            statement.bindDouble(j, mafraq4.getDouble());
            j++;
            statement.bindDouble(j, mafraq5.getDouble());
            j++;
            statement.bindDouble(j, consumer.getDouble());
            j++;
            statement.bindDouble(j, consumer2.getDouble());
            j++;
            msg += "\naddAndModifiedRowFiled: 06";
            statement.bindDouble(j, consumer3.getDouble());
            j++;
            statement.bindDouble(j, consumer4.getDouble());
            j++;
            statement.bindDouble(j, consumer5.getDouble());
            j++;
            statement.bindDouble(j, last.getDouble());
            j++;
            statement.bindDouble(j, last2.getDouble());
            j++;
            statement.bindDouble(j, last3.getDouble());
            j++;
            msg += "\naddAndModifiedRowFiled: 07";
            statement.bindDouble(j, last4.getDouble());
            j++;
            statement.bindDouble(j, last5.getDouble());
            j++;
            statement.bindDouble(j, offer.getDouble());
            j++;
            statement.bindDouble(j, offer2.getDouble());
            j++;
            statement.bindDouble(j, offer3.getDouble());
            j++;
            statement.bindDouble(j, offer4.getDouble());
            j++;
            statement.bindDouble(j, offer5.getDouble());
            j++;
			
			statement.bindDouble(j, qty.getDouble());
            j++;
			statement.bindDouble(j, defExtra.getDouble());
            j++;
			
            msg += "\naddAndModifiedRowFiled: 08";
            statement.bindGuid(j, taxes.getGUID());
            j++;
            statement.bindStr(j, barcode.getStr());
            j++;
            statement.bindStr(j, barcode2.getStr());
            j++;
            statement.bindStr(j, barcode3.getStr());
            j++;
            statement.bindStr(j, barcode4.getStr());
            j++;
            statement.bindStr(j, barcode5.getStr());
            j++;
            msg += "\naddAndModifiedRowFiled: 09";
            statement.bindStr(j, factory.getStr());
            j++;
            statement.bindDouble(j, weigh.getDouble());
            j++;
            statement.bindStr(j, size.getStr());
            j++;
            statement.bindDouble(j, incQty.getDouble());
            j++;
            statement.bindStr(j, form.getStr());
            
            msg += "\naddAndModifiedRowFiled: 10";
            // The increment for parts sits after the marker and not right after form, but the
            // count is unchanged: one increment per bind.
            j++;
            statement.bindStr(j, parts.getGUID());
            msg += "\naddAndModifiedRowFiled: 11";
            j++;
            statement.bindStr(j, groups.getGUID());
            j++;
            msg += "\naddAndModifiedRowFiled: 12";
            statement.bindStr(j, prices.getGUID());
            j++;
            statement.bindInt(j, typeSpinner.getIndex());
            j++;
            msg += "\naddAndModifiedRowFiled: 13";
            statement.bindBool(j, checkExpire.isChecked());
            j++;
            msg += "\naddAndModifiedRowFiled: 14";
            statement.bindBool(j, checkSerial.isChecked());
            j++;
            statement.bindBool(j, checkAssemble.isChecked());
            j++;
            statement.bindBool(j, checkPriceFromDetail.isChecked());
            j++;
            msg += "\naddAndModifiedRowFiled: 15";
            statement.bindBool(j, checkWeb.isChecked());
            msg += "\naddAndModifiedRowFiled: 16";
            j++;
            statement.bindBool(j, checkViewPos.isChecked());
            j++;
            // No increment follows this last bind, so the returned j is the index of
            // IsViewWaiters, not the next free slot.
            statement.bindBool(j, checkViewWaiters.isChecked());
        }
        catch(Exception exception)
        {
			// The markers are logged first, so the error entry can be matched to the group of
			// binds that failed.
			ArbGlobal.addMes(msg);
            ArbGlobal.addError("Acc579", exception);
        }
        return j;
    }

    /**
     * Checks barcode one to five in order, trimmed, and skips blank ones. It warns and returns
     * false on the first barcode that AppContext.isBarcodeUnique rejects for this table and guid.
     * After the barcodes, an assembled material with no component rows is refused with a message;
     * otherwise the base check decides.
     */
    @Override
    public final boolean checkBarcodesAndAssembly()
        throws Exception
    {
        String s = barcode.getStr().trim();
        String s1 = barcode2.getStr().trim();
        String s2 = barcode3.getStr().trim();
        String s3 = barcode4.getStr().trim();
        String s4 = barcode5.getStr().trim();
        if(!s.equals("") && !AppContext.isBarcodeUnique(tableName, s, guid))
        {
            AppContext.showWarning(R.string.repeater_barcode);
            return false;
        }
        if(!s1.equals("") && !AppContext.isBarcodeUnique(tableName, s1, guid))
        {
            AppContext.showWarning(R.string.repeater_barcode);
            return false;
        }
        if(!s2.equals("") && !AppContext.isBarcodeUnique(tableName, s2, guid))
        {
            AppContext.showWarning(R.string.repeater_barcode);
            return false;
        }
        if(!s3.equals("") && !AppContext.isBarcodeUnique(tableName, s3, guid))
        {
            AppContext.showWarning(R.string.repeater_barcode);
            return false;
        }
        if(!s4.equals("") && !AppContext.isBarcodeUnique(tableName, s4, guid))
        {
            AppContext.showWarning(R.string.repeater_barcode);
            return false;
        }
        // Only this refused-assembly branch reaches the final return false. Barcode failures
        // return earlier, and the passing case returns the base result.
        if(checkAssemble.isChecked() && assembledAdapter.rowCount == 0)
            showMes(R.string.meg_error_assembly_material);
        else
            return super.checkBarcodesAndAssembly();
        return false;
    }

    /**
     * Called by each radio's check-change listener with that radio's index: 0 for unity, 1 to 4
     * for units two to five. The unitUpdating guard makes the nested listener calls triggered by
     * the setChecked calls below return at once, so one tap runs the body once. Any index other
     * than 1 to 4 selects the unity radio.
     */
    public static void applyDefaultUnit(CardMaterials materials, int i)
    {
        RadioButton radiobutton;
        // requireNonNull runs before the try, so a null materials throws NullPointerException to
        // the caller instead of being logged.
        Objects.requireNonNull(materials);
        try
		{
			if(!materials.unitUpdating)
			{
				materials.unitUpdating = true;
				materials.defaultUnityRadio.setChecked(false);
				materials.defaultUnit2Radio.setChecked(false);
				materials.defaultUnit3Radio.setChecked(false);
				materials.defaultUnit4Radio.setChecked(false);
				materials.defaultUnit5Radio.setChecked(false);
				// Example: i = 2 passes the checks against 4 and 3, fails the check against 2, and
				// picks defaultUnit3Radio.
				radiobutton = i != 4 ? i != 3 ? i != 2 ? i != 1 ? materials.defaultUnityRadio : materials.defaultUnit2Radio : materials.defaultUnit3Radio : materials.defaultUnit4Radio : materials.defaultUnit5Radio;
				radiobutton.setChecked(true);
				materials.unitUpdating = false;
			}
		} 
		catch(Exception exception1)
		{
		 ArbGlobal.addError("Acc538", exception1);
		}


    }

    /**
     * Refreshes the Groups data of this table for recordKey through DatabaseMaintenance, but only
     * when AppSettings reports groups as enabled; the table name is logged in either case.
     */
    @Override
    public final void reloadGroups()
    {
        try
        {
			ArbGlobal.addMes((new StringBuilder()).append("refreshData: ").append(tableName).toString());
            if(AppSettings.isGroupsEnabled())
				DatabaseMaintenance.refreshTable(this, tableName, "Groups", recordKey);
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc179", exception);
        }
    }

    /**
     * Passes true to the base clearForm whatever flag is given, then resets this card's own
     * widgets. Text fields get empty strings, the default unit goes back to unity, the web, POS
     * and waiters flags are set on, and expire and serial are set off.
     */
    @Override
    public final void clearForm(boolean flag)
    {
        super.clearForm(true);
        try
        {
            setDefaultUnit(0);
            unity.setText("");
            unit2.setText("");
            unit3.setText("");
            unit4.setText("");
            unit5.setText("");
            unit2Fact.setText("");
            unit3Fact.setText("");
            unit4Fact.setText("");
            unit5Fact.setText("");
            wholesale.setText("");
            wholesale2.setText("");
            wholesale3.setText("");
            wholesale4.setText("");
            wholesale5.setText("");
            
            wholesaleHalf.setText("");
            wholesaleHalf2.setText("");
            wholesaleHalf3.setText("");
            wholesaleHalf4.setText("");
            wholesaleHalf5.setText("");
            
            distributor.setText("");
            distributor2.setText("");
            distributor3.setText("");
            distributor4.setText("");
            distributor5.setText("");
            
            export.setText("");
            export2.setText("");
            export3.setText("");
            export4.setText("");
            export5.setText("");
            
            mafraq.setText("");
            mafraq2.setText("");
            mafraq3.setText("");
            mafraq4.setText("");
            mafraq5.setText("");
            
            consumer.setText("");
            consumer2.setText("");
            consumer3.setText("");
            consumer4.setText("");
            consumer5.setText("");
            
            last.setText("");
            last2.setText("");
            last3.setText("");
            last4.setText("");
            last5.setText("");
            
            offer.setText("");
            offer2.setText("");
            offer3.setText("");
            offer4.setText("");
            offer5.setText("");
            
            qty.setText("");
            defExtra.setText("");

            taxes.clear();
            barcode.setText("");
            barcodeMain.setText("");
            barcode2.setText("");
            barcode3.setText("");
            barcode4.setText("");
            barcode5.setText("");
            factory.setText("");
            weigh.setText("");
            size.setText("");
            incQty.setText("");
            form.setText("");
            
            checkExpire.setChecked(false);
            checkSerial.setChecked(false);
            checkWeb.setChecked(true);
            checkViewPos.setChecked(true);
            checkViewWaiters.setChecked(true);
            // The factor fields are re-enabled because loadFromCursor may have disabled them for
            // the previous record.
            unit2Fact.setEnabled(true);
            unit3Fact.setEnabled(true);
            unit4Fact.setEnabled(true);
            unit5Fact.setEnabled(true);
            // Applies the default tax only when loadDefaultTax found exactly one visible tax.
            if(!defaultTaxGuid.equals("00000000-0000-0000-0000-000000000000"))
                taxes.setGUID(defaultTaxGuid);
            // Rebuilds the component list for the guid left by the base clear, then shows the code
            // for the group that is still selected.
            updateAssembledAdapter();
            showGroupCode(groups.getGUID());
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc183", exception);
        }
    }

    /**
     * Fills every widget from the current cursor row by column name. loadingData is false while
     * the fields are set, so showGroupCode does nothing during the load; the flag is set back to
     * true after the Type field.
     */
    @Override
    public final void loadFromCursor(ArbDbCursor arbdbcursor)
    {
        try
        {
            loadingData = false;
            unity.setText(arbdbcursor.getStr("Unity"));
            unit2.setText(arbdbcursor.getStr("Unit2"));
            unit3.setText(arbdbcursor.getStr("Unit3"));
            unit4.setText(arbdbcursor.getStr("Unit4"));
            unit5.setText(arbdbcursor.getStr("Unit5"));
            // setDefaultUnit holds unitUpdating while it changes the radios, so the radio
            // listeners stay inactive during the load.
            setDefaultUnit(arbdbcursor.getInt("DefUnit"));
            unit2Fact.setQty(arbdbcursor.getDouble("Unit2Fact"));
            unit3Fact.setQty(arbdbcursor.getDouble("Unit3Fact"));
            unit4Fact.setQty(arbdbcursor.getDouble("Unit4Fact"));
            unit5Fact.setQty(arbdbcursor.getDouble("Unit5Fact"));
            wholesale.setPrice(arbdbcursor.getDouble("Wholesale"));
            wholesale2.setPrice(arbdbcursor.getDouble("Wholesale2"));
            wholesale3.setPrice(arbdbcursor.getDouble("Wholesale3"));
            wholesale4.setPrice(arbdbcursor.getDouble("Wholesale4"));
            wholesale5.setPrice(arbdbcursor.getDouble("Wholesale5"));
            
            wholesaleHalf.setPrice(arbdbcursor.getDouble("WholesaleHalf"));
            wholesaleHalf2.setPrice(arbdbcursor.getDouble("WholesaleHalf2"));
            wholesaleHalf3.setPrice(arbdbcursor.getDouble("WholesaleHalf3"));
            wholesaleHalf4.setPrice(arbdbcursor.getDouble("WholesaleHalf4"));
            wholesaleHalf5.setPrice(arbdbcursor.getDouble("WholesaleHalf5"));
            
            distributor.setPrice(arbdbcursor.getDouble("Distributor"));
            distributor2.setPrice(arbdbcursor.getDouble("Distributor2"));
            distributor3.setPrice(arbdbcursor.getDouble("Distributor3"));
            distributor4.setPrice(arbdbcursor.getDouble("Distributor4"));
            distributor5.setPrice(arbdbcursor.getDouble("Distributor5"));
            
            export.setPrice(arbdbcursor.getDouble("Export"));
            export2.setPrice(arbdbcursor.getDouble("Export2"));
            export3.setPrice(arbdbcursor.getDouble("Export3"));
            export4.setPrice(arbdbcursor.getDouble("Export4"));
            export5.setPrice(arbdbcursor.getDouble("Export5"));
            
            mafraq.setPrice(arbdbcursor.getDouble("Mafraq"));
            mafraq2.setPrice(arbdbcursor.getDouble("Mafraq2"));
            mafraq3.setPrice(arbdbcursor.getDouble("Mafraq3"));
            mafraq4.setPrice(arbdbcursor.getDouble("Mafraq4"));
            mafraq5.setPrice(arbdbcursor.getDouble("Mafraq5"));
            
            consumer.setPrice(arbdbcursor.getDouble("Consumer"));
            consumer2.setPrice(arbdbcursor.getDouble("Consumer2"));
            consumer3.setPrice(arbdbcursor.getDouble("Consumer3"));
            consumer4.setPrice(arbdbcursor.getDouble("Consumer4"));
            consumer5.setPrice(arbdbcursor.getDouble("Consumer5"));
            
            last.setPrice(arbdbcursor.getDouble("Last"));
            last2.setPrice(arbdbcursor.getDouble("Last2"));
            last3.setPrice(arbdbcursor.getDouble("Last3"));
            last4.setPrice(arbdbcursor.getDouble("Last4"));
            last5.setPrice(arbdbcursor.getDouble("Last5"));
            
            offer.setPrice(arbdbcursor.getDouble("Offer"));
            offer2.setPrice(arbdbcursor.getDouble("Offer2"));
            offer3.setPrice(arbdbcursor.getDouble("Offer3"));
            offer4.setPrice(arbdbcursor.getDouble("Offer4"));
            offer5.setPrice(arbdbcursor.getDouble("Offer5"));
			
			qty.setQty(arbdbcursor.getDouble("Qty"));
			defExtra.setPrice(arbdbcursor.getDouble("DefExtra"));
            
            taxes.setGUID(arbdbcursor.getGuid("TaxGUID"));
            
            barcode.setText(arbdbcursor.getStr("Barcode"));
            // barcodeMain gets the same stored Barcode, so below unit level 2 validateUnits copies
            // the loaded value back into barcode unchanged.
            barcodeMain.setText(arbdbcursor.getStr("Barcode"));
            barcode2.setText(arbdbcursor.getStr("Barcode2"));
            barcode3.setText(arbdbcursor.getStr("Barcode3"));
            barcode4.setText(arbdbcursor.getStr("Barcode4"));
            barcode5.setText(arbdbcursor.getStr("Barcode5"));
            factory.setText(arbdbcursor.getStr("Factory"));
            weigh.setQty(arbdbcursor.getDouble("Weigh"));
            size.setText(arbdbcursor.getStr("Size"));
            incQty.setQty(arbdbcursor.getDouble("IncQty"));
            form.setText(arbdbcursor.getStr("Form"));
            
            parts.setGUID(arbdbcursor.getStr("PartGUID"));
            groups.setGUID(arbdbcursor.getStr("GroupGUID"));
            prices.setGUID(arbdbcursor.getStr("PriceGUID"));
            checkExpire.setChecked(arbdbcursor.getBool("IsExpire"));
            checkSerial.setChecked(arbdbcursor.getBool("IsSerial"));
            checkAssemble.setChecked(arbdbcursor.getBool("IsAssemble"));
            checkPriceFromDetail.setChecked(arbdbcursor.getBool("IsPriceFromDetail"));
            checkWeb.setChecked(arbdbcursor.getBool("IsWeb"));
            checkViewPos.setChecked(arbdbcursor.getBool("IsViewPos"));
            checkViewWaiters.setChecked(arbdbcursor.getBool("IsViewWaiters"));
            // Each factor field is enabled only when its stored factor is 0, so a factor that has
            // a value is locked. Without AppConfig.checkUsage this rule always applies. With it,
            // the rule applies only when the material is used in BillItems or PosItems; otherwise
            // the fields keep their current enabled state. Example: Unit2Fact = 12 on a material
            // with 3 bill rows disables unit2Fact.
            if(!AppConfig.checkUsage)
            {
                ArbDBEditText arbdbedittext = unit2Fact;
                boolean flag5;
                if(arbdbcursor.getDouble("Unit2Fact") == 0.0D)
                    flag5 = true;
                else
                    flag5 = false;
                arbdbedittext.setEnabled(flag5);
                ArbDBEditText arbdbedittext1 = unit3Fact;
                boolean flag6;
                if(arbdbcursor.getDouble("Unit3Fact") == 0.0D)
                    flag6 = true;
                else
                    flag6 = false;
                arbdbedittext1.setEnabled(flag6);
                ArbDBEditText arbdbedittext2 = unit4Fact;
                boolean flag7;
                if(arbdbcursor.getDouble("Unit4Fact") == 0.0D)
                    flag7 = true;
                else
                    flag7 = false;
                arbdbedittext2.setEnabled(flag7);
                ArbDBEditText arbdbedittext3 = unit5Fact;
                boolean flag8;
                if(arbdbcursor.getDouble("Unit5Fact") == 0.0D)
                    flag8 = true;
                else
                    flag8 = false;
                arbdbedittext3.setEnabled(flag8);
            } else
            if(AppContext.getDatabase().getCount("BillItems", (new StringBuilder()).append("MaterialGUID = '").append(arbdbcursor.getGuid("GUID")).append("'").toString()) + AppContext.getDatabase().getCount("PosItems", (new StringBuilder()).append("MaterialGUID = '").append(arbdbcursor.getGuid("GUID")).append("'").toString()) > 0)
            {
                ArbDBEditText arbdbedittext4 = unit2Fact;
                boolean flag1;
                if(arbdbcursor.getDouble("Unit2Fact") == 0.0D)
                    flag1 = true;
                else
                    flag1 = false;
                arbdbedittext4.setEnabled(flag1);
                ArbDBEditText arbdbedittext5 = unit3Fact;
                boolean flag2;
                if(arbdbcursor.getDouble("Unit3Fact") == 0.0D)
                    flag2 = true;
                else
                    flag2 = false;
                arbdbedittext5.setEnabled(flag2);
                ArbDBEditText arbdbedittext6 = unit4Fact;
                boolean flag3;
                if(arbdbcursor.getDouble("Unit4Fact") == 0.0D)
                    flag3 = true;
                else
                    flag3 = false;
                arbdbedittext6.setEnabled(flag3);
                ArbDBEditText arbdbedittext7 = unit5Fact;
                boolean flag4;
                if(arbdbcursor.getDouble("Unit5Fact") == 0.0D)
                    flag4 = true;
                else
                    flag4 = false;
                arbdbedittext7.setEnabled(flag4);
            }
            // Type is set last, after all the other widgets have their values.
            typeSpinner.setIndex(arbdbcursor.getInt("Type"));
            loadingData = true;
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc1040", exception);
        }
    }

    /**
     * Sets the card_materials layout first, so the findViewById lookups in startSetting find its
     * views.
     */
    @Override
    public final void setupLayout()
    {
        setContentView(R.layout.card_materials);
        startSetting();
    }

    /**
     * Registers the 74 columns with the base class. bindSaveParams binds one parameter per column
     * in this same order, and loadFromCursor reads each column back by the name given here, so the
     * lists line up one for one.
     */
    @Override
    public final void declareColumns()
    {
        try
        {
            addColumn("Unity", 2);
            addColumn("Unit2", 2);
            addColumn("Unit3", 2);
            addColumn("Unit4", 2);
            addColumn("Unit5", 2);
            
            addColumn("DefUnit", 3);
            addColumn("Unit2Fact", 4);
            addColumn("Unit3Fact", 4);
            addColumn("Unit4Fact", 4);
            addColumn("Unit5Fact", 4);

            addColumn("Wholesale", 5);
            addColumn("Wholesale2", 5);
            addColumn("Wholesale3", 5);
            addColumn("Wholesale4", 5);
            addColumn("Wholesale5", 5);
            
            addColumn("WholesaleHalf", 5);
            addColumn("WholesaleHalf2", 5);
            addColumn("WholesaleHalf3", 5);
            addColumn("WholesaleHalf4", 5);
            addColumn("WholesaleHalf5", 5);
            
            addColumn("Distributor", 5);
            addColumn("Distributor2", 5);
            addColumn("Distributor3", 5);
            addColumn("Distributor4", 5);
            addColumn("Distributor5", 5);
            
            addColumn("Export", 5);
            addColumn("Export2", 5);
            addColumn("Export3", 5);
            addColumn("Export4", 5);
            addColumn("Export5", 5);
            
            addColumn("Mafraq", 5);
            addColumn("Mafraq2", 5);
            addColumn("Mafraq3", 5);
            addColumn("Mafraq4", 5);
            addColumn("Mafraq5", 5);
            
            addColumn("Consumer", 5);
            addColumn("Consumer2", 5);
            addColumn("Consumer3", 5);
            addColumn("Consumer4", 5);
            addColumn("Consumer5", 5);
            
            addColumn("Last", 5);
            addColumn("Last2", 5);
            addColumn("Last3", 5);
            addColumn("Last4", 5);
            addColumn("Last5", 5);
            
            addColumn("Offer", 5);
            addColumn("Offer2", 5);
            addColumn("Offer3", 5);
            addColumn("Offer4", 5);
            addColumn("Offer5", 5);
			
			addColumn("Qty", 4);
			addColumn("DefExtra", 5);
            
            addColumn("TaxGUID", 7);
            addColumn("Barcode", 2);
            addColumn("Barcode2", 2);
            addColumn("Barcode3", 2);
            addColumn("Barcode4", 2);
            addColumn("Barcode5", 2);
            addColumn("Factory", 2);
            addColumn("Weigh", 4);
            addColumn("Size", 2);
            addColumn("IncQty", 4);
            addColumn("Form", 2);
            addColumn("PartGUID", 7);
            addColumn("GroupGUID", 7);
            addColumn("PriceGUID", 7);
            addColumn("Type", 3);
            addColumn("IsExpire", 6);
            addColumn("IsSerial", 6);
            addColumn("IsAssemble", 6);
            addColumn("IsPriceFromDetail", 6);
            addColumn("IsWeb", 6);
            addColumn("IsViewPos", 6);
            addColumn("IsViewWaiters", 6);
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc540", exception);
        }
    }

    /**
     * Replaces assembledAdapter with a new one for the current guid and posts setAdapter through
     * runOnUiThread, so the ListView is only touched on the UI thread whichever thread calls this.
     * The field changes at once, so rowCount checks see the new adapter even before the list shows
     * it.
     */
    public final void updateAssembledAdapter()
    {
        try
        {
            assembledAdapter = new AssembledAdapter(this, assembledList, guid);
            runOnUiThread(new Runnable() {

                @Override
                public final void run()
                {
                    try
                    {
                        assembledList.setAdapter(assembledAdapter);
                    }
                    catch(Exception exception)
                    {
                        ArbGlobal.addError("Acc345", exception);
                    }
                }
            });
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc215", exception);
        }
    }

    /**
     * Keeps loadingData false while the base class handles the code change, so showGroupCode calls
     * made during it return early; then rebuilds the component list for the new guid.
     */
    @Override
    public final void onCodeChanged(String s)
    {
        loadingData = false;
        super.onCodeChanged(s);
        updateAssembledAdapter();
        loadingData = true;
    }

    /**
     * Styles the consumer price label; a missing view or a failed cast is logged, not thrown.
     */
    public final void boldConsumerLabel()
    {
        try
        {
            TextView textview = (TextView)findViewById(R.id.textConsumer);
            textview.setTypeface(null, 1);
            textview.setTextColor(-16776961);
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc009", exception);
        }
    }

    /**
     * Shows a code in groupCodeView for the group with GUID s. Nothing happens while loadingData
     * is false or for the all-zero GUID. The value comes from AppContext.getValue on this table's
     * code column, filtered by GroupGUID; that lookup sits outside the try, so its exceptions
     * reach the caller.
     */
    public final void showGroupCode(String s)
    {
        String s1;
        if(!loadingData)
            return;
        if(s.equals("00000000-0000-0000-0000-000000000000"))
            return;
        s1 = AppContext.getValue(tableName, codeColumn, (new StringBuilder()).append(" GroupGUID = '").append(s).append("'").toString());
        try
        {
            // Only a lookup result of exactly "1" is replaced by a code built from the group; any
            // other result is shown as it is. Example: group code "12" with codeLength 5 pads to
            // "12000" and becomes "120001".
            if(s1.equals("1"))
            {
                // pad the group code with zeros up to the code length, then append the first serial
                for(s1 = AppContext.getDatabase().getValueStr("Groups", codeColumn, (new StringBuilder()).append(" GUID = '").append(s).append("'").toString(), ""); s1.length() < AppSettings.codeLength; s1 = (new StringBuilder()).append(s1).append("0").toString());
                s1 = (new StringBuilder()).append(s1).append("1").toString();
            }
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc215", exception);
        }
        groupCodeView.setText(s1);
    }

    /**
     * Unchecks all five radios, then checks the one for index i: 0 for unity, 1 to 4 for units two
     * to five, and unity for anything else. Unlike applyDefaultUnit it does not skip when
     * unitUpdating is already set; it sets the flag itself, so the listeners fired by its own
     * setChecked calls do nothing. clearForm calls it with 0 and loadFromCursor with DefUnit.
     */
    public final void setDefaultUnit(int i)
    {
        RadioButton radiobutton;
        try
        {
            unitUpdating = true;
            defaultUnityRadio.setChecked(false);
            defaultUnit2Radio.setChecked(false);
            defaultUnit3Radio.setChecked(false);
            defaultUnit4Radio.setChecked(false);
            defaultUnit5Radio.setChecked(false);
            radiobutton = i == 4 ? defaultUnit5Radio : i == 3 ? defaultUnit4Radio : i == 2 ? defaultUnit3Radio : i == 1 ? defaultUnit2Radio : defaultUnityRadio;
            radiobutton.setChecked(true);
            unitUpdating = false;
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc540", exception);
        }
    }

    /**
     * Sets defaultTaxGuid only when the Taxes query for IsView = 1 returns exactly one row; with
     * zero or several rows the field keeps its previous value. The loop body returns on its first
     * pass, so at most one row is read, and the finally closes the cursor on every path.
     */
    public final void loadDefaultTax()
    {
        try
        {
            // A fixed query with no parameters, run on the readable database.
            ArbDbCursor arbdbcursor = AppContext.getReadableDb().rawQuery("select GUID from Taxes where IsView = 1 ");
            try
            {
                if(arbdbcursor.getCountRow() != 1)
                    return;
                for(arbdbcursor.moveToFirst(); !arbdbcursor.isAfterLast();)
                {
                    defaultTaxGuid = arbdbcursor.getGuid("GUID");
                    return;
                }

            }
            finally { 
                arbdbcursor.close();
			}
        }
        catch(Exception exception)
        {
			ArbGlobal.addError("Acc183", exception);
		}
    }

    /**
     * Builds the tab host: the general and price tabs are always added, the units tab only from
     * unit level 2 up, and the assembled tab only for businessType 1 or 12. The tab host can only
     * take tabs after setup().
     */
    public void setupTabs()
    {
        try
		{
			TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
			tabHost.setup();
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("tabGeneral");
			tabSpec.setIndicator(getLang(R.string.general));
			tabSpec.setContent(R.id.tabGeneral);
			tabHost.addTab(tabSpec);
			tabSpec = tabHost.newTabSpec("tabUnity");
			tabSpec.setIndicator(getLang(R.string.units));
			tabSpec.setContent(R.id.tabUnity);
			// Below unit level 2 the units tab is left out and the main barcode layout is made
			// visible instead; validateUnits then copies barcodeMain into barcode.
			if(AppSettings.getUnitLevel() >= 2)
				tabHost.addTab(tabSpec);
			else
				findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
			
			tabSpec = tabHost.newTabSpec("tabPrice");
			tabSpec.setIndicator(getLang(R.string.price));
			tabSpec.setContent(R.id.tabPrice);
			tabHost.addTab(tabSpec);
			
			
			tabSpec = tabHost.newTabSpec("tabAssembled");
			tabSpec.setIndicator(getLang(R.string.assembled_material));
			tabSpec.setContent(R.id.tabAssembled);
			int mode = SqlFormat.businessType;
			if(mode == 1 || mode == 12)
				tabHost.addTab(tabSpec);
			
			tabSpec = tabHost.newTabSpec("tabQuick");
			tabSpec.setIndicator(getLang(R.string.smart_input));
			tabSpec.setContent(R.id.tabQuick);
			
			tabHost.setCurrentTab(defaultIndex);
		}
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc196", exception);
        }
    }

    /**
     * Runs the checks in a fixed order; the first failure shows its warning and returns false.
     * Below unit level 2 the visible main barcode is first copied into barcode, so the checks and
     * the save use it. An exception is only logged, and the base result then decides.
     */
    @Override
    public final boolean validateUnits()
    {
        try
        {
            if(AppSettings.getUnitLevel() < 2)
                barcode.setText(barcodeMain.getStr());
            if(groups.hasError())
            {
                AppContext.showWarning(R.string.meg_check_group);
                return false;
            }
            String s = unit2.getStr().trim();
            String s1 = barcode2.getStr().trim();
            // For each of units two to five, a barcode given without a unit name is refused with
            // that unit's warning.
            if(s.equals("") && !s1.equals(""))
            {
                AppContext.showWarning(R.string.meg_make_second_factor);
                return false;
            }
            // The tax field is checked only when AppSettings.useTax is on.
            if(AppSettings.useTax && taxes.hasError())
            {
                AppContext.showWarning(R.string.meg_check_tax);
                return false;
            }
            boolean flag = defaultUnit2Radio.isChecked();
            unit2Fact.getDouble();
            // The bitwise OR of two 0/1 ints is nonzero when the unit has a name or its radio is
            // the default, and such a unit must have a nonzero factor. Example: unit3 "Box" with
            // factor 0 fails with the third-unit warning.
            if(((!s.equals("") ? 1 : 0) | (!flag ? 0 : 1)) != 0 && unit2Fact.getDouble() == 0.0D)
            {
                AppContext.showWarning(R.string.meg_make_second_factor);
                return false;
            }
            String s2 = unit3.getStr().trim();
            String s3 = barcode3.getStr().trim();
            if(s2.equals("") && !s3.equals(""))
            {
                AppContext.showWarning(R.string.meg_make_third_factor);
                return false;
            }
            boolean flag1 = defaultUnit3Radio.isChecked();
            double d = unit3Fact.getDouble();
            if(((!s2.equals("") ? 1 : 0) | (!flag1 ? 0 : 1)) != 0 && d == 0.0D)
            {
                AppContext.showWarning(R.string.meg_make_third_factor);
                return false;
            }
            String s4 = unit4.getStr().trim();
            String s5 = barcode4.getStr().trim();
            if(s4.equals("") && !s5.equals(""))
            {
                AppContext.showWarning(R.string.meg_make_third_fourth);
                return false;
            }
            boolean flag2 = defaultUnit4Radio.isChecked();
            double d1 = unit4Fact.getDouble();
            if(((!s4.equals("") ? 1 : 0) | (!flag2 ? 0 : 1)) != 0 && d1 == 0.0D)
            {
                AppContext.showWarning(R.string.meg_make_third_fourth);
                return false;
            }
            String s6 = unit5.getStr().trim();
            String s7 = barcode5.getStr().trim();
            if(s6.equals("") && !s7.equals(""))
            {
                AppContext.showWarning(R.string.meg_make_third_fifth);
                return false;
            }
            boolean flag3 = defaultUnit5Radio.isChecked();
            double d2 = unit5Fact.getDouble();
            if(((!s6.equals("") ? 1 : 0) | (!flag3 ? 0 : 1)) != 0 && d2 == 0.0D)
            {
                AppContext.showWarning(R.string.meg_make_third_fifth);
                return false;
            }
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc1010", exception);
        }
        return super.validateUnits();
    }

    /**
     * Handles the results of barcode scans started by the barcode fields. startSetting gives them
     * request codes 10 (barcode and barcodeMain) and 20 to 50 (barcode2 to barcode5). RESULT_OK
     * (-1) writes the trimmed SCAN_RESULT extra into the matching field, RESULT_CANCELED (0)
     * warns, and any other result does nothing.
     */
    @Override
    public final void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Returns after the base call for any request code the barcode fields do not use.
        if(i != 10 && i != 20 && i != 30 && i != 40 && i != 50)
            return;
        try
        {
            if(j == -1)
            {
                String s = intent.getStringExtra("SCAN_RESULT").trim();
                // Code 10 is shared by barcode and barcodeMain, so a scan fills both and they stay
                // equal.
                if(i == 10)
                {
                    barcode.setText(s.trim());
                    barcodeMain.setText(s.trim());
                } else
                if(i == 20)
                    barcode2.setText(s.trim());
                else
                if(i == 30)
                    barcode3.setText(s.trim());
                else
                if(i == 40)
                    barcode4.setText(s.trim());
                else
                if(i == 50)
                    barcode5.setText(s.trim());
            } else
            if(j == 0)
                AppContext.showWarning(R.string.cancel_barcode);
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc347", exception);
        }
    }

    /**
     * Extra select-list fragment that starts with a comma so it can follow other columns. It adds
     * a Color column set to 65535 when IsAssemble is 1 and to -1 otherwise.
     */
    @Override
    public final String getExtraColumns()
    {
        return " , case IsAssemble      when 1 then 65535      else -1    end as Color ";
    }

    /**
     * Configures the editor for the Materials table and wires the form; setupLayout calls it after
     * the content view is set. Relations to PosItems and BillItems go into the first two of four
     * slots.
     */
    @Override
    public void startSetting()
    {
        try
        {
            title = getLang(R.string.card_materials);
            tableName = "Materials";
            setupEditor("card_materials", false, false);
            barcodeColumn = "Barcode";
            barcodeColumn2 = "Barcode2";
            barcodeColumn3 = "Barcode3";
            barcodeColumn4 = "Barcode4";
            barcodeColumn5 = "Barcode5";
            barcodeEnabled = true;
            showTotals = false;
            tableRelations = new TableRelation[4];
            addRelation(0, "PosItems");
            addRelation(1, "BillItems");
            canInsert = true;
            canModify = true;
            canDelete = true;
            // Each lookup below casts a view from the card_materials layout. A missing id or a
            // wrong type throws, stops the rest of the setup and is logged by the catch.
            unity = (ArbDBEditText)findViewById(R.id.editUnity);
            unit2 = (ArbDBEditText)findViewById(R.id.editUnit2);
            unit3 = (ArbDBEditText)findViewById(R.id.editUnit3);
            unit4 = (ArbDBEditText)findViewById(R.id.editUnit4);
            unit5 = (ArbDBEditText)findViewById(R.id.editUnit5);
            unit2Fact = (ArbDBEditText)findViewById(R.id.editUnit2Fact);
            unit3Fact = (ArbDBEditText)findViewById(R.id.editUnit3Fact);
            unit4Fact = (ArbDBEditText)findViewById(R.id.editUnit4Fact);
            unit5Fact = (ArbDBEditText)findViewById(R.id.editUnit5Fact);
            wholesale = (ArbDBEditText)findViewById(R.id.editWholesale);
            wholesale2 = (ArbDBEditText)findViewById(R.id.editWholesale2);
            wholesale3 = (ArbDBEditText)findViewById(R.id.editWholesale3);
            wholesale4 = (ArbDBEditText)findViewById(R.id.editWholesale4);
            wholesale5 = (ArbDBEditText)findViewById(R.id.editWholesale5);
            
            wholesaleHalf = (ArbDBEditText)findViewById(R.id.editWholesaleHalf);
            wholesaleHalf2 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf2);
            wholesaleHalf3 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf3);
            wholesaleHalf4 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf4);
            wholesaleHalf5 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf5);
            
            distributor = (ArbDBEditText)findViewById(R.id.editDistributor);
            distributor2 = (ArbDBEditText)findViewById(R.id.editDistributor2);
            distributor3 = (ArbDBEditText)findViewById(R.id.editDistributor3);
            distributor4 = (ArbDBEditText)findViewById(R.id.editDistributor4);
            distributor5 = (ArbDBEditText)findViewById(R.id.editDistributor5);
            
            export = (ArbDBEditText)findViewById(R.id.editExport);
            export2 = (ArbDBEditText)findViewById(R.id.editExport2);
            export3 = (ArbDBEditText)findViewById(R.id.editExport3);
            export4 = (ArbDBEditText)findViewById(R.id.editExport4);
            export5 = (ArbDBEditText)findViewById(R.id.editExport5);
            
            
            mafraq = (ArbDBEditText)findViewById(R.id.editMafraq);
            mafraq2 = (ArbDBEditText)findViewById(R.id.editMafraq2);
            mafraq3 = (ArbDBEditText)findViewById(R.id.editMafraq3);
            mafraq4 = (ArbDBEditText)findViewById(R.id.editMafraq4);
            mafraq5 = (ArbDBEditText)findViewById(R.id.editMafraq5);

            consumer = (ArbDBEditText)findViewById(R.id.editConsumer);
            consumer2 = (ArbDBEditText)findViewById(R.id.editConsumer2);
            consumer3 = (ArbDBEditText)findViewById(R.id.editConsumer3);
            consumer4 = (ArbDBEditText)findViewById(R.id.editConsumer4);
            consumer5 = (ArbDBEditText)findViewById(R.id.editConsumer5);
            
            last = (ArbDBEditText)findViewById(R.id.editLast);
            last2 = (ArbDBEditText)findViewById(R.id.editLast2);
            last3 = (ArbDBEditText)findViewById(R.id.editLast3);
            last4 = (ArbDBEditText)findViewById(R.id.editLast4);
            last5 = (ArbDBEditText)findViewById(R.id.editLast5);
            
            offer = (ArbDBEditText)findViewById(R.id.editOffer);
            offer2 = (ArbDBEditText)findViewById(R.id.editOffer2);
            offer3 = (ArbDBEditText)findViewById(R.id.editOffer3);
            offer4 = (ArbDBEditText)findViewById(R.id.editOffer4);
            offer5 = (ArbDBEditText)findViewById(R.id.editOffer5);
			
			qty = (ArbDBEditText)findViewById(R.id.editQty);
			defExtra = (ArbDBEditText)findViewById(R.id.editDefExtra);
            
            checkExpire = (CheckBox)findViewById(R.id.checkIsExpire);
            checkAssemble = (CheckBox)findViewById(R.id.checkIsAssemble);
            checkPriceFromDetail = (CheckBox)findViewById(R.id.checkIsPriceFromDetail);
            checkSerial = (CheckBox)findViewById(R.id.checkIsSerial);
            checkWeb = (CheckBox)findViewById(R.id.checkIsWeb);
            checkViewPos = (CheckBox)findViewById(R.id.checkIsViewPos);
            checkViewWaiters = (CheckBox)findViewById(R.id.checkIsViewWaiters);
            taxes = (TaxesEdit)findViewById(R.id.editTaxes);
            taxes.label = (TextView)findViewById(R.id.textTax);
            taxes.initTaxesEdit(this);
            
            barcode = (ArbDbBarcodeEdit)findViewById(R.id.editBarcode);
            barcodeMain = (ArbDbBarcodeEdit)findViewById(R.id.editBarcodeMain);
            barcode2 = (ArbDbBarcodeEdit)findViewById(R.id.editBarcode2);
            barcode3 = (ArbDbBarcodeEdit)findViewById(R.id.editBarcode3);
            barcode4 = (ArbDbBarcodeEdit)findViewById(R.id.editBarcode4);
            barcode5 = (ArbDbBarcodeEdit)findViewById(R.id.editBarcode5);
            
            factory = (ArbDBEditText)findViewById(R.id.editFactory);
            weigh = (ArbDBEditText)findViewById(R.id.editWeigh);
            size = (ArbDBEditText)findViewById(R.id.editSize);
            incQty = (ArbDBEditText)findViewById(R.id.editIncQty);
            form = (ArbDBEditText)findViewById(R.id.editForm);
            
            assembledList = (ListView)findViewById(R.id.listAssembled);
            ImageView imageview = (ImageView)findViewById(R.id.imageAddAdapter);
            // For the assembled list, the add image is shown and the count text is hidden.
            imageview.setVisibility(View.VISIBLE);
            findViewById(R.id.textNumberAdapter).setVisibility(View.GONE);
            groups = (GroupsEdit)findViewById(R.id.editGroups);
            groups.label = (TextView)findViewById(R.id.textGroups);
            groups.setupGroupListDefault(this);
            // Choosing a group shows its code at once through showGroupCode, unless loadingData is
            // false.
            groups.setOnSetGuid(new SelectEdit.OnSetGuid() {

                @Override
                public final void onSetGuid(AccountSelection selection, String s)
                {
                    showGroupCode(selection.guid);
                }
            });
            parts = (PartsEdit)findViewById(R.id.editParts);
            parts.label = (TextView)findViewById(R.id.textParts);
            parts.setupPartList(this);
            prices = (PricesEdit)findViewById(R.id.editPrices);
            prices.label = (TextView)findViewById(R.id.textPrices);
            prices.initPricesEdit(this);
            typeSpinner = (MaterialTypeSpinner)findViewById(R.id.spinnerType);
            typeSpinner.populateMaterialTypes(this);
            // For businessType 12, 13 or 15 the price-list selector layout is hidden; type 14
            // hides it further below as well.
            if(SqlFormat.businessType == 12 || SqlFormat.businessType == 15 || SqlFormat.businessType == 13)
                findViewById(R.id.layoutPrices).setVisibility(View.GONE);
            // These mode numbers are the request codes that onActivityResult matches scan results
            // against.
            barcode.setBarcodeListenerWithMode(this, 10);
            barcodeMain.setBarcodeListenerWithMode(this, 10);
            barcode2.setBarcodeListenerWithMode(this, 20);
            barcode3.setBarcodeListenerWithMode(this, 30);
            barcode4.setBarcodeListenerWithMode(this, 40);
            barcode5.setBarcodeListenerWithMode(this, 50);
            ImageView imageview1 = (ImageView)findViewById(R.id.imageDiscovery);
            imageview1.setOnClickListener(new NoopClickListener());
            imageview1.setVisibility(View.GONE);
            ImageView imageview2 = (ImageView)findViewById(R.id.imageDiscoveryMain);
            imageview2.setOnClickListener(new NoopClickListener());
            imageview2.setVisibility(View.GONE);
            defaultUnityRadio = (RadioButton)findViewById(R.id.radioDefaultUnity);
            defaultUnit2Radio = (RadioButton)findViewById(R.id.radioDefaultUnit2);
            defaultUnit3Radio = (RadioButton)findViewById(R.id.radioDefaultUnit3);
            defaultUnit4Radio = (RadioButton)findViewById(R.id.radioDefaultUnit4);
            defaultUnit5Radio = (RadioButton)findViewById(R.id.radioDefaultUnit5);
            
            isReady = true;
            
            
            // Each radio passes its own index, 0 to 4, to applyDefaultUnit. The checked argument
            // is ignored, so an uncheck calls it as well, and the unitUpdating guard absorbs those
            // calls during an update.
            defaultUnityRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    applyDefaultUnit(CardMaterials.this, 0);
                }
            });
            
            defaultUnit2Radio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    applyDefaultUnit(CardMaterials.this, 1);
                }
            });
            
            defaultUnit3Radio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    applyDefaultUnit(CardMaterials.this, 2);
                }
            });
            
            defaultUnit4Radio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    applyDefaultUnit(CardMaterials.this, 3);
                }
            });
            
            defaultUnit5Radio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    applyDefaultUnit(CardMaterials.this, 4);
                }
            });
            
            
            // setupTabs runs after all widgets are assigned. The blocks below then hide, for each
            // unit n above the configured unit level, all eight price fields of unit n and its
            // unit layouts. Example: unit level 3 hides the suffix-4 and suffix-5 fields and
            // layouts.
            setupTabs();
            if(AppSettings.getUnitLevel() < 2)
            {
                consumer2.setVisibility(View.GONE);
                wholesale2.setVisibility(View.GONE);
                wholesaleHalf2.setVisibility(View.GONE);
                distributor2.setVisibility(View.GONE);
                export2.setVisibility(View.GONE);
                mafraq2.setVisibility(View.GONE);
                last2.setVisibility(View.GONE);
                offer2.setVisibility(View.GONE);
                findViewById(R.id.layoutSecondUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit2).setVisibility(View.GONE);
            }
            if(AppSettings.getUnitLevel() < 3)
            {
                consumer3.setVisibility(View.GONE);
                wholesale3.setVisibility(View.GONE);
                wholesaleHalf3.setVisibility(View.GONE);
                distributor3.setVisibility(View.GONE);
                export3.setVisibility(View.GONE);
                mafraq3.setVisibility(View.GONE);
                last3.setVisibility(View.GONE);
                offer3.setVisibility(View.GONE);
                findViewById(R.id.layoutThirdUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit3).setVisibility(View.GONE);
            }
            
            if(AppSettings.getUnitLevel() < 4)
            {
                consumer4.setVisibility(View.GONE);
                wholesale4.setVisibility(View.GONE);
                wholesaleHalf4.setVisibility(View.GONE);
                distributor4.setVisibility(View.GONE);
                export4.setVisibility(View.GONE);
                mafraq4.setVisibility(View.GONE);
                last4.setVisibility(View.GONE);
                offer4.setVisibility(View.GONE);
                findViewById(R.id.layoutFourthUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit4).setVisibility(View.GONE);
            }
            if(AppSettings.getUnitLevel() < 5)
            {
                consumer5.setVisibility(View.GONE);
                wholesale5.setVisibility(View.GONE);
                wholesaleHalf5.setVisibility(View.GONE);
                distributor5.setVisibility(View.GONE);
                export5.setVisibility(View.GONE);
                mafraq5.setVisibility(View.GONE);
                last5.setVisibility(View.GONE);
                offer5.setVisibility(View.GONE);
                findViewById(R.id.layoutFiveUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit5).setVisibility(View.GONE);
            }
			// businessType 13 hides the offer prices and the unit title layout.
			if(SqlFormat.businessType == 13)
			{
				findViewById(R.id.layoutOffer).setVisibility(View.GONE);
				findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
			}
			
			
            // The web flag layout is always hidden; the POS and waiters flags are hidden when
            // those features are off.
            findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
            if(!AppContext.isPosEnabled())
				findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            if(!AppSettings.isWaitersEnabled())
                findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
            
           
				
			// businessType 14 keeps a reduced card. Every price-list layout except the consumer
			// one is hidden, along with the price selector, parts, type, size, increment, weight,
			// form, factory, quantity and waiters layouts.
			if(SqlFormat.businessType == 14)
				findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			if(SqlFormat.businessType == 14)
				findViewById(R.id.layoutMafraq).setVisibility(View.GONE);
			if(SqlFormat.businessType == 14)
				findViewById(R.id.layoutExport).setVisibility(View.GONE);
			if(SqlFormat.businessType == 14)
				findViewById(R.id.layoutDistributor).setVisibility(View.GONE);
			if(SqlFormat.businessType == 14)
				findViewById(R.id.layoutWholesaleHalf).setVisibility(View.GONE);
			
            if(SqlFormat.businessType == 14)
            {
                findViewById(R.id.layoutLastMat).setVisibility(View.GONE);
                findViewById(R.id.layoutWholesale).setVisibility(View.GONE);
                findViewById(R.id.layoutPrices).setVisibility(View.GONE);
                findViewById(R.id.layoutParts).setVisibility(View.GONE);
                findViewById(R.id.layoutType).setVisibility(View.GONE);
                findViewById(R.id.layoutSize).setVisibility(View.GONE);
                findViewById(R.id.layoutIncQty).setVisibility(View.GONE);
				findViewById(R.id.layoutWeigh).setVisibility(View.GONE);
				findViewById(R.id.layoutForm).setVisibility(View.GONE);
				findViewById(R.id.layoutFactory).setVisibility(View.GONE);
				findViewById(R.id.layoutQty).setVisibility(View.GONE);
				
                findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
				
            }
			
            // The add image gets its handler only here. With useTax on, the default tax is loaded
            // now so that later clearForm calls can apply it.
            imageview.setOnClickListener(new AddAssembledClickListener());
            if(AppSettings.useTax)
            {
                loadDefaultTax();
            }
        }
        catch(Exception exception)
        {
            ArbGlobal.addError("Acc003", exception);
        }
        // Runs after the try, so the base setup happens even when the widget setup above failed.
        super.startSetting();
        gravityTextView(R.id.layoutGeneralFull);
        gravityTextView(R.id.layoutPriceFull);
        gravityTextView(R.id.layoutUnityFull);
        ((TextView)findViewById(R.id.textCardImage)).setGravity(17);
        // The consumer label is styled last, after the base setup and the text alignment.
        boldConsumerLabel();


    }
}
