/*
 * Edit screen for the Groups table, where each group stores a parent group and three flags, and
 * its color can be pushed to its materials. startSetting registers two relations, sets up the
 * parent picker and hides rows depending on the POS, waiters and business type settings.
 * bindValues, loadFromCursor and defineColumns cover the same four columns in the same order.
 * validateInput blocks a record whose parent is the record itself.
 */
package acc.app.accapp;

import a.SqlFormat;

import acc.app.acclib.GroupsEdit;
import acc.db.arbdatabase.DbCard;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.BaseEditActivity;

public class CardGroups extends BaseEditActivity {
	public GroupsEdit parentGroup;
	public CheckBox isWeb;
	public CheckBox isViewPos;
	public CheckBox isViewWaiters;
	
	@Override
	public final void initLayout() {
		setContentView(R.layout.card_groups);
		startSetting();
	}
	
	@Override
	public final void startSetting()  {
		try {
	        TextView tv = (TextView)findViewById(R.id.textTitle);
	        tv.setText(AppContext.getString(R.string.card_groups));
	        tableName = "Groups";
			setCardName("card_groups", false, false);
			allowAdd = true;
			allowEdit = true;
			allowDelete = true;
			// The array is sized for the two slots filled next: index 0 links Materials, and index
			// 1 links child Groups through ParentGUID.
			relations = new DbCard.TableRelation[2];
			addRelation(0, "Materials");
			addParentRelation(1, "Groups", "ParentGUID");
	        parentGroup = (GroupsEdit)findViewById(R.id.editParent);
	        parentGroup.setupGroupList(this, false);
	        isWeb = (CheckBox)findViewById(R.id.checkIsWeb);
	        isViewPos = (CheckBox)findViewById(R.id.checkIsViewPos);
	        isViewWaiters = (CheckBox)findViewById(R.id.checkIsViewWaiters);
	        // The color row is shown and the IsWeb row is always hidden. POS off hides both the
	        // POS and waiters rows, waiters off hides the waiters row, and businessType 14 hides
	        // the parent picker.
	        View lay = findViewById(R.id.layoutChangeColor);
	        lay.setVisibility(View.VISIBLE);
	        
	        Button btn = (Button)findViewById(R.id.buttontChangeColor);
	        btn.setOnClickListener(new ColorClickListener());
	        lay = findViewById(R.id.layoutIsWeb);
	        lay.setVisibility(View.GONE);
	        if (!AppContext.isPosEnabled()) {
        		lay = findViewById(R.id.layoutIsViewPos);
	        	lay.setVisibility(View.GONE);
	        	
        		lay = findViewById(R.id.layoutIsViewWaiters);
	        	lay.setVisibility(View.GONE);
        	}
	        if (!AppSettings.isWaitersEnabled()) {
        		lay = findViewById(R.id.layoutIsViewWaiters);
	        	lay.setVisibility(View.GONE);
        	}
	        if (SqlFormat.businessType == 14) {
	        	lay = findViewById(R.id.layoutParent);
				lay.setVisibility(View.GONE);
			}
			showSave = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc1065", e);
		}
		super.startSetting();
    }

	@Override
	public final int bindValues(ArbDbStatement st, int paramIndex) {
		// Four values are bound after the base ones, in defineColumns order; with paramIndex 5 on
		// entry, 9 is returned.
		try { paramIndex++;
			st.bindGuid(paramIndex, parentGroup.getGUID());
			paramIndex++;
			st.bindBool(paramIndex, isWeb.isChecked());
			paramIndex++;
			st.bindBool(paramIndex, isViewPos.isChecked());
			paramIndex++;
			st.bindBool(paramIndex, isViewWaiters.isChecked());
		} catch (Exception e) {
			ArbGlobal.addError("Acc578", e);
		}
		return paramIndex;
	}
	
	@Override
	public final void clearFields(boolean showMessage) {
		super.clearFields(true);
		
		try {
			parentGroup.clear();
			// All three flags default to checked, including isWeb whose row is hidden, so a new
			// group saves IsWeb as true.
			isWeb.setChecked(true);
			isViewPos.setChecked(true);
			isViewWaiters.setChecked(true);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor cursor) {
		try {
			parentGroup.setGUID(cursor.getGuid("ParentGUID"));
			isWeb.setChecked(cursor.getBool("IsWeb"));
			isViewPos.setChecked(cursor.getBool("IsViewPos"));
			isViewWaiters.setChecked(cursor.getBool("IsViewWaiters"));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1053", e);
		}
	}
  
	@Override
	public final void defineColumns() {
		try {
			addColumn("ParentGUID", 7);
			addColumn("IsWeb", 6);
			addColumn("IsViewPos", 6);
			addColumn("IsViewWaiters", 6);
		} catch (Exception e) {
			ArbGlobal.addError("Acc540", e);
		}
	}
	
	@Override
	public final boolean validateInput() {
		try {
			// a group cannot be its own parent
			if (!mainGuid.equals("00000000-0000-0000-0000-000000000000")) {
				// A parent equal to mainGuid shows a message and rejects the save; otherwise the
				// base validation decides.
				if (parentGroup.getGUID().equals(mainGuid)) {
					AppContext.showMessage(R.string.meg_please_check_main_record);
					return false;
				}
			}
			
			return super.validateInput();
		} catch (Exception e) {
			ArbGlobal.addError("Acc853", e);
		}
		return false;
	}

	public final class ColorClickListener implements View.OnClickListener {
    	
		@Override
		public final void onClick(View v) {
			try {
				// color and mainGuid are inherited; the color value is logged before the update
				// runs.
				ArbGlobal.addMes(Integer.toString(color));
				// apply the group's color to all of its materials
				String sql = " update Materials set  Color = " + Integer.toString(color) 
				           + " where GroupGUID = '" + mainGuid + "' ";
				// The update runs directly on the database when the button is tapped, outside
				// bindValues.
				AppContext.getDatabase().execSQL(sql);
			} catch (Exception e) {
				ArbGlobal.addError("Acc643", e);
			}	 
		}
	}
}
