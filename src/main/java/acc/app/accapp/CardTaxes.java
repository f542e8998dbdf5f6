/*
 * Edit screen for the Taxes table, holding a price value and a Type flag chosen by two radio
 * buttons. Loading a row also reveals a change-tax panel and, when the row's tax is already
 * referenced by PosItems or BillItems, disables the radio buttons; clearing the form hides the
 * panel again. A button in that panel runs ChangeTaxClickListener, which writes recordGuid into
 * the Materials table.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbDBEditText;

import acc.db.arbdatabase.relation.TableRelation;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardTaxes extends BaseEditActivity
{
  
  public RadioButton includeTaxRadio;
  public RadioButton notIncludeTaxRadio;
  public ArbDBEditText priceEdit;

  @Override
  public final int bindValues(ArbDbStatement stmt, int bindIndex)
  {
    try
    {

      bindIndex++;
      stmt.bindDouble(bindIndex, priceEdit.getDouble());
      
      bindIndex++;
      // Type is stored as 0 when includeTaxRadio is checked and 1 otherwise, the same mapping
      // loadFromCursor reads back.
      stmt.bindInt(bindIndex, includeTaxRadio.isChecked()?0:1);
      
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc586", e);
    }
    return bindIndex;
  }

  @Override
  public final void clearFields(boolean setDefaults)
  {

    super.clearFields(true);
    
    try
    {
      priceEdit.setText("");
      includeTaxRadio.setChecked(true);
      notIncludeTaxRadio.setChecked(false);
      
      // The change-tax panel stays hidden until loadFromCursor shows it for a loaded row.
      findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);
    }
    catch(Exception e)
    {
      
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final void loadFromCursor(ArbDbCursor Cur)
  {
      
    try
    {

      priceEdit.setPrice(Cur.getDouble("Price"));
      // Any Type other than 0 or 1 leaves both radio buttons unchecked.
      int k = Cur.getInt("Type");
      includeTaxRadio.setChecked(k == 0); 
      notIncludeTaxRadio.setChecked(k == 1); 
      findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);      
      
      boolean enabled = true;
      
      // The tax type is locked once any item uses this tax
      if (!recordGuid.equals("00000000-0000-0000-0000-000000000000"))
      {
        // Counts rows in PosItems and BillItems whose VatGUID matches recordGuid; for example 0
        // PosItems rows and 2 BillItems rows gives 2 > 0, so enabled becomes false and both radio
        // buttons are disabled. When recordGuid is the all-zero string no count runs and the
        // buttons stay enabled.
        enabled = 
        (AppContext.getDatabase()
            .getCount("PosItems", "VatGUID = '" + recordGuid + "'") > 0 ||
        AppContext.getDatabase()
            .getCount("BillItems", "VatGUID = '" + recordGuid + "'") > 0) ? false: true;
      }
      
      includeTaxRadio.setEnabled(enabled);
      notIncludeTaxRadio.setEnabled(enabled);
    }
    catch (Exception e)
    {
        
      ArbGlobal.addError("Acc1049", e);
    }
  }

  @Override
  public final void initLayout()
  {
    setContentView(R.layout.card_taxes);
    startSetting();
  }

  @Override
  public final void addFields()
  {

    addField("Price", 2);
    addField("Type", 3);
  }

  @Override
  public final void startSetting()
  {
    try
    {
      title = AppContext.getString(R.string.card_taxes);
      tableName = "Taxes";
      setTable("card_taxes", false,false);
          
      useTable = true;
      
      relations = new TableRelation[1];
      // The single relation links Materials to this tax through its TaxGUID column.
      addRelationByKey(0, "Materials", "TaxGUID");
      

      priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
      includeTaxRadio = (RadioButton)findViewById(R.id.radioPriceIncludeTax);
      notIncludeTaxRadio = (RadioButton)findViewById(R.id.radioPriceNotIncludeTax);
      
      Button changeBtn = (Button)findViewById(R.id.buttontChangeTax);
      changeBtn.setOnClickListener(new ChangeTaxClickListener());
      
      initialized = true;
    }
    catch (Exception e)
    {
   
      ArbGlobal.addError("Acc189", e);

    }
    super.startSetting();
  }
  
  // Assigns the current tax to every material
  public final class ChangeTaxClickListener implements View.OnClickListener
  {
    /**
     * Logs recordId through addMes before the update; the statement has no WHERE clause and uses
     * recordGuid as it stands at the moment of the click, with failures logged under Acc643.
     */
    @Override
    public final void onClick(View v)
    {
      try
      {
        ArbGlobal.addMes(Integer.toString(recordId));
        String sql = " update Materials set  TaxGUID = '" +
                                recordGuid + "' ";
        AppContext.getDatabase().execSQL(sql);
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc643", e);
      }
    }
  }
}
