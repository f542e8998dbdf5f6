/*
 * Edit screen for Notes records, each holding a price, a material and a group. initLayout inflates
 * the layout before startSetting looks up the price field and sets up the material and group
 * pickers. bindValues, loadFromCursor and defineColumns then handle the columns Price,
 * MaterialGUID and GroupGUID in that order.
 */
package acc.app.accapp;

import a.SqlFormat;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.BaseEditActivity;

public class CardNotes extends BaseEditActivity {
	public ArbDBEditText price;
	public MaterialsEdit material;
	public GroupsEdit group;
	
	@Override
	public final void initLayout() {
		setContentView(R.layout.card_notes);
		startSetting();
	}
	
	@Override
	public final void startSetting()  {
		try {
	        TextView tv = (TextView)findViewById(R.id.textTitle);
	        tv.setText(AppContext.getString(R.string.card_notes));
	        tableName = "Notes";
			setCardName("card_notes", false, false);
			allowEdit = true;
			allowDelete = true;
			allowAdd = true;
			price = (ArbDBEditText)findViewById(R.id.editPrice);
			material = (MaterialsEdit)findViewById(R.id.editMaterials);
			material.label = (TextView)findViewById(R.id.textMaterials);
			material.setupMaterialList(this);
			group = (GroupsEdit)findViewById(R.id.editGroups);
			group.label = (TextView)findViewById(R.id.textGroups);
			group.setupGroupList(this, false);
			showSave = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc188", e);
		}
		super.startSetting();
		// showFooter is set only after the base startSetting has run.
		showFooter = true;
	}

	@Override
	public final int bindValues(ArbDbStatement st, int paramIndex) {
		try { 
			// Three values follow the base ones; with paramIndex 2 on entry, Price goes to 3 and 5
			// is returned.
			paramIndex++;
			st.bindDouble(paramIndex, price.getDouble());
			paramIndex++;
			st.bindGuid(paramIndex, material.getGUID());
			paramIndex++;
			st.bindStr(paramIndex, group.getGUID());
		} catch (Exception e) {
			ArbGlobal.addError("Acc575", e);
		}
		return paramIndex;
	}
	
	@Override
	public final void clearFields(boolean showMessage) {
		super.clearFields(true);
		
		try {
			// A new note starts with an empty price and both pickers cleared.
			price.setText("");
			material.clear();
			group.clear();
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor cursor) {
		try {
			// The stored price is shown as text from SqlFormat.formatNumber, and bindValues reads
			// it back with getDouble.
			price.setText(SqlFormat.formatNumber(cursor.getDouble("Price"), false));
			material.setGUID(cursor.getGuid("MaterialGUID"));
			group.setGUID(cursor.getStr("GroupGUID"));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1054", e);
		}
    }
  
	@Override
	public final void defineColumns() {
		try {
			addColumn("Price", 5);
			addColumn("MaterialGUID", 7);
			addColumn("GroupGUID", 7);
		} catch (Exception e) {
			ArbGlobal.addError("Acc540", e);
		}
	}
}
