/*
 * Backs the offers-materials edit screen, which stores one OffersForm row per offer with its
 * group, material, type, quantity and discount, its item lines in OffersFormItems, and its link
 * rows in OffersFormSource. Saves go through updateRecord or insertRecord, then saveItem, which
 * checks the input, then insertItem or updateItem. Those write the header, then the detail lines,
 * then rebuild the pattern links. The type spinner decides which of the quantity and discount
 * fields can be edited and whether the details grid is shown. currentGuid is shared across
 * loading, saving and deleting to pick the record.
 */
package acc.app.accapp;

import a.AppConstants;
import a.BaseEditActivity;
import a.ItemAddedRunnable;
import a.ItemUpdatedRunnable;
import a.PrintTask;
import a.SqlBuilder;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OfferTypeSpinner;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;
import d.PriceTypes;

public class OffersMaterials extends BaseEditActivity{
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public ArbDBEditText qtyEdit, discountEdit;
	public OfferTypeSpinner typeSpinner;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			int layout = AppSettings.isLandscape ?
					R.layout.offers_materials_landscape : R.layout.offers_materials_portrait;
			setContentView(layout);
			initSettings();
		} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
		}
	}

	public final void initSettings() {
		try {
			// startSetting runs after these lines and sets priceType to PriceTypes.types[0], so
			// the types[6] chosen here is not the value left in effect.
			detailsSettings.showPrice = true;
			detailsSettings.showUnit = true;
			// With fewer than two units defined there is nothing to choose, so the unit column is
			// hidden.
			if (AppSettings.getUnitsCount() < 2)
				detailsSettings.showUnit = false;
			detailsSettings.showCost = false;
			detailsSettings.showDiscount = false;
			detailsSettings.showTotal = false;
			detailsSettings.showNotes = false;
			detailsSettings.priceType = PriceTypes.types[6];

			startSetting();
			
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
			autoGravity = false;
		} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
		}
	}

	@Override
	public final void startSetting() {
		// These table and field names must be set before initScreen and super.startSetting, which
		// read them to build the screen and the record list.
		tableName = "OffersForm";		
		codeField = "Number";
		nameField = "Name";
		orderField = "Number";
		// An empty whereFilter means getListSql adds no extra filter and getMaxNumber numbers
		// across the whole table.
		whereFilter = "";
		isCodeVisible = false;
		isDateVisible = false;
		detailsSettings.priceType = PriceTypes.types[0];
		detailsSettings.showDiscount = false;
		detailsSettings.showCost = false;
		titleText = AppContext.getResString(R.string.offers_materials);
		initScreen("offers_materials", false, false);
		enableTotals(false);

		nameEdit = (ArbDBEditText) findViewById(R.id.editName);
		groupsEdit = (GroupsEdit) findViewById(R.id.editGroupsMain);
		groupsEdit.labelView = (TextView) findViewById(R.id.textGroupsMain);
		groupsEdit.setupGroupList(this, false);
		materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterialsMain);
		materialsEdit.labelView = (TextView) findViewById(R.id.textMaterialsMain);
		materialsEdit.setupMaterialList(this);
		typeSpinner = (OfferTypeSpinner) findViewById(R.id.spinnerType);
		try {
			typeSpinner.setupItems(this, null, AppConstants.offerTypes);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		qtyEdit = (ArbDBEditText) findViewById(R.id.editQtyMain);
		discountEdit = (ArbDBEditText) findViewById(R.id.editDiscMain);

		// Index 0 enables only quantity and shows the details grid; index 1 enables only the
		// discount. Any other index disables both fields and hides the grid. saveItem only demands
		// detail lines when the index is 0.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {

					int i = typeSpinner.getIndex();
					qtyEdit.setEnabled(i == 0);
					discountEdit.setEnabled(i == 1);
					if (i == 0){
						findViewById(R.id.include_bill_details).setVisibility(View.VISIBLE);;
					} else{
						findViewById(R.id.include_bill_details).setVisibility(View.INVISIBLE);;
					}

				}catch (Exception e){
					ArbGlobal.addError("Acc781", e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Blocked users get no save controls, which makes the screen read-only for them.
		if (getAccessLevel() == AccessLevel.Block){
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		}

		// The base setup runs only after every view field above is bound, so that it can use them.
		super.startSetting();
		finishStartSetting();
	}

    @Override
    public void clickSave(View view) {
        showKeyboard(false);
        super.clickSave(view);
    }
    @Override
    public final void deleteRecord() throws Exception {
        // The link rows are removed before the base delete, so no OffersFormSource rows are left
        // pointing at the removed offer.
        String sql = "delete from OffersFormSource where ParentGUID = '" + currentGuid + "'";
        AppContext.getDatabase().execSQL(sql);
        super.deleteRecord();
    }

    // Links the offer to every visible POS pattern and every sales bill pattern that posts to warehouses.
    public final void addPatternSources(String itemGuid) throws Exception{
	    String sql;
	    // Existing links are cleared first, so calling this on every update rebuilds the set
	    // rather than adding duplicates.
	    sql = "delete from OffersFormSource where ParentGUID = '"+itemGuid+"'";
        AppContext.getDatabase().execSQL(sql);
	    // Numbering carries over from the POS query into the bills query. With 2 POS patterns and
	    // 3 bill patterns, the links are numbered 1 to 5.
	    int n = 0;

        sql = " select GUID from PosPatterns where (IsView = 1) and (TypeMerge = 0) ";
        ArbDbCursor cursor2 = AppContext.getLocalDatabase().rawQuery(sql);
        try {
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                n++;
                insertPatternSource(itemGuid, cursor2.getGuid("GUID"), n);
                cursor2.moveToNext();
            }
        }finally {
            cursor2.close();
        }

        sql = " select GUID from BillsPatterns where (IsView = 1) and (Type = 1) and" +
                " (BillType = 1) and (IsNotPostWarehouses = 0) ";
        cursor2 = AppContext.getLocalDatabase().rawQuery(sql);
        try {
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                n++;
                insertPatternSource(itemGuid, cursor2.getGuid("GUID"), n);
                cursor2.moveToNext();
            }
        }finally {
            cursor2.close();
        }

	}

    @Override
    public void clickPrint(View view) {
        try {
            showKeyboard(false);
            // The dialog is indeterminate and is handed to PrintTask, which runs on its own
            // thread.
            final ProgressDialog progress = ProgressDialog.show(this, "",
                    AppContext.getResString(R.string.print_please_wait), true);
            PrintTask r = new PrintTask(progress);
            r.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc903", e);
        }
    }

    @Override
	public final String getDetailsTableName() {
		return "OffersFormItems";
	}

	@Override
	public final String getListSql(String where) {
		super.getListSql(where);
		String sql = "";
		try {
			String n = this.whereFilter;
			// The search text has each quote doubled so it stays inside the LIKE literal. For
			// example, ab'c becomes LIKE '%ab''c%'. A non-empty whereFilter is then joined with
			// "and"; if both are empty, the query is unfiltered.
			if (!where.equals("")) {
				where = " (coalesce(OffersForm.Name, '') LIKE '%" + where.replace("'", "''") + "%') ";
			}
			sql = " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name ";
			sql += " from OffersForm ";

			if (where.equals("")) {
				if (n.equals(""))
					return sql;
				else
					sql += " where " + n;
			} else {
				sql += " where " + where;
				if (!n.equals(""))
					sql += " and " + n;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc259", e);
		}
		return sql;
	}

	@Override
	public final void movePrevious() {
		showKeyboard(false);
		super.movePrevious();
	}

	@Override
	public final boolean updateRecord(boolean show, boolean clear) throws Exception {
		// The base call runs first, but the value returned is only the outcome of saveItem.
		super.updateRecord(show, clear);
		return saveItem(show, clear, false);
	}

	@Override
	public final void moveNext() {
		showKeyboard(false);
		super.moveNext();
	}

	@Override
	public final boolean insertRecord(boolean show, boolean clear) throws Exception {
		super.insertRecord(show, clear);
		return saveItem(show, clear, true);
	}

	@Override
	public final void loadRecord(String guid) throws Exception {
		super.loadRecord(guid);

		// The record is fetched by its GUID; if no row matches, nothing on screen changes.
		String where = " where GUID = '" + guid + "'";
		String sql = " select Number, Name, Type, DiscOffer, GroupGUID, MaterialGUID, Qty, SecurityID, ModifiedDate, UserGUID from ";
		sql += tableName;
		sql = SqlBuilder.join(sql, where);

		ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			loadBaseFields(cursor);

			// The cursor is read on the UI thread and closed there, after all the fields are
			// filled, because it must stay open until the runnable runs.
			final ArbDbCursor c = cursor;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						nameEdit.setStr(c.getStr("Name"));
						groupsEdit.setGUID(c.getGuid("GroupGUID"));
						materialsEdit.setGUID(c.getGuid("MaterialGUID"));
						qtyEdit.setQty(c.getDouble("Qty"));
						discountEdit.setPrice(c.getDouble("DiscOffer"));
						typeSpinner.setIndex(c.getInt("Type"));
						// Details are reloaded after the header fields are set, and edit mode is
						// turned on after that, so the screen shows an existing record.
						reloadDetails();
						if (c != null) {
							c.close();
						}
						setEditMode(true);
						updateView();
					} catch (Exception e) {
						ArbGlobal.addError("Acc783", e);
					}
				}
			});
		}
	}

	public final boolean insertItem(boolean show, String groupGuid, String materialGuid,
			double qty, double disc, String name, int type) {
		try {
			// The new Number is one above the current maximum in the table. If the largest is 7,
			// this record gets 8.
			int n = AppContext.getMaxNumber(tableName, whereFilter) + 1;
			String sql = "";
			String guidValue = ArbSQLGlobal.newGuid();

			sql = " insert into " + tableName + " ";
			sql += " (Number, GUID, GroupGUID, MaterialGUID, Qty, DiscOffer, Name, Type, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sql);
			stmt.bindInt(1, n);
			stmt.bindGuid(2, guidValue);

			stmt.bindGuid(3, groupGuid);
			stmt.bindGuid(4, materialGuid);
			stmt.bindDouble(5, qty);
			stmt.bindDouble(6, disc);
			stmt.bindStr(7, name);
			stmt.bindInt(8, type);

			stmt.bindDateTime(9, AppContext.getDateTimeNow());
			stmt.bindGuid(10, AppContext.userGuid);
			stmt.executeInsert();

			// currentGuid must be set before saveDetails and addPatternSources so that the item
			// lines and links attach to the new row. Any exception is logged and returns false,
			// which can leave a header already inserted.
			currentGuid = guidValue;
            saveDetails(currentGuid, false, detailsSettings.showTotal);
            addPatternSources(guidValue);

			runOnUiThread(new ItemAddedRunnable(this, show));

			AppContext.showMessage(R.string.meg_added_successfully);
			
			return true;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1039", ex);
		}
		return false;
	}

	public final boolean updateItem(boolean show, String groupGuid, String materialGuid,
			double qty, double disc, String name, int type) {
		try {
			String sql = "";
			sql = " update " + tableName + " ";
			sql += " set ";
			sql += " GroupGUID = ?, ";
			sql += " MaterialGUID = ?, ";
			sql += " Qty = ?, ";
			sql += " DiscOffer = ?, ";
			sql += " Name = ?, ";
			sql += " Type = ?, ";
			sql += " ModifiedDate = ?, ";
			sql += " UserGUID = ? ";
			sql += " where GUID = ? ";

			ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sql);
			stmt.bindGuid(1, groupGuid);
			stmt.bindGuid(2, materialGuid);
			stmt.bindDouble(3, qty);
			stmt.bindDouble(4, disc);
			stmt.bindStr(5, name);
			stmt.bindInt(6, type);
			stmt.bindDateTime(7, AppContext.getDateTimeNow());
			stmt.bindGuid(8, AppContext.userGuid);
			// The row to update is the one last loaded or inserted, held in currentGuid.
			stmt.bindGuid(9, currentGuid);
			stmt.executeUpdate();

			saveDetails(currentGuid, false, detailsSettings.showTotal);
			addPatternSources(currentGuid);

			runOnUiThread(new ItemUpdatedRunnable(this, show));
			
			AppContext.showMessage(R.string.meg_update_successfully);
			
			return true;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc648", ex);
		}
		return false;
	}

    public final void insertPatternSource(String itemGuid, String patternGuid,
									  int N) throws Exception {
        // Every link row gets a fresh GUID. N is its position within one offer's link set, counted
        // by addPatternSources.
        String sql= " insert into OffersFormSource " +
                " (Number, GUID, PatternGUID, ParentGUID) values (?, ?, ?, ?)";
        ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sql);
        stmt.bindInt(1, N);
        stmt.bindGuid(2, ArbSQLGlobal.newGuid());
        stmt.bindGuid(3, patternGuid);
        stmt.bindGuid(4, itemGuid);
        stmt.executeInsert();
    }

    public final boolean saveItem(boolean show, boolean clear, boolean insert) {
		try {
			String groupGuid = "";
			String materialGuid = "";

			groupGuid = groupsEdit.getGUID();
			materialGuid = materialsEdit.getGUID();

			int n = getDetailsCount();

			// Type 0 offers need at least one detail line. Other types may be saved with none.
			if (n == 0 && typeSpinner.getIndex() == 0) {
				AppContext.showMessage(R.string.meg_no_details);
				return false;
			}

			String name = nameEdit.getStr();
			int type = typeSpinner.getIndex();
			double qty = qtyEdit.getDouble();
			double disc = discountEdit.getDouble();
			// Checks run in order, so an empty name is reported before a zero quantity. The
			// quantity rule applies to every type, even when that field is disabled.
			if (name.equals("")) {
				AppContext.showMessage(R.string.meg_check_name);
				return false;
			} else if (qty == 0) {
				AppContext.showMessage(R.string.meg_check_qty);
				return false;
			}

			if (insert) {
				return insertItem(show, groupGuid, materialGuid, qty, disc, name, type);
			} else {
				return updateItem(show, groupGuid, materialGuid, qty, disc, name, type);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc402", ex);
		}
		return false;
	}

	@Override
	public final void newRecord() {
		super.newRecord();
		try {
			groupsEdit.clear();
			materialsEdit.clear();
			// The quantity starts at 1 so that a new offer passes the zero-quantity check by
			// default.
			qtyEdit.setQty(1.0);
			updateView();
			focusFirstField();
		} catch (Exception e) {
			ArbGlobal.addError("Acc509", e);
		}
	}
}
