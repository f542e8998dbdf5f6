/*
 * Entry screen for bonds that belong to one BondsPatterns pattern, whose GUID arrives as the
 * PatternsGUID extra. onCreate reads the pattern row into settings, turns off features the app or
 * pattern doesn't support, then calls startSetting and loadSettings and wires the views.
 * loadEntryOrigin finds the EntryBonds entry a bond is linked to and stores it in entryGuid, which
 * clickOrigin later opens. The inner listeners look up merged PosBonds by exportGuid and offer to
 * cancel a merge.
 */
package acc.app.accapp;

import a.ClearOriginTask;
import a.EntryBase;
import a.MenuDialog;
import a.MergeNeutralListener;
import a.MergeOkListener;
import a.MergePrintListener;
import a.PosBondsSelectListener;
import a.ResetOriginTask;
import a.ShowOriginTask;
import a.SqlFormat;

import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.CustomerLookup;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppDatabase;
import d.AppSettings;
import d.FileUtils;

public class Bonds extends EntryBase {
    /**
     * Written by loadEntryOrigin and read by clickOrigin. While it is the all-zero GUID, clicking
     * the origin opens nothing.
     */
    public String entryGuid = "00000000-0000-0000-0000-000000000000";

    @Override
    public final String getQueryName(boolean preview) {
        // Chooses "Bond", or "BondSmart" when ShowOriginTask.mode is 1, then formats the name with
        // the print type and the two-line setting.
        int typePrint = AppSettings.getTypePrint(preview);
        boolean isTwoLines = AppDatabase.isTwoLines();
        String queryName = "Bond";
        if (ShowOriginTask.mode == 1) {
            queryName = "BondSmart";
        }
        return FileUtils.formatQueryName(queryName, typePrint, isTwoLines);
    }
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
	        int control = (AppSettings.isLandscape) ? R.layout.bonds_landscape : R.layout.bonds_portrait;
	        setContentView(control);

	        Bundle extras = getIntent().getExtras();
			// Missing extras throw here; the outer catch logs the error and calls
			// errorSettingClose.
			patternsGuid = extras.getString("PatternsGUID");

	        String sql = " select * from BondsPatterns where GUID = '" + patternsGuid + "' ";

	        ArbDbCursor rsPattern = null;
	        	try {
	        		// Reads from the local database, and only the first matching row is used.
	        		rsPattern = AppDatabase.getLocalDatabase().rawQuery(sql);
	        		rsPattern.moveToFirst();
	        		if (! rsPattern.isAfterLast()) {
	        			settings.patternName = rsPattern.getStr(AppDatabase.getNameField());
	        			settings.isFieldDebit = rsPattern.getBool("IsFieldDebit");
	        			settings.isFieldCredit = rsPattern.getBool("IsFieldCredit");
	        			settings.isFieldNotes = rsPattern.getBool("IsFieldNotes");
	        			settings.isCostCenter = rsPattern.getBool("IsCostCenter");
	        			settings.isCostAccBoth = rsPattern.getBool("IsCostAccBoth");
	        			settings.isFieldVatValue = rsPattern.getBool("IsFieldVATValue");
	        			settings.isFieldVatRate = rsPattern.getBool("IsFieldVATRate");
	        			settings.isCalVat = rsPattern.getBool("IsCalVAT");
	        			settings.isReadOnlyVat = rsPattern.getBool("IsReadOnlyVAT");
	        			settings.defVatAccGuid = rsPattern.getGuid("DefVatAccGUID");
	        			settings.isShowNumberRegister = rsPattern.getBool("IsShowNumberRegester");
	        			settings.isFieldCurrency = rsPattern.getBool("IsFieldCurrency");
	        			settings.isFieldTie = rsPattern.getBool("IsFieldTie");
	        			rsPattern.getBool("IsFieldEquivalent");
	        			settings.isEntryEachItem = rsPattern.getBool("IsEntryEachItem");
	        			settings.isMandatoryNumberRegister = rsPattern.getBool("IsMandatoryNumberRegester");
	        			settings.isForceCostCenter = rsPattern.getBool("IsForceCostCenter");
	        			settings.isAllowModifiedDate = rsPattern.getBool("IsAllowModifiedDate");
	        			rsPattern.getBool("IsAllowModifiedTime");
	        			settings.isAutoPostingAccounts = rsPattern.getBool("IsAutoPostingAccounts");
	        			settings.isDeleteFinal = rsPattern.getBool("IsDeleteFinal");
	        			settings.isNotChangeAccount = rsPattern.getBool("IsNotChangeAccount");
	        			settings.defCostGuid = rsPattern.getGuid("DefCostGUID");
	        			settings.defAccGuid = rsPattern.getGuid("DefAccGUID");
	        			settings.defAccFaceGuid = rsPattern.getGuid("DefAccFaceGUID");
	        			settings.type = rsPattern.getInt("Type");
	        			settings.isShowUserOnlyBonds = rsPattern.getBool("IsShowUserOnlyBonds");
	        			settings.color1 = AppDatabase.convertColor(rsPattern.getColor("Color1"));
	        			settings.color2 = AppDatabase.convertColor(rsPattern.getColor("Color2"));
	        		} else {
	        			// An unknown pattern closes the screen; the finally block still closes the
	        			// cursor.
	        			errorSettingClose();
	        			return;
	        		}
	        	} finally {
	        		if (rsPattern != null)
	        			rsPattern.close();
	        	}

	        	// App-wide settings override the pattern, so final delete stays off when it isn't
	        	// allowed.
	        	if (! AppSettings.isDeleteFinalAllowed()) {
	        		settings.isDeleteFinal = false;
	        	}

	        	if (! settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // hasChildAccounts is only ever set to true here, when the default face
                    // account has at least one child account.
                    long countAccounts = AppDatabase.getLocalDatabase().getCount("Accounts", "ParentGuid = '" + settings.defAccFaceGuid + "'");
                    if (countAccounts > 0) {
                        hasChildAccounts = true;
                    }
	        	}

	        	// Without a default VAT account, VAT calculation and both VAT fields are switched
	        	// off.
	        	if (settings.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
	        		settings.isCalVat = false;
	        		settings.isFieldVatRate = false;
	        		settings.isFieldVatValue = false;
	        	}

	        	if (! AppSettings.isCurrencyEnabled) {
	        		settings.isFieldCurrency = false;
	        		settings.isFieldTie = false;
	        	}

	        	if (! AppSettings.isCostCenterEnabled()) {
	        		settings.isCostCenter = false;
	        	}

	        patternName = settings.patternName;

			// Must run before the integrated check below, because startSetting sets integrated to
			// false before it calls super.startSetting.
			startSetting();

			ArbDbButton butIntegratedBon = findViewById(R.id.butIntegratedBonds);
            if (! integrated) {
                butIntegratedBon.setOnClickListener(new IntegratedBondsClickListener());
                butIntegratedBon.setOnLongClickListener(new MergeCancelListener());
                butIntegratedBon.setIcon(R.drawable.but_merger);
            }

			// Copied after the override above, so deleteFinal already reflects
			// isDeleteFinalAllowed.
			deleteFinal = settings.isDeleteFinal;
			
			loadSettings();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
			
			// Blocked access hides the save area.
			if (getAccessLevel() == AccessLevel.Block) {
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
			}
			
			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_db_menu);
			imageMenu.setOnClickListener(new MenuClickListener());

			// The details/items layout is hidden when the global hide flag is set, when the
			// pattern is neither a details nor an items pattern, or when the business type is 10.
			if (AppSettings.hideEntryDetailsItems || (! SqlFormat.isEntryDetailsPattern(patternsGuid) && ! SqlFormat.isEntryItemsPattern(patternsGuid)) ||
					SqlFormat.businessType == 10) {
				// View is invisible
				findViewById(R.id.layout_entry_details_items).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc211", e);
			errorSettingClose();
		}
	}
	
	@Override
    public final void startSetting() {
        tableName = "Bonds";
        allFilter = " (BondsPatternsGUID = '" + patternsGuid + "') ";
        // activeFilter is allFilter plus the recycle-bin exclusion.
        activeFilter = " (BondsPatternsGUID = '" + patternsGuid + "') and (IsRecycleBin = 0) ";
        
        // The user-only restriction applies only when SqlFormat.enabled is false, and it checks
        // EditorGUID alone.
        if (settings.isShowUserOnlyBonds &&
        	! SqlFormat.enabled) {
            activeFilter += " and (EditorGUID = '"
                    + AppDatabase.userGuid + "') ";
        }
        
        integrated = false;

		// Pattern settings are set up before the base startSetting runs.
		setupSettings(patternsGuid, true, false);
		
        super.startSetting();
    }

    @Override
    public final void resetOrigin() {
        super.resetOrigin();
        // Hides the origin row and sets the origin GUID to the all-zero value.
        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
        setOriginGuid("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public void clickOrigin(View v) {
        try {
            if (! entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", entryGuid);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc529", e);
        }
    }

    @Override
    public final void loadEntryOrigin(String originGuid) throws Exception {
        // UI updates are posted through runOnUiThread, so this may run off the UI thread. An
        // all-zero origin skips the lookup and only resets the origin display.
        super.loadEntryOrigin(originGuid);

        if (originGuid.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new ResetOriginTask(this));
        } else {
            ArbDbCursor rsParent = null;
            try {
                try {
                    // The inner join means a bond with no EntryBonds row falls through to
                    // ClearOriginTask, and entryGuid keeps its previous value.
                    String sql = " select Bonds.EntryGUID, EntryBonds.Number " +
                            "from Bonds " +
                            " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID " +
                            " where Bonds.GUID = '" + originGuid + "' ";
                    rsParent = AppDatabase.getDatabase().rawQuery(sql);
                    rsParent.moveToFirst();
                    if (! rsParent.isAfterLast()) {
                        entryGuid = rsParent.getGuid("EntryGUID");

                        String parentCode = rsParent.getStr("Number");
                        // Update UI thread
                        runOnUiThread(new ShowOriginTask(this, parentCode));
                    } else {
                        // Update UI thread
                        runOnUiThread(new ClearOriginTask(this));
                    }
                } finally {
                    if (rsParent != null) {
                        rsParent.close();
                    }
                }
            } catch (Exception e) {
                // Lookup errors are logged and no UI task is posted.
                ArbGlobal.addError("Acc568", e);
            }
        }
    }

    public final class IntegratedBondsClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Lists the PosBonds rows that carry this screen's exportGuid. Number is aliased
                // as Code and Hold and DateTime as Name to fill the lookup's columns, and the
                // chosen row goes to PosBondsSelectListener.
                String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, Notes as Notes from PosBonds  where ExportGUID = '" + exportGuid + "'";
                CustomerLookup customerLookup = new CustomerLookup(Bonds.this);

                ListDialogFactory dialog = new ListDialogFactory(8);

                dialog.setup(null, customerLookup.listView, AppDatabase.getDatabase(), sql, true, "", "Name", -1, AppSettings.listDialogMode);
                customerLookup.bind(dialog, true);

                dialog.selectListener = new PosBondsSelectListener(Bonds.this, customerLookup);
            } catch (Exception e) {
                ArbGlobal.addError("Acc136", e);
            }
        }
    }
    
    public final class MenuClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Each click builds a new menu and shows it anchored to the clicked view.
                MenuDialog menu = new MenuDialog(0);
                menu.show(Bonds.this, v);
            } catch (Exception e) {
                ArbGlobal.addError("Acc955", e);
            }
        }
    }
    
    public final class MergeCancelListener implements View.OnLongClickListener {
    	@Override
		public final boolean onLongClick(View v) {
    		try {
    			// The dialog can't be dismissed by tapping outside it. OK confirms cancelling the
    			// merge, the neutral button dismisses it, and the negative button prints.
    			AlertDialog.Builder builder = new AlertDialog.Builder(Bonds.this);
	    		builder.setMessage(getLang(R.string.meg_want_cancel_merger_bond));
	    		builder.setCancelable(false);
	    		builder.setPositiveButton(getLang(R.string.acc_ok), new MergeOkListener(Bonds.this));
	    		builder.setNeutralButton(getLang(R.string.acc_cancel),
                        new MergeNeutralListener());
                builder.setNegativeButton(getLang(R.string.print), new MergePrintListener(Bonds.this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
	    	} catch (Exception e) {
	    		ArbGlobal.addError("Acc346", e);
	    	}
    		// Returning true consumes the long click, so the button's normal click does not fire
    		// as well.
    		return true;
		}
    }
}
