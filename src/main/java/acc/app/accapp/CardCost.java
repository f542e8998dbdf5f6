/*
 * Edits one row of the Cost table: a parent cost center chosen in costEdit, debit and credit
 * amounts, and a Type value with no widget. Type is loaded into the type field, written back
 * unchanged and reset to 0 for a new record. The base class drives setup, loading, binding and
 * reset through these hooks, and a button opens the ChartCost screen.
 */
package acc.app.accapp;

import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.RecordRelations.TableRelation;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.BaseEditActivity;

public class CardCost extends BaseEditActivity {
	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;
	public CostEdit costEdit;

	public int type = 0;

	@Override
	public final void startSetting() {
		try {
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_cost));

			tableName = "Cost";
			setupCard("cost_center_card", false, false);
			useRelations = true;

			// One relation slot is allocated and filled at index 0 with the Materials table.
			relations = new TableRelation[1];
			addTableRelation(0, "Materials");

			debitEdit = (ArbDBEditText) findViewById(R.id.editDebit);
			creditEdit = (ArbDBEditText) findViewById(R.id.editCredit);
			
			costEdit = ((CostEdit) findViewById(R.id.editCostCenter));
			costEdit.loadCostCenters(this);
			((ArbDbButton) findViewById(R.id.buttonChartCost)).setOnClickListener(new OpenChartListener());

			// Set only when every step above succeeded; super.startSetting runs either way.
			settingDone = true;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc189", ex);
		}

		super.startSetting();
	}

	/**
	 * Registers four columns in the same order bindValues uses; code 5 marks the two amounts,
	 * which are read and bound as doubles.
	 */
	@Override
	public final void registerFields() {
		addField("ParentGUID", 7);
		addField("Debit", 5);
		addField("Credit", 5);
		addField("Type", 3);
	}

	/**
	 * The base reset always gets true. The picker and amounts are then cleared and type returns to
	 * 0, so a new record saves Type 0.
	 */
	@Override
	public final void onReset(boolean noReloadConfig) {
		super.onReset(true);

		try {
			costEdit.clear();
			debitEdit.clear();
			creditEdit.clear();
			type = 0;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final void loadValues(ArbDbCursor c) {
		try {
			costEdit.setGUID(c.getGuid("ParentGUID"));
			// Amounts are shown through setPrice but read back with getDouble in bindValues.
			debitEdit.setPrice(c.getDouble("Debit"));
			creditEdit.setPrice(c.getDouble("Credit"));
			type = c.getInt("Type");
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1044", ex);
		}
	}

	/**
	 * Pre-increments, so from entry index n the four values fill n+1 through n+4 and n+4 is
	 * returned.
	 */
	@Override
	public final int bindValues(ArbDbStatement stat, int index) {
		try {
			stat.bindGuid(++index, costEdit.getGUID());
			stat.bindDouble(++index, debitEdit.getDouble());
			stat.bindDouble(++index, creditEdit.getDouble());
			stat.bindInt(++index, type);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc587", ex);
		}

		return index;
	}

	@Override
	public final void onCreateLayout() {
		setContentView(R.layout.card_cost);
		startSetting();
	}

	/**
	 * Starts ChartCost with no extras, so the record being edited is not passed on.
	 */
	public final class OpenChartListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			final Intent intent = new Intent(CardCost.this, ChartCost.class);
			startActivity(intent);
		}
	}
}
