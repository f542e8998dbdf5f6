/*
 * Edits journal entries stored in the EntryBonds table, with optional item rows in
 * EntryBondsItems. startSetting configures the base entry form, and getSearchQuery builds the list
 * query, which differs between MSSQL and other backends. postBond saves the entry and marks it
 * posted on a worker thread. loadEntryOrigin then finds the bill, bond or POS bond that references
 * the entry and fills billGuid, bondGuid, patternGuid and originType, which clickOrigin later uses
 * to open that record. While an origin is shown, setOriginVisible disables saving.
 */
package acc.app.accapp;

import common.ActionMenu;
import common.BaseEntryActivity;
import common.SqlFormat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;
import global.AppSettings;
import global.BillPreviewData;
import global.FileUtils;

public class EntryBonds extends BaseEntryActivity {
	
	/** The bill guid. */
	public String billGuid = "00000000-0000-0000-0000-000000000000";
	
	/** The bond guid. */
	public String bondGuid = "00000000-0000-0000-0000-000000000000";
	
	/** The pattern guid. */
	public String patternGuid = "00000000-0000-0000-0000-000000000000";
	
	/** The origin type. */
	public int originType;
	
	@Override
	public final void deleteRecord() throws Exception {
		// Item rows are removed before the base class deletes the parent record. This only happens
		// while hasItems is set; onCreate clears it when items are disabled app-wide.
		if (settings.hasItems) {
			// delete items
			String sql = "delete from EntryBondsItems where ParentGUID = '";
			sql += guid + "'";
			AppContext.getDatabase().execSQL(sql);
		}
		// delete main
		super.deleteRecord();
	}
	
	/**
	 * Saves and posts the current entry.
	 *
	 * @param view the clicked view
	 */
	public void postBond(final View view) {
		int n = R.string.save_please_wait;
		
		try {
			showWait(view, n, false);
			// Saving and the posting update run on this worker thread, and the wait dialog opened
			// above stays up until the finally block.
			new Thread() {
				@Override
				public void run() {
					// The guid is read again after saving so the post update targets the record
					// that was saved, including a new one.
					String newGuid = guid;
				
					try {
						boolean result = AppContext.saveRecord(EntryBonds.this);
						newGuid = guid;
						if (result) {
							// The posted flag is only written when saving succeeded and the guid
							// no longer holds the placeholder value the fields start with.
							if (!newGuid.equals("00000000-0000-0000-0000-000000000000")) {
								// update entry
								String sql = " update EntryBonds set " +
										" IsPosted = ?, " +
										" ModifiedDate = ?, " +
										" UserGUID = ? " +
										" where GUID = ? ";
								ArbDbStatement st = AppContext.getDatabase().compileStatement(sql);
								// Parameters are bound by a 1-based index that is incremented
								// before each use, so the bind order must match the ? order:
								// IsPosted, ModifiedDate, UserGUID, GUID.
								int i = 0;
								st.bindBool(++i, true);
								st.bindDateTime(++i, AppContext.getDateTimeNow());
								st.bindGuid(++i, AppContext.currentUserGuid);
								st.bindGuid(++i, newGuid);
								st.executeUpdate();
								
								// load origin
								loadEntryOrigin(newGuid);
								showMes(R.string.mes_post_successfully);
							}
						} else {
							closeDialogWait(view);
							// show the error box
							AppContext.showMessage(R.string.meg_error_saving);
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc419", e);
					} finally {
						// Runs whether saving succeeded, failed or threw, so the dialog is closed
						// in every case, and twice on a failed save.
						closeDialogWait(view);
					}
				}
			}.start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc799", e);
		}
	}
	
	@Override
	public final void startSetting() {
		// The configuration fields are assigned first, and the base startSetting is called last.
		tableName = "EntryBonds";
		
		useNumbering = true;
		useCondition = true;
		baseCondition = " (1 = 1) ";
		
		// Excludes recycle-bin rows; getSearchQuery adds this to every list query, with or without
		// search text.
		disabledCondition = " (IsRecycleBin = 0) ";

		initTable("entry_bonds", true, false);
		
		// Smart entry mode also turns on the patterns and number fields.
		if (AppSettings.smartEntry) {
			settings.showPatterns = true;
			settings.showNumber = true;
		}
		
		super.startSetting();
	}
	
	@Override
	public final String getSearchQuery(String search) {
		super.getSearchQuery(search);
		
		String sql = "";
		String conditions = "";
		
		try {
			// With empty search text no text condition is added, and only disabledCondition
			// filters the list.
			if (! search.equals("")) {
				// quotes are doubled so the text stays inside the SQL literal
				String value = search.replace("'", "''");
				String cond = "";
				cond += " ((Notes LIKE '%" + value + "%') ";
				// On MSSQL, Number is converted to varchar before it is compared with the text;
				// other backends compare it directly. For example, a search of O'Neil is embedded
				// as O''Neil.
				if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					cond += " or (CONVERT(varchar, Number) = '" + value + "') ";			
				} else {
					cond += " or (Number = '" + value + "') ";			
				}
				cond += ") ";
				
				conditions = cond;
			}
			
			sql = " select ";
			// The row limit goes in two places: MSSQL takes TOP right after select, while other
			// backends get LIMIT at the end. Both use AppSettings.listLimit.
			if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top " + Integer.toString(AppSettings.listLimit);

			// The columns are aliased to the list's set of Number, GUID, Code, Name, Date and
			// Notes, where Code is blank and Name repeats Number.
			sql += " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + tableName;

			// Text conditions and disabledCondition are joined with and. Whichever one is present
			// alone becomes the whole where clause.
			if (! conditions.equals("")) {
				sql += " where " + conditions;
				
				if (! disabledCondition.equals("")) {
					sql += " and " + disabledCondition;
				}
			} else if (! disabledCondition.equals("")) {
				sql += " where " + disabledCondition;
			}

			sql += " order by " + "Date DESC, Number DESC";
			
			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(AppSettings.listLimit);
		} catch (Exception e) {
			// On error the partly built SQL is logged and also returned.
			ArbGlobal.addError("Acc259", e);
			ArbGlobal.addMes(sql);
		}
		
		return sql;
	}
	
	@Override
	public final void resetOrigin() {
		super.resetOrigin();
		// Hiding the origin also re-enables the save button.
		setOriginVisible(false);
	}
	
	@Override
	public final String getQueryName(boolean isCondition) {
		return FileUtils.makeQueryName("EntryBonds", AppSettings.getQueryCondition(isCondition), AppContext.getQuerySuffix());
	}
	
	/**
	 * Opens the bill or bond this entry came from.
	 *
	 * @param origin the clicked view
	 */
	@Override
	public void clickOrigin(View origin) {
		Intent intent = null;
		
		// A bill origin takes precedence over a bond origin. Both require access to patternGuid,
		// and with neither guid set the click does nothing.
		if (! billGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (! SqlFormat.hasPatternAccess(patternGuid)) {
				AppContext.showMessage(R.string.mes_you_permission_access);
				return;
			}
			
			intent = new Intent(EntryBonds.this, Bills.class);
			intent.putExtra("PatternsGUID", patternGuid);
			intent.putExtra("GUID", billGuid);
		} else if (! bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (! SqlFormat.hasPatternAccess(patternGuid)) {
				AppContext.showMessage(R.string.mes_you_permission_access);
				return;
			}
			
			// originType comes from BondsPatterns.Type: 0 and 3 open BondsSmart, 1 opens Bonds,
			// and any other type opens nothing.
			if (originType == 0 || originType == 3) {
				intent = new Intent(EntryBonds.this, BondsSmart.class);
			} else if (originType == 1) {
				intent = new Intent(EntryBonds.this, Bonds.class);
			} else {
				return;
			}
			intent.putExtra("PatternsGUID", patternGuid);
			intent.putExtra("GUID", bondGuid);
		} else {
			return;
		}

		startActivity(intent);
	}
	
	/**
	 * Finds the bill, bond or POS record that created the entry and shows it.
	 *
	 * @param entryGuid the entry guid
	 */
	@Override
	public final void loadEntryOrigin(final String entryGuid) throws Exception {
		super.loadEntryOrigin(entryGuid);
		// The placeholder guid skips all lookups and just hides the origin row.
		if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
			// entry is empty
			setOriginVisible(false);
			return;
		}
		
		runOnUiThread(new Runnable() {
			@Override
            public void run() {
				try {
					originView.setOnLongClickListener(null);
				} catch (Exception e) {
					ArbGlobal.addError("Acc569", e);
				}
            }
		});

		ArbDbCursor cursor = null;
		
		// Three lookups run in order: bills by EntryGUID, then bonds by EntryGUID, then a count of
		// PosBonds by ExportGUID. The first match sets the fields and returns, and the finally
		// block closes the cursor that the return leaves open.
		try {
			// check bills
			String sql = "select Bills.GUID, Bills.Number, BillsPatternsGUID, BillsPatterns." + AppContext.getNameColumn() + " as Name from Bills ";
			sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
			sql += " where EntryGUID = '" + entryGuid + "' ";
			cursor = AppContext.getDatabase().rawQuery(sql);
			cursor.moveToFirst();
			// After moveToFirst, isAfterLast is true only when the query returned no rows.
			if (! cursor.isAfterLast() ) {
				setOriginVisible(true);
				billGuid = cursor.getGuid("GUID");
				bondGuid = "00000000-0000-0000-0000-000000000000";
				patternGuid = cursor.getGuid("BillsPatternsGUID");
				// The button label is the pattern name and the number, so a pattern "Sales" with
				// number 15 shows "Sales: 15".
				final String originName = cursor.getStr("Name") + ": " + cursor.getStr("Number");
	
				runOnUiThread(new Runnable() {
					@Override
		            public void run() {
						try {
							Button butOrigin = (Button)findViewById(R.id.butOrigin);
							butOrigin.setText(originName);
						} catch (Exception e) {
							ArbGlobal.addError("Acc569", e);
						}
		            }
				});

				return;
			}
			// The cursor is closed and nulled before it is reused, so the finally block does not
			// close it a second time.
			cursor.close();
			cursor = null;
			
			// check bonds
			sql = "select Bonds.GUID, BondsPatterns.Type, Bonds.Number, BondsPatterns." + AppContext.getNameColumn() + " as Name, BondsPatternsGUID from Bonds ";
			sql += " inner join BondsPatterns on BondsPatterns.Guid = BondsPatternsGUID ";
			sql += " where EntryGUID = '" + entryGuid + "' ";
			cursor = AppContext.getDatabase().rawQuery(sql);
			cursor.moveToFirst();
			if (! cursor.isAfterLast() ) {
				setOriginVisible(true);
				billGuid = "00000000-0000-0000-0000-000000000000";
				bondGuid = cursor.getGuid("GUID");
				originType = cursor.getInt("Type");
				patternGuid = cursor.getGuid("BondsPatternsGUID");
				final String originName = cursor.getStr("Name") + ": " + cursor.getStr("Number");
	
				runOnUiThread(new Runnable() {
					@Override
		            public void run() {
						try {
							Button butOrigin = (Button)findViewById(R.id.butOrigin);
							butOrigin.setText(originName);
						} catch (Exception e) {
							ArbGlobal.addError("Acc569", e);
						}
		            }
				});
				
				return;
			}
			cursor.close();
			cursor = null;

			// check pos
			sql = "select count(*) as Num from PosBonds where ExportGUID = '" + entryGuid + "' ";
			cursor = AppContext.getDatabase().rawQuery(sql);
			cursor.moveToFirst();
			if (! cursor.isAfterLast() ) {
				final int num = cursor.getInt("Num");
				if (num != 0) {
					setOriginVisible(true);
					billGuid = "00000000-0000-0000-0000-000000000000";
					bondGuid = "00000000-0000-0000-0000-000000000000";

					runOnUiThread(new Runnable() {
						@Override
			            public void run() {
							try {
								Button butOrigin = (Button)findViewById(R.id.butOrigin);
								butOrigin.setText(getLang(R.string.pos) + ":" + Integer.toString(num));
							} catch (Exception e) {
								ArbGlobal.addError("Acc569", e);
							}
			            }
					});
					
					return;
				}
			}
			cursor.close();
			cursor = null;

			// No bill, bond or POS bond refers to the entry.
			setOriginVisible(false);
			
		} finally {
			if (cursor != null)
			    cursor.close();
		}
	}

	@Override
	public final void onSelectionChanged(boolean enable) {
		super.onSelectionChanged(enable);
	}
	
	@Override
	public final BillPreviewData createPreviewData() {
		BillPreviewData pd = new BillPreviewData(0);

		pd.caption = getLang(R.string.entry_bonds);
		
		return pd;
	}

	@Override
	public final void onDataChanged(boolean isReset) throws Exception {
		super.onDataChanged(isReset);
	}
	
	/**
	 * Shows or hides the origin row; saving is disabled while an origin is shown.
	 *
	 * @param val true to show the origin
	 */
	public final void setOriginVisible(final boolean val) {
		// The view changes are posted to the UI thread, so this can be called from worker threads
		// such as postBond's. Showing the origin passes 2 to setEditMode, hiding it passes 1, and
		// the layout is refreshed either way.
		runOnUiThread(new Runnable() {
			@Override
            public void run() {
				try {
					if (val) {
						findViewById(R.id.butSave).setEnabled(false);
				        findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);

				        setEditMode(2);
				        
					} else {
						findViewById(R.id.butSave).setEnabled(true);
				        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);

				        setEditMode(1);
					}
					
			        refreshLayout();
					
				} catch (Exception e) {
					ArbGlobal.addError("Acc569", e);
				}
            }
		});
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The layout is chosen by the landscape setting.
			setContentView(AppSettings.landscape ? R.layout.bonds_landscape : R.layout.bonds_portrait);
			
			// When items are disabled globally, hasItems is forced off; itemsEnabled copies the
			// result, and deleteRecord reads the same flag.
			if (! AppSettings.isItemsEnabled()) {
				settings.hasItems = false;
			}
			
			itemsEnabled = settings.hasItems;
			title = getLang(R.string.entry_bonds);
			
			settings.sortByDate = AppSettings.isSortByDate();
			
	    	// The table settings are made after the layout is set and before the views are
	    	// initialized.
	    	startSetting();
	    	
	        initViews();
	        
	        gravityLayoutView(R.id.layoutTitleMain);
	        gravityLayoutView(R.id.layoutTitleItems);
	        
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
	        imageMenu.setImageResource(R.drawable.arb_db_menu);
			imageMenu.setOnClickListener(new ActionMenuClickListener());
			
	        // The details section is hidden when the setting asks for it, when entryType has
	        // neither entry nor item details, or when businessType is 10.
	        if (AppSettings.hideDetails
	        		|| ((! SqlFormat.hasEntryDetails(entryType)) && (! SqlFormat.hasItemDetails(entryType)))
	        		|| SqlFormat.businessType == 10) {
				findViewById(R.id.layout_entry_details_items).setVisibility(View.GONE);
	        }
		} catch (Exception e) {
			ArbGlobal.addError("Acc224", e);
		}
	}
	
    /**
     * Opens the action menu.
     */
    public final class ActionMenuClickListener implements View.OnClickListener {
    	
	    @Override
	    public void onClick(View view) {
	    	try {
	        	// The menu lists menuOptions and is anchored to the tapped image.
	        	ActionMenu dlgMain = new ActionMenu(0);
	        	dlgMain.items = menuOptions; 
	        	dlgMain.show(EntryBonds.this, view);
	        }catch(Exception e) {
	        	//any unhandled error
	        	ArbGlobal.addError("Acc955", e);
	        }
		}	
    }

}
